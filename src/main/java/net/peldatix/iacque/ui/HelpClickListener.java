package net.peldatix.iacque.ui;

import android.view.View;

/*package*/ class HelpClickListener implements View.OnClickListener {

	final ScreenNavigator fragment;
	
	HelpClickListener(ScreenNavigator fragment){
		this.fragment = fragment;
	}
	/**
	 * Every tap opens the help screen through the navigator.
	 */
	@Override
	public void onClick(View v) {
		fragment.showHelp();
	}
}
