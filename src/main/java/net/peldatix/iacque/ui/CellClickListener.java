/*
 * Click listener for one home cell. It keeps the navigator, the DataStore and a cell key, resolves
 * the key through Utils.findItemByKey on each tap, and passes null to showItem when no cell has
 * that key.
 */
package net.peldatix.iacque.ui;

import android.view.View;

import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.DataStore;

class CellClickListener implements View.OnClickListener
{
	final ScreenNavigator host;
	private final DataStore store;
	private final String key;

	CellClickListener(ScreenNavigator host, DataStore store, String key)
	{
        this.host = host;
		this.store = store;
		this.key = key;
	}

	/**
	 * The key is looked up when clicked, not when built, so it reflects the store's cells at
	 * that moment.
	 */
	@Override
	public void onClick(View view) 
	{
        host.showItem(Utils.findItemByKey(store.getCells(), key), NavigationDirection.FORWARD);
	}
}
