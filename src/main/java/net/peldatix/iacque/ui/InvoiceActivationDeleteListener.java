/*
 * Submits an INVOICE_ONLINE_ACTIVATION_DELETE request for one contract. The task carries the
 * session auth token, the contract's customer code and prog, and an InvoiceOnlineRequest payload.
 * It then starts and a wait dialog is shown, with forward navigation to action.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import net.peldatix.iacque.R;
import net.peldatix.iacque.model.InvoiceOnlineRequest;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.ServiceContract;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

/*package*/ class InvoiceActivationDeleteListener implements View.OnClickListener {

	final ScreenNavigator host;

	private final MenuItem2 action;
	private final RelativeLayout layout;

	private final ServiceContract contract;

	/**
	 * The contract decides which invoice subscription the request names; action is kept only as
	 * the target screen for the task.
	 */
	InvoiceActivationDeleteListener(ScreenNavigator host, MenuItem2 action, ServiceContract contract, RelativeLayout layout){
		
		this.host = host;		
		this.action = action;		
		this.contract = contract;
		this.layout = layout;
	}
	/**
	 * Sends the online-invoice deletion for the contract contract. The form email is still read and
	 * placed in the payload, as for create and update.
	 */
	@Override
    public void onClick(View v) {
		ServiceInvokerTask task = new ServiceInvokerTask(host.activity);
		try{
			InvoiceOnlineRequest payload = new InvoiceOnlineRequest();
			
			task.action = ApiAction.INVOICE_ONLINE_ACTIVATION_DELETE;
			task.target = this.action;
			task.targetDirection = NavigationDirection.FORWARD;

			// TASK PARAM
			task.authToken = host.appState.getSession().getUser().getAuthToken();
			
			task.customerCode = this.contract.getCustomerCode();
			task.invoiceProg = this.contract.getProg();

			payload.setEmail(((EditText)layout.findViewById(R.id.invoice_online_activation_form_email)).getText().toString());
			
			task.payload = payload;
			// The task is started first and the wait dialog follows it, the same order used by the
			// create and update listeners.
			task.execute(host.activity);
			
			host.showDialog(DialogType.WAIT, "Operazione in corso...");
		} catch(Exception e){
			
		}
	}
}
