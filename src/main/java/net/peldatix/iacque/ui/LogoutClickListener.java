/*
 * On a tap, starts an asynchronous LOGOUT task that navigates forward to the given document and
 * shows a wait dialog.
 */
package net.peldatix.iacque.ui;

import android.view.View;

import net.peldatix.iacque.MainActivity;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

class LogoutClickListener implements View.OnClickListener {

    private final MenuItem2 document;

    final ScreenNavigator presenter;

    LogoutClickListener(ScreenNavigator presenter, MenuItem2 document) {
        this.presenter = presenter;
        this.document = document;
    }

    @Override
    public void onClick(View view) {
        try {
            ServiceInvokerTask task = new ServiceInvokerTask(this.presenter.activity);
            task.action = ApiAction.LOGOUT;
            task.target = this.document;
            // Unlike the invoice download, no auth token is set on the task here.
            task.targetDirection = NavigationDirection.FORWARD;
            task.execute(new MainActivity[]{this.presenter.activity});
            this.presenter.showDialog(DialogType.WAIT, "Operazione in corso...");
        } catch (Exception e) {
        }
    }
}
