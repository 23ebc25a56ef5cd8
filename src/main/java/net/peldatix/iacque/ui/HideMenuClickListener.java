/*
 * Counterpart of MenuClickListener: that one toggles the side menu, while this one only closes it.
 */
package net.peldatix.iacque.ui;

import android.view.View;

class HideMenuClickListener implements View.OnClickListener
{
	final ScreenNavigator host;

	HideMenuClickListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        // Only hides the menu.
        host.hideMenu();
	}
}
