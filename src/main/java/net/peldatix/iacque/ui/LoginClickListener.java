/*
 * On a tap of the login button, reads the username and password from the form in the given layout
 * and starts an asynchronous LOGIN task whose target is the given document. It then shows a wait
 * dialog.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import net.peldatix.iacque.MainActivity;
import net.peldatix.iacque.R;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

class LoginClickListener implements View.OnClickListener {

    private final MenuItem2 document;
    private final RelativeLayout layout;

    final ScreenNavigator presenter;

    LoginClickListener(ScreenNavigator presenter, MenuItem2 document, RelativeLayout layout) {
        this.presenter = presenter;
        this.document = document;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        try {
            ServiceInvokerTask task = new ServiceInvokerTask(this.presenter.activity);
            task.action = ApiAction.LOGIN;
            task.target = this.document;
            task.targetDirection = NavigationDirection.FORWARD;
            // Both fields are looked up inside the passed layout, so that layout must hold both
            // ids. Their text is passed as typed, without trimming.
            task.username = ((EditText) this.layout.findViewById(R.id.authentication_form_login_username)).getText().toString();
            task.password = ((EditText) this.layout.findViewById(R.id.authentication_form_login_password)).getText().toString();
            // The task starts before the wait dialog is shown. Its result handling, not this
            // listener, decides what follows.
            task.execute(new MainActivity[]{this.presenter.activity});
            this.presenter.showDialog(DialogType.WAIT, "Operazione in corso...");
        } catch (Exception e) {
        }
    }
}
