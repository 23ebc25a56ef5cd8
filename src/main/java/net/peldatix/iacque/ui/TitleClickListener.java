/*
 * Keeps only the navigator, and every tap makes the same call, so repeated taps leave nothing
 * behind.
 */
package net.peldatix.iacque.ui;

import android.view.View;

class TitleClickListener implements View.OnClickListener
{
	final ScreenNavigator host;

	TitleClickListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        // A null item leads home, sliding in BACKWARD.
        host.showItem(null, NavigationDirection.BACKWARD);
	}
}
