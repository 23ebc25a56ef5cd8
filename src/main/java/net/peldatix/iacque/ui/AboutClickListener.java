/*
 * Click listener that keeps only the shared ScreenNavigator reference and carries no state between
 * taps.
 */
package net.peldatix.iacque.ui;

import android.view.View;

/*package*/ class AboutClickListener implements View.OnClickListener {

	final ScreenNavigator host;
	
	AboutClickListener(ScreenNavigator host){
		this.host = host;
	}
	/**
	 * Every tap opens the about screen through the navigator.
	 */
	@Override
	public void onClick(View v) {
		host.showAbout();
	}
}
