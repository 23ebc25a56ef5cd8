/*
 * Keeps only the navigator reference; each tap calls showHelp with no arguments.
 */
package net.peldatix.iacque.ui;

import android.view.View;

/*package*/ class HelpClickListener implements View.OnClickListener {

	final ScreenNavigator host;
	
	HelpClickListener(ScreenNavigator host){
		this.host = host;
	}
	/**
	 * Every tap opens the help screen through the navigator.
	 */
	@Override
	public void onClick(View v) {
		host.showHelp();
	}
}
