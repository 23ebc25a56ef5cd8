/*
 * Opens a store page in the app's web browser screen when the bound view is clicked, by building a
 * one-off menu item and pushing it forward through the activity's navigator.
 */
package net.peldatix.iacque;

import android.view.View;

import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.Screen;
import net.peldatix.iacque.ui.NavigationDirection;

class PlayStoreClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	PlayStoreClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		MenuItem2 item = new MenuItem2();
		item.setTitle("Google Play");
		item.setCategory("https://play.google.com/store/apps/details?id=YOUR_APP_ID&hl=it");
		item.setScreen(Screen.WEB_BROWSER);
		// go forward
		activity.navigation.showItem(item, NavigationDirection.FORWARD);
	}
}
