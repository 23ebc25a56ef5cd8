/*
 * Handles a click in the host's dialog by cancelling the dialog first, then navigating by the
 * item's screen. An authentication form item with token "3" opens the change-password form. The
 * list screens and the customer and notification activation forms go back one screen, while the
 * invoice-online activation and self-reading forms go back two. A null item, or any other screen,
 * only closes the dialog.
 */
package net.peldatix.iacque.ui;

import android.view.View;

import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.Screen;

class ItemActionListener implements View.OnClickListener
{
	final ScreenNavigator host;
	private final MenuItem2 item;

	ItemActionListener(ScreenNavigator host, MenuItem2 item)
	{
        this.host = host;
		this.item = item;
	}

	@Override
	public void onClick(View view) 
	{
        host.dialog.cancel();

        // These are separate ifs, not else-ifs, but each tests a different screen, so at most one
        // branch runs per click.
        if(item != null && item.getScreen() == Screen.AUTHENTICATION_FORM && item.getToken().equalsIgnoreCase("3"))
        {
            host.showChangePasswordForm(item, NavigationDirection.FORWARD);
        }
        if(item != null && item.getScreen() == Screen.BLOG_LIST)
        {
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.MAP_LIST)
        {
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.INVOICE_LIST)
        {
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.CONSUMER_LIST)
        {
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.INVOICE_ONLINE_ACTIVATION_LIST)
        {
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.SELF_READING_LIST)
        {
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.CUSTOMER_ACTIVATION_FORM)
        {
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.NOTIFICATION_ACTIVATION_FORM)
        {
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.INVOICE_ONLINE_ACTIVATION_FORM)
        {
            host.goBack();
            host.goBack();
        }
        if(item != null && item.getScreen() == Screen.SELF_READING_FORM)
        {
            host.goBack();
            host.goBack();
        }
    }
}
