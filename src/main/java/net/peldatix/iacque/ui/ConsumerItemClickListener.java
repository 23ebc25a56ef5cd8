/*
 * Opens the tapped contract row forward through the host navigator, but only when its item has a
 * screen; rows without one ignore taps, which matches the missing ">" marker in
 * ConsumerListAdapter.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.AdapterView;

import net.peldatix.iacque.model.MenuItem2;

class ConsumerItemClickListener implements AdapterView.OnItemClickListener
{
	final ScreenNavigator host;
	private final ConsumerListAdapter adapter;

	ConsumerItemClickListener(ScreenNavigator host, ConsumerListAdapter adapter)
	{
        this.host = host;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if(((MenuItem2)adapter.items.get(position)).getScreen() != null)
		{
            host.showItem((MenuItem2)adapter.items.get(position), NavigationDirection.FORWARD);
		}
	}
}
