/*
 * Handles the customer-activation form. It checks the typed customer code and tax code, and only
 * when both pass does it fill a CUSTOMER_ACTIVATION task with the session auth token and send it.
 * Each rejection writes a message, built from that field's own label text, into the form message
 * view.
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

/*package*/ class CustomerActivationListener implements View.OnClickListener {

	final ScreenNavigator host;
	
	private final MenuItem2 action;
	private final RelativeLayout layout;
	
	CustomerActivationListener(ScreenNavigator host, MenuItem2 action, RelativeLayout layout){

		this.host = host;
		
		this.action = action;
		this.layout = layout;
	}
	@Override
	public void onClick(View v) {

		ServiceInvokerTask task = new ServiceInvokerTask(host.activity);
		try{
			task.action = ApiAction.CUSTOMER_ACTIVATION;
			task.target = this.action;
			task.targetDirection = NavigationDirection.FORWARD;
			
			// TASK PARAM
			task.authToken = host.appState.getSession().getUser().getAuthToken();
			
			// The customer code is sent exactly as typed, leading zeros included: "00123" parses
			// to 123, is five characters long, passes, and is sent as "00123".
			task.customerCode = ((EditText)layout.findViewById(R.id.customer_activation_form_customer_code)).getText().toString();
			// A code is rejected if it is empty, parses to zero (e.g. "000"), or is longer than
			// ten characters. parseLong runs before the length test, so non-digit or over-long
			// input throws into the catch, which shows the same message.
			if(task.customerCode.length()==0 || 0L==Long.parseLong(task.customerCode) || 10<task.customerCode.length()){
				
				((TextView)layout.findViewById(R.id.customer_activation_form_message))
				.setText(((TextView)layout.findViewById(R.id.customer_activation_form_customer_code_label)).getText()+" non corretto.");
				return;

			}
			
			// The tax code is only tested for being empty, so any other text, including spaces, is
			// accepted.
			task.personalIdentifier = ((EditText)layout.findViewById(R.id.customer_activation_form_tax_code)).getText().toString();
			if(task.personalIdentifier.equalsIgnoreCase("")){
				
				((TextView)layout.findViewById(R.id.customer_activation_form_message))
				.setText(((TextView)layout.findViewById(R.id.customer_activation_form_tax_code_label)).getText()+" mancante.");
				return;

			}
			
			// Here the wait dialog is shown before execute, the reverse of the order used by the
			// other submit listeners.
			host.showDialog(DialogType.WAIT, "Operazione in corso...");
			task.execute(host.activity);
			
		} catch(NumberFormatException e){
			((TextView)layout.findViewById(R.id.customer_activation_form_message))
			.setText(((TextView)layout.findViewById(R.id.customer_activation_form_customer_code_label)).getText()+" non corretto.");
		} catch(Exception e){
			
		}
	}
}
