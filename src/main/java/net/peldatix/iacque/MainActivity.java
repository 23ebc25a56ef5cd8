/*
 * Runs the app's startup: on creation it builds a device-bound data session, a screen navigator
 * and a background configuration request, then starts a timer that shows the first screen after a
 * splash delay. The session and navigator are created in onCreate and handed out through getters,
 * while the startup timer and the store click listener read the navigator field directly, so they
 * work only after onCreate has set it. Back presses go to the navigator first, closing its menu or
 * stepping back, before default handling applies. Location updates are kept as the latest fix.
 */
package net.peldatix.iacque;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import net.peldatix.iacque.model.DataStore;
import net.peldatix.iacque.model.net.ApiAction;
import net.peldatix.iacque.model.net.ServiceInvokerTask;
import net.peldatix.iacque.ui.ScreenNavigator;

public class MainActivity extends FragmentActivity implements LocationListener {

	Location lastLocation;
	
	ScreenNavigator navigation;
	DataStore session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_block);

		String imei = ""; String model = "";
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A null or empty device ID is replaced with a fixed placeholder, so the session always
		// gets a non-empty identifier.
		imei = telephonyManager.getDeviceId();
		if (imei == null || imei.equals("")) imei = "000000000";
		model = Build.MODEL.toString();

		session = new DataStore(this, imei, model);
		session.reloadAll();

		navigation = new ScreenNavigator(this);

		// The configuration request copies its device fields from the session, so it must follow
		// session creation. The auth token is set only when a stored profile has a user, and any
		// exception while preparing or launching the task is swallowed.
		ServiceInvokerTask task = new ServiceInvokerTask(this);
		try {
			task.action = ApiAction.GET_CONFIG;
			task.filesDir = this.getApplicationContext().getFilesDir().getAbsolutePath();
			task.deviceId = session.getDeviceId();
			task.deviceName = session.getDeviceName();
			if (session.getProfile() != null && session.getProfile().getUser() != null) {
				task.authToken = session.getProfile().getUser().getAuthToken();
			}
			task.execute(this);
		} catch (Exception e) {}

		int msDelay = 5000; // 5 seconds;
		if (savedInstanceState != null) {
			msDelay = 0; // istanza ripristinata: nessuna attesa dello splash
		}
		// A fresh start waits 5000 ms; a restored instance passes 0, so the timer finishes at
		// once. The 1000 ms tick interval drives ticks that do nothing.
		new StartupTimer(this, msDelay, 1000).start();
		
		findViewById(R.id.action_block).setOnClickListener(new PlayStoreClickListener(this));
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// This bundle will also be passed to onCreate if necesary.
		// The bundle is the same you build in the onSaveInstanceState() method
		
		// This method is called after onStart but before onPostCreate
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This bundle will be passed to onCreate if the process is killed and restarted.
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.exitApp(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back button
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// An open menu is closed first, and otherwise a non-root screen steps back. Skipping
			// super.onKeyDown in both cases keeps the default back handling from running, so it
			// applies only at the root.
			if (navigation != null && navigation.isMenuOpen()) {
				navigation.hideMenu();
				return false;
			}
			if (navigation != null && !navigation.isRoot()) {
				navigation.goBack();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each new fix overwrites the previous one.
		lastLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	public ScreenNavigator getNavigation() {
		return navigation;
	}
	
	public DataStore getSession() {
		return session;
	}
	
}
