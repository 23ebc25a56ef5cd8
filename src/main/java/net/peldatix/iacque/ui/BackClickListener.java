package net.peldatix.iacque.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
	final ScreenNavigator host;

	BackClickListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        // Back passes a null item with BACKWARD and leaves the target to the navigator.
        host.showItem(null, NavigationDirection.BACKWARD);
	}
}
