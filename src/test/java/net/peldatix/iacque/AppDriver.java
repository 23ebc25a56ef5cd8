/*
 * Test harness that starts StandInServer from a data file and keystore, grants phone-state and
 * location permissions, builds MainActivity with Robolectric, and offers user-level actions on it.
 * Each action ends by idling the paused main looper, so posted work runs before the next step.
 * waitFor adds real sleeps as well, so background threads can finish and deliver results. The
 * dialog helpers read Robolectric's latest AlertDialog, so only the most recent dialog is visible
 * to them.
 */
package net.peldatix.iacque;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Starts the stand-in server and drives MainActivity as a user does. */
class AppDriver {
	final MainActivity activity;

	AppDriver() {
		this(true);
	}

	AppDriver(boolean waitForConfig) {
		try {
			// A server start failure becomes an AssertionError, so the test fails at once.
			StandInServer.start("stubs/server/data.txt", "target/standin-server.jks", "changeit");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Six simulated seconds let startup work posted with delays run.
		idle(6000);
		// A filled cities list shows the configuration has arrived; pass false to skip this wait.
		if (waitForConfig) waitFor(() -> activity.getSession().getCities().size() > 0);
	}

	void idle(long ms) {
		// Advances the main looper's clock by ms and runs everything that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets background tasks run and their results reach the main thread. */
	void waitFor(BooleanSupplier condition) {
		// The limit is in real time, because background threads run on the wall clock and not on
		// the looper clock.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The sleep lets worker threads progress, and the short idle then delivers what they
			// posted to the main thread.
			idle(10);
		}
		// An extra half second lets the UI updates that follow the condition settle.
		idle(500);
	}

	void tap(int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
		idle(500);
	}

	ListView list(int id) {
		return activity.findViewById(id);
	}

	void tapRow(int listId, int position) {
		ListView list = list(listId);
		// performItemClick needs a row view; a fresh one from the adapter is enough, with the
		// position passed as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(500);
	}

	/** Taps the row whose item has the given title. */
	void tapRow(int listId, String title) {
		ListView list = list(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (title.equals(((net.peldatix.iacque.model.MenuItem2) list.getAdapter().getItem(i)).getTitle())) {
				tapRow(listId, i);
				return;
			}
		throw new AssertionError("no row " + title);
	}

	View row(int listId, int position) {
		ListView list = list(listId);
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	String text(int id) {
		return text(activity.findViewById(R.id.layoutCenter), id);
	}

	/** The text of the dialog on screen, or null. */
	String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) return null;
		// Expects the dialog's layout to have a message TextView; without one this throws.
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/** Waits for the result of a request: a message dialog with its OK button. */
	String awaitMessage() {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only a showing dialog with an OK button counts as a result message.
			return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_info_ok) != null;
		});
		return dialogMessage();
	}

	void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	void openMenuEntry(String title) {
		tap(R.id.action_menu);
		tapRow(R.id.menulist_body, title);
	}

	/** Logs in from the menu's authentication form and returns the message shown. */
	String login(String username, String password) {
		openMenuEntry("Autenticazione");
		type(R.id.authentication_form_login_username, username);
		type(R.id.authentication_form_login_password, password);
		tap(R.id.authentication_form_login);
		return awaitMessage();
	}

	void closeDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Throws NullPointerException when no dialog, or one without an OK button, was shown.
		dialog.findViewById(R.id.dialog_info_ok).performClick();
		idle(500);
	}
}
