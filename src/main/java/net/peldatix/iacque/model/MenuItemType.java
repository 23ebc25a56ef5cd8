/*
 * The two kinds of node; MenuItem2 defaults its type to CONTENT.
 */
package net.peldatix.iacque.model;

public enum MenuItemType {

	MENU, CONTENT

}
