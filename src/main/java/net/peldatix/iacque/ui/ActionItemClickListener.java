/*
 * Turns a tap on a list row into forward navigation: the MenuItem2 at the tapped position in the
 * adapter's items is passed to the host's showItem with FORWARD.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.AdapterView;

import net.peldatix.iacque.model.MenuItem2;

class ActionItemClickListener implements AdapterView.OnItemClickListener
{
	final ScreenNavigator host;
	private final ActionItemAdapter adapter;

	ActionItemClickListener(ScreenNavigator host, ActionItemAdapter adapter)
	{
        this.host = host;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) 
	{
        host.showItem((MenuItem2)adapter.items.get(position), NavigationDirection.FORWARD);
	}
}
