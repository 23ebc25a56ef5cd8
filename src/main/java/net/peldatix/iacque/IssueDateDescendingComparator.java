/*
 * Orders Invoice objects for Utils.sortByIssueDate; the raw compare casts both arguments, so any
 * other element type throws ClassCastException during the sort.
 */
package net.peldatix.iacque;

import java.util.Comparator;

import net.peldatix.iacque.model.Invoice;

/**
 * Swaps the arguments so the greatest raw issue date sorts first.
 */
class IssueDateDescendingComparator implements Comparator {
	public int compareByIssueDate(Invoice bill1, Invoice bill2) {
		return bill2.getIssueDateRaw().compareTo(bill1.getIssueDateRaw());
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByIssueDate((Invoice)arg0, (Invoice)arg1);
	}	
}
