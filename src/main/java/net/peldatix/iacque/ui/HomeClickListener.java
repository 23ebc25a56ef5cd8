package net.peldatix.iacque.ui;

import android.view.View;

/**
 * Goes to the home screen: no item, only the BACKWARD direction.
 */
class HomeClickListener implements View.OnClickListener {

    final ScreenNavigator presenter;

    HomeClickListener(ScreenNavigator presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        this.presenter.showItem(null, NavigationDirection.BACKWARD);
    }
}
