/*
 * Opens the menu item at the tapped position in the section adapter's items list, navigating
 * forward.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.AdapterView;

import net.peldatix.iacque.model.MenuItem2;

class SectionItemClickListener implements AdapterView.OnItemClickListener {

    final ScreenNavigator presenter;
    private final MenuListAdapter section;

    SectionItemClickListener(ScreenNavigator presenter, MenuListAdapter section) {
        this.presenter = presenter;
        this.section = section;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes items directly, so the list must match the adapter's rows one for
        // one.
        this.presenter.showItem((MenuItem2) this.section.items.get(position), NavigationDirection.FORWARD);
    }

}
