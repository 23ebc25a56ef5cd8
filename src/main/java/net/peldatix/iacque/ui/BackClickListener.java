/*
 * Sends every click on its view to the host navigator's goBack.
 */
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
        host.goBack();
	}
}
