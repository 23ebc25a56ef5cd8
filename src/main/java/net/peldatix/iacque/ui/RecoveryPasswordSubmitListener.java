/*
 * Submits the password-recovery form by sending a RECOVERY_PASSWORD task that carries only the
 * typed email, with no session data or auth token, then shows a wait dialog.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import net.peldatix.iacque.R;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

/*package*/ class RecoveryPasswordSubmitListener implements View.OnClickListener {

	final ScreenNavigator host;
	
	private final MenuItem2 action;
	private final RelativeLayout layout;
	
	RecoveryPasswordSubmitListener(ScreenNavigator host, MenuItem2 action, RelativeLayout layout){
		
		this.host = host;
		
		this.action = action;
		this.layout = layout;
	}
	@Override
	public void onClick(View v) {

		ServiceInvokerTask task = new ServiceInvokerTask(host.activity);
		try{
			task.action = ApiAction.RECOVERY_PASSWORD;
			task.target = this.action;
			task.targetDirection = NavigationDirection.FORWARD;
			
			// TASK PARAM
			task.email = ((EditText)layout.findViewById(R.id.recovery_password_form_email)).getText().toString();
			
			// The email goes out as typed; nothing in this method tests it for being empty or well
			// formed before the request starts.
			task.execute(host.activity);
			
			host.showDialog(DialogType.WAIT, "Operazione in corso...");
		} catch(Exception e){
			
		}
	}
}
