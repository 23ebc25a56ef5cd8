/*
 * Opens the Twitter page in the app by building a MenuItem2 titled "Twitter", with the URL in its
 * category and WEB_BROWSER as its screen, and showing it forward.
 */
package net.peldatix.iacque.ui;

import android.view.View;

import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.Screen;

class TwitterClickListener implements View.OnClickListener
{
	final ScreenNavigator host;

	TwitterClickListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        MenuItem2 item = new MenuItem2();
        item.setTitle("Twitter");
        item.setCategory("https://twitter.com/example");
        item.setScreen(Screen.WEB_BROWSER);

        host.showItem(item, NavigationDirection.FORWARD);
	}
}
