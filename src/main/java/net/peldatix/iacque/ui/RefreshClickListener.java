package net.peldatix.iacque.ui;

import android.view.View;

/*package*/ class RefreshClickListener implements View.OnClickListener {

	final ScreenNavigator fragment;
	
	RefreshClickListener(ScreenNavigator fragment){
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
