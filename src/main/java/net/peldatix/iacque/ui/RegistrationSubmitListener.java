/*
 * Validates the sign-up form and sends it as a SIGNUP task carrying the typed first name, last
 * name, email and phone number. The checks run in a fixed order: names, email, phone, then the
 * terms box and the privacy box. The first failure shows a message dialog and stops. Only when all
 * checks pass is the task started and a wait dialog shown.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.peldatix.iacque.R;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

/*package*/ class RegistrationSubmitListener implements View.OnClickListener {

	final ScreenNavigator host;
	
	private final RelativeLayout layout;
	private final MenuItem2 action;
	
	RegistrationSubmitListener(ScreenNavigator host, RelativeLayout layout, MenuItem2 action){
		
		this.host = host;
		
		this.layout = layout;
		this.action = action;
	}
	@Override
	public void onClick(View v) {

		ServiceInvokerTask task = new ServiceInvokerTask(host.activity);
		
		EditText firstName = (EditText)layout.findViewById(R.id.registration_form_first_name);
		// A field fails only when its text is empty, so a value of only spaces passes. The message
		// is the field's label with " mancante" appended.
		if(firstName.getText()==null || firstName.getText().toString().equalsIgnoreCase("")){
			host.showDialog(DialogType.MESSAGE, ((TextView)layout.findViewById(R.id.registration_form_first_name_label)).getText().toString()+" mancante");
			return;
		}
		EditText lastName = (EditText)layout.findViewById(R.id.registration_form_last_name);
		if(lastName.getText()==null || lastName.getText().toString().equalsIgnoreCase("")){
			host.showDialog(DialogType.MESSAGE, ((TextView)layout.findViewById(R.id.registration_form_last_name_label)).getText().toString()+" mancante");
			return;
		}
		EditText email = (EditText)layout.findViewById(R.id.registration_form_email);
		if(email.getText()==null || email.getText().toString().equalsIgnoreCase("")){
			host.showDialog(DialogType.MESSAGE, ((TextView)layout.findViewById(R.id.registration_form_email_label)).getText().toString()+" mancante");
			return;
		}
		EditText phoneNumber = (EditText)layout.findViewById(R.id.registration_form_phone_number);
		if(phoneNumber.getText()==null || phoneNumber.getText().toString().equalsIgnoreCase("")){
			host.showDialog(DialogType.MESSAGE, ((TextView)layout.findViewById(R.id.registration_form_phone_number_label)).getText().toString()+" mancante");
			return;
		}
		// The two boxes are tested after the text fields, so with an empty first name and
		// unchecked boxes only the first-name message appears.
		CheckBox check1 = (CheckBox)layout.findViewById(R.id.check_1);
		if(!(check1.isChecked())){
			host.showDialog(DialogType.MESSAGE, "Per procedere è necessario leggere ed accettare i termini e le condizioni di servizio");
			return;
		}
		CheckBox check2 = (CheckBox)layout.findViewById(R.id.check_2);
		if(!(check2.isChecked())){
			host.showDialog(DialogType.MESSAGE, "Per procedere è necessario leggere ed accettare l'informativa sulla privacy");
			return;
		}
		// All the validation above sits outside the try; only the task setup and start are inside
		// it.
		try{
			task.action = ApiAction.SIGNUP;
			task.target = this.action;
			task.targetDirection = NavigationDirection.FORWARD;
			
			// TASK PARAM
			task.firstName = ((EditText)layout.findViewById(R.id.registration_form_first_name)).getText().toString();
			task.lastName = ((EditText)layout.findViewById(R.id.registration_form_last_name)).getText().toString();
			task.email = ((EditText)layout.findViewById(R.id.registration_form_email)).getText().toString();
			task.phoneNumber = ((EditText)layout.findViewById(R.id.registration_form_phone_number)).getText().toString();
			
			task.execute(host.activity);
			
			host.showDialog(DialogType.WAIT, "Operazione in corso...");
		} catch(Exception e){
			
		}
	}
}
