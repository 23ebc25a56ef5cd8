/*
 * Opens the selected contract row forward through the host navigator only when its item has a
 * screen, so rows lacking one, shown without ">", do nothing on tap.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.AdapterView;

import net.peldatix.iacque.model.MenuItem2;

class ConsumerSelectionListener implements AdapterView.OnItemClickListener
{
	final ScreenNavigator host;
	private final ConsumerListAdapter adapter;

	ConsumerSelectionListener(ScreenNavigator host, ConsumerListAdapter adapter)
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
