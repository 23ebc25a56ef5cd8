/*
 * Kinds of request part; RestHandler matches only HEADER, REQUEST and BODY by type.
 */
package net.peldatix.iacque.model.net;

public enum PartType {
	URL,
	HEADER,
	REQUEST,
	METHOD,
	RESPONSE,
	CONTENT_TYPE,
	BODY
}
