package net.peldatix.iacque.ui;

import android.view.View;

/*package*/ class AboutClickListener implements View.OnClickListener {

	final ScreenNavigator fragment;
	
	AboutClickListener(ScreenNavigator fragment){
		this.fragment = fragment;
	}
	/**
	 * Every tap opens the about screen through the navigator.
	 */
	@Override
	public void onClick(View v) {
		fragment.showAbout();
	}
}
