/*
 * Sorts menu items newest first by comparing their dates in reverse order.
 */
package net.peldatix.iacque;

import java.util.Comparator;

import net.peldatix.iacque.model.MenuItem2;

class DateDescendingComparator implements Comparator {
	public int compareByDate(MenuItem2 menu1, MenuItem2 menu2) {
		// Swapping the operands reverses natural order, so a later date in menu1 gives a negative
		// result.
		return menu2.getDate().compareTo(menu1.getDate());
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByDate((MenuItem2)arg0, (MenuItem2)arg1);
	}	
}
