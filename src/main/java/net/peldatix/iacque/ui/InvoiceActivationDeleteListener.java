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

	final ScreenNavigator fragment;

	private final MenuItem2 action;
	private final RelativeLayout layout;

	private final ServiceContract reading;

	InvoiceActivationDeleteListener(ScreenNavigator fragment, MenuItem2 action, ServiceContract reading, RelativeLayout layout){
		
		this.fragment = fragment;		
		this.action = action;		
		this.reading = reading;
		this.layout = layout;
	}
	/**
	 * Sends the online-invoice deletion for the reading contract. The form email is still read and
	 * placed in the payload, as for create and update.
	 */
	@Override
    public void onClick(View v) {
		ServiceInvokerTask task = new ServiceInvokerTask(fragment.activity);
		try{
			InvoiceOnlineRequest payload = new InvoiceOnlineRequest();
			
			task.action = ApiAction.INVOICE_ONLINE_ACTIVATION_DELETE;
			task.target = this.action;
			task.targetDirection = NavigationDirection.FORWARD;

			// TASK PARAM
			task.authToken = fragment.appState.getSession().getUser().getAuthToken();
			
			task.customerCode = this.reading.getCustomerCode();
			task.invoiceProg = this.reading.getProg();

			payload.setEmail(((EditText)layout.findViewById(R.id.invoice_online_activation_form_email)).getText().toString());
			
			task.payload = payload;
			// The wait dialog follows execute, so a throw here leaves it unshown.
			task.execute(fragment.activity);
			
			fragment.showDialog(DialogType.WAIT, "Operazione in corso...");
		} catch(Exception e){
			
		}
	}
}
