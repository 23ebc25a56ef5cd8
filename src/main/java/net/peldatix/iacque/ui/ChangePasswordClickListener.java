/*
 * Keeps the navigator and one MenuItem2 fixed at construction, so every tap passes that same item;
 * there is no other state.
 */
package net.peldatix.iacque.ui;

import android.view.View;

import net.peldatix.iacque.model.MenuItem2;

/*package*/ class ChangePasswordClickListener implements View.OnClickListener {

	final ScreenNavigator host;
	private final MenuItem2 action;
	
	ChangePasswordClickListener(ScreenNavigator host, MenuItem2 action){
		this.host = host;
		this.action = action;
	}
	/**
	 * Opens the change-password form for the bound item and always navigates forward.
	 */
	@Override
	public void onClick(View v) {
		host.showChangePasswordForm(action, NavigationDirection.FORWARD);
	}
}
