package net.peldatix.iacque.ui;

import android.view.View;

/**
 * Goes back one screen, passing no item, only the BACKWARD direction.
 */
class BackClickListener2 implements View.OnClickListener {

    final ScreenNavigator presenter;

    BackClickListener2(ScreenNavigator paramScreenNavigator) {
        this.presenter = paramScreenNavigator;
    }

    @Override
    public void onClick(View paramView) {
        this.presenter.showItem(null, NavigationDirection.BACKWARD);
    }
}
