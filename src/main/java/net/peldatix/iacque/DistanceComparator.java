/*
 * Orders MenuItem2 entries for Utils.sortByDistance; compare casts both raw arguments and
 * delegates to compareByDistance.
 */
package net.peldatix.iacque;

import java.util.Comparator;

import net.peldatix.iacque.model.MenuItem2;

/**
 * Ascending by the distance kept in altitude; differences under 0.5 round to 0 and count as
 * equal.
 */
class DistanceComparator implements Comparator {
	public int compareByDistance(MenuItem2 menu1, MenuItem2 menu2) {
		double d1 = menu1.getAltitude();
		double d2 = menu2.getAltitude();
		// Example: distances 3.4 and 1.2 give round(2.2) = 2, so the first sorts later; 1.3 and
		// 1.0 give round(0.3) = 0, a tie.
		return (int) Math.round(d1 - d2);
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByDistance((MenuItem2)arg0, (MenuItem2)arg1);
	}	
}
