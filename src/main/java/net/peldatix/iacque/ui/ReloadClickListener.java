package net.peldatix.iacque.ui;

import android.view.View;

class ReloadClickListener implements View.OnClickListener
{
	final ScreenNavigator host;

	ReloadClickListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        // Reload only hides the menu; it does not reload any content itself.
        host.hideMenu();
	}
}
