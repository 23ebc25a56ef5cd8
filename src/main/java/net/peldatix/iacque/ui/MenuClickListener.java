/*
 * Click listener for the menu button; the shared navigator decides on each tap whether the menu
 * opens or closes.
 */
package net.peldatix.iacque.ui;

import android.view.View;

class MenuClickListener implements View.OnClickListener
{
	final ScreenNavigator host;

	MenuClickListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        // The menu button toggles the side menu: showMenu closes it when it is already open.
        host.showMenu();
	}
}
