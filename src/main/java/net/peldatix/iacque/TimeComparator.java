package net.peldatix.iacque;

import java.util.Comparator;

import net.peldatix.iacque.model.MenuItem2;

/**
 * Ascending by time; differences under 0.5 round to 0 and count as equal.
 */
class TimeComparator implements Comparator {
	public int compareByTime(MenuItem2 menu1, MenuItem2 menu2) {
		double t1 = menu1.getAltitude();
		double t2 = menu2.getAltitude();
		return (int) Math.round(t1 - t2);
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		return (int)compareByTime((MenuItem2)arg0, (MenuItem2)arg1);
	}	
}
