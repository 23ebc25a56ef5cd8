package net.peldatix.iacque.ui;

import android.view.View;

class HomeClickListener2 implements View.OnClickListener
{
	final ScreenNavigator host;

	HomeClickListener2(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        // Always steps back in the navigator, whatever view was clicked.
        host.goBack();
	}
}
