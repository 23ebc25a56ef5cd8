/*
 * Item click listener for consumer lists. It reads the row straight from the adapter's items list
 * by position, so that list must hold MenuItem2 objects in row order.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.AdapterView;

import net.peldatix.iacque.model.MenuItem2;

/*package*/ class SelfReadingItemClickListener implements AdapterView.OnItemClickListener {

	final ScreenNavigator host;
	private final ConsumerListAdapter adapter;
	
	SelfReadingItemClickListener(ScreenNavigator host, ConsumerListAdapter adapter){
		this.host = host;
		this.adapter = adapter;
	}
	/**
	 * Taps on items without a screen do nothing. Items that have one open it, navigating forward.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {

		// A non-MenuItem2 element throws ClassCastException before the screen check is made.
		if(((MenuItem2)adapter.items.get(position)).getScreen()!=null)
			host.showItem((MenuItem2)adapter.items.get(position), NavigationDirection.FORWARD);
	}
}
