/*
 * Links a map list's rows to the navigator through the adapter's items list. The list reference is
 * kept rather than copied, so later changes to those items are seen on the next tap.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.AdapterView;

import net.peldatix.iacque.model.MenuItem2;

/**
 * Opens the tapped map list entry going forward; the row position must match the order of the
 * adapter's items.
 */
class MapItemClickListener implements AdapterView.OnItemClickListener {

	final ScreenNavigator presenter;
	private final MapListAdapter list;

	MapItemClickListener(ScreenNavigator presenter,
			MapListAdapter list) {
		this.presenter = presenter;
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView parent, View view,
			int position, long id) {
		// An element that is not a MenuItem2 throws ClassCastException out of the click.
		this.presenter.showItem(
				(MenuItem2) this.list.items.get(position),
				NavigationDirection.FORWARD);
	}

}
