/*
 * Submits a meter self-reading for a contract. It builds a SELF_READING task with the session auth
 * token, the contract's customer code and prog, today's date, and a reading value made by joining
 * one digit field per meter digit. The digit count comes from the water meter's getCountry()
 * value. The joined value must have the length given by reading, or a form message is shown and
 * nothing is sent.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.peldatix.iacque.R;
import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.ServiceContract;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

/*package*/ class SelfReadingSubmitListener implements View.OnClickListener {

	final ScreenNavigator host;
	
	private final MenuItem2 action;
	private final RelativeLayout layout;
	
	private final ServiceContract reading;
	
	SelfReadingSubmitListener(ScreenNavigator host, MenuItem2 action, RelativeLayout layout, ServiceContract reading){
		
		this.host = host;
		
		this.action = action;
		this.layout = layout;
		
		this.reading = reading;
	}
	@Override
	public void onClick(View v) {

		ServiceInvokerTask task = new ServiceInvokerTask(host.activity);
		// action must be a ServiceContract; this cast runs before the try, so any other type is
		// not caught by the handler below.
		ServiceContract action = (ServiceContract) this.action;
		try{
			task.action = ApiAction.SELF_READING;
			task.target = this.action;
			task.targetDirection = NavigationDirection.FORWARD;

			// TASK PARAM
			task.authToken = host.appState.getSession().getUser().getAuthToken();
			
			// CALCOLARE I PARAMETRI PER LA SELF-READING SULLA BASE DEL CONTRATTO SELEZIONATO
			task.customerCode = action.getCustomerCode();
			task.invoiceProg = action.getProg();
			
			Calendar date = Calendar.getInstance();					
			// Calendar.MONTH is zero-based, hence the +1. The date is written year-month-day using
			// Utils.padNumber with widths 4, 2 and 2.
			task.readingDate = Utils.padNumber(date.get(Calendar.YEAR), 4)+"-"+
							   Utils.padNumber(date.get(Calendar.MONTH)+1, 2)+"-"+
							   Utils.padNumber(date.get(Calendar.DAY_OF_MONTH), 2);
			
			// concatenate the digits of the counter, one field per digit
			String value = "";
			int valueUnitCount = 0;
			if(action!=null && action.getWaterMeter()!=null && action.getWaterMeter().getCountry()!=null){
				valueUnitCount = Integer.parseInt(action.getWaterMeter().getCountry());
				for(int i = 1; i<=valueUnitCount; i++){
					String currentUnitName = "self_reading_form_counter_"+i+"_v";
					int currentUnitId;
					
					// Field ids are resolved by name at run time, so with a count of 5 the fields
					// self_reading_form_counter_1_v to self_reading_form_counter_5_v are read, and
					// digits 0,1,2,3,4 give "01234".
					currentUnitId = host.activity.getResources().getIdentifier(currentUnitName, "id", host.activity.getPackageName());
					
					EditText currentUnit = ((EditText)layout.findViewById(currentUnitId));
					
					value += currentUnit.getText().toString();
				}
			}

			task.readingValue = value;
			
			// EFFETTUARE QUI LE DOVUTE VALIDAZIONI
			if(this.reading!= null && this.reading.getWaterMeter()!=null && this.reading.getWaterMeter().getCountry()!=null && (Integer.parseInt(this.reading.getWaterMeter().getCountry()) != task.readingValue.length())){
				((TextView)layout.findViewById(R.id.self_reading_form_message)).setText("Valore non corretto. Inserire le cifre esatte del contatore");		
				// The length check uses reading, not action. With a count of 5 and one empty
				// field, the value has length 4 and is rejected.
				return;
			}
			
			task.execute(host.activity);
			
			host.showDialog(DialogType.WAIT, "Operazione in corso...");
		} catch(Exception e){
			
		}
	}
}
