/*
 * Opens the tapped service item forward through the host navigator. Unlike the consumer listeners
 * it checks for no screen first, so every row navigates.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.AdapterView;

import net.peldatix.iacque.model.MenuItem2;

class ServiceItemClickListener implements AdapterView.OnItemClickListener
{
	final ScreenNavigator host;
	private final ServiceListAdapter adapter;

	ServiceItemClickListener(ScreenNavigator host, ServiceListAdapter adapter)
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
