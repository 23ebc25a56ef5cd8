/*
 * Submits the notification-activation form. It builds a NotificationRequest from the typed phone
 * number and email and from the city names in the city field, matched against the cities held in
 * appState. The request is sent as a NOTIFICATION_ACTIVATION task with the session auth token and
 * username, and a wait dialog follows the task start.
 */
package net.peldatix.iacque.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.peldatix.iacque.R;
import net.peldatix.iacque.Utils;
import net.peldatix.iacque.model.City;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.NotificationRequest;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;

/*package*/ class NotificationActivationListener implements View.OnClickListener {

	final ScreenNavigator host;

	private final RelativeLayout layout;
	private final MenuItem2 action;
	
	NotificationActivationListener(ScreenNavigator host, RelativeLayout layout, MenuItem2 action){
		
		this.host = host;		
		this.layout = layout;
		this.action = action;
	}
	
	@Override
    public void onClick(View v) {
		ServiceInvokerTask task = new ServiceInvokerTask(host.activity);
		try{
			NotificationRequest payload = new NotificationRequest();
			// The list starts empty and stays empty when the city field is blank, so the request
			// then carries an empty city list rather than none.
			ArrayList<City> cities = new ArrayList<City>();
			
			task.action = ApiAction.NOTIFICATION_ACTIVATION;
			task.target = this.action;
			task.targetDirection = NavigationDirection.FORWARD;
			
			// TASK PARAM
			payload.setServiceId("");
			
			payload.setPhoneNumber(((EditText)layout.findViewById(R.id.notification_activation_form_phonenumber)).getText().toString());
			payload.setEmail(((EditText)layout.findViewById(R.id.notification_activation_form_email)).getText().toString());
			
			EditText cityEt = (EditText)layout.findViewById(R.id.notification_activation_form_city);
			if(!cityEt.getText().toString().equalsIgnoreCase("")){
			//SET CITIES
				StringBuilder sb = new StringBuilder();
				sb.append(cityEt.getText().toString());
				sb.append("\n");
				// The appended newline changes nothing, because split drops trailing empty
				// strings. Names that findCityByName does not match are skipped without any
				// message.
				String sc[] = sb.toString().split("\n");
				// Each line is looked up on its own, so "A\nB" where only A is a known city yields
				// a one-element list.
				for(int i=0; i<sc.length; i++){
					City c = null;
					c = Utils.findCityByName(this.host.appState.getCities(), sc[i]);
					if(c!=null)
						cities.add(c);
				}
			}			
			payload.setCities(cities);
			
			// The auth token and the username are both read from the current session user.
			task.authToken = host.appState.getSession().getUser().getAuthToken();
			task.username = host.appState.getSession().getUser().getUsername();

			task.payload = payload;
			task.execute(host.activity);
			
			host.showDialog(DialogType.WAIT, "Operazione in corso...");
		} catch(Exception e){
			
		}
	}
}
