/*
 * Opens the YouTube page in the app by building a MenuItem2 titled "YouTube", with the URL in its
 * category and WEB_BROWSER as its screen, and showing it forward.
 */
package net.peldatix.iacque.ui;

import android.view.View;

import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.Screen;

class YouTubeClickListener implements View.OnClickListener
{
	final ScreenNavigator host;

	YouTubeClickListener(ScreenNavigator host)
	{
        this.host = host;
	}

	@Override
	public void onClick(View view) 
	{
        MenuItem2 item = new MenuItem2();
        item.setTitle("YouTube");
        item.setCategory("http://www.youtube.com/example");
        item.setScreen(Screen.WEB_BROWSER);

        host.showItem(item, NavigationDirection.FORWARD);
	}
}
