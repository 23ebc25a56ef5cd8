package net.peldatix.iacque.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener
{
	final ScreenNavigator host;

	RetryClickListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        // Retry only hides the menu; it starts no retry of its own.
        host.hideMenu();
	}
}
