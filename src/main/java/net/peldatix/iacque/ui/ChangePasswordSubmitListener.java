/*
 * Handles the change-password form submit. It clears the form message and fills a CHANGE_PASSWORD
 * ServiceInvokerTask with the session username and the current and new passwords. The task is sent
 * only when the new password matches its confirmation, and a wait dialog is then shown on the
 * host.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.peldatix.iacque.R;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

/*package*/ class ChangePasswordSubmitListener implements View.OnClickListener {

	final ScreenNavigator host;
	
	private final MenuItem2 action;
	private final RelativeLayout layout;
	
	ChangePasswordSubmitListener(ScreenNavigator host, MenuItem2 action, RelativeLayout layout){
		
		this.host = host;
		
		this.action = action;
		this.layout = layout;
	}
	@Override
	public void onClick(View v) {
		
		ServiceInvokerTask task = new ServiceInvokerTask(host.activity);
		try{
			task.action = ApiAction.CHANGE_PASSWORD;
			task.target = this.action;
			task.targetDirection = NavigationDirection.FORWARD;
			
			// CLEAR VALIDATION MESSAGE
			((TextView)layout.findViewById(R.id.change_password__message))
							.setText("");
			
			// TASK PARAM
			task.username = host.appState.getSession().getUser().getUsername() ;
			// task.password takes the current-password field, and this same value is what
			// setLastUserKey stores below.
			task.password = ((EditText)layout.findViewById(R.id.change_password_password)).getText().toString();
			task.newPassword = ((EditText)layout.findViewById(R.id.change_password_password_new)).getText().toString();
			EditText newPassword_confirm = ((EditText)layout.findViewById(R.id.change_password_password_new_confirm));			
			
			// VALIDATE DATA
			if(!(task.newPassword.toString().equals(newPassword_confirm.getText().toString()))){
				((TextView)layout.findViewById(R.id.change_password__message))
								.setText("Conferma nuova password non valida.");
				// The match is exact and case-sensitive, so "Abc" against "abc" stops here and
				// nothing is sent; two empty fields still pass.
				return;
			}
			
			// REGISTER PASSWORD
			host.appState.setLastUserKey(task.password);
			
			// The password is stored in appState before the request runs, so it is kept whatever
			// the outcome of the request.
			task.execute(host.activity);
			
			host.showDialog(DialogType.WAIT, "Operazione in corso...");
		} catch(Exception e){
			
		}
	}
}
