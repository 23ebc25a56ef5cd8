/*
 * Robolectric tests that drive MainActivity through AppDriver against StandInServer, covering the
 * side menu, registration, login, password change and recovery, a session the service ends, and
 * logout. Each test builds its own AppDriver, so the activity starts anew and waits for its
 * configuration. Mails the server sends are read back from StandInServer.journal. Assertions
 * compare the exact texts the app shows, so changing those strings in the app or in
 * Utils.getErrorMessage breaks them. Each result dialog must be closed before the next step,
 * because the dialog helpers only look at the latest dialog.
 */
package net.peldatix.iacque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.HttpURLConnection;
import java.net.URL;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Side menu and accounts against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The text Utils.getErrorMessage gives for result code 0; the registration test appends the 0R
	 * suffix itself.
	 */
	static final String SUCCESS = "Operazione eseguita con successo";
	static final String WRONG = "Username o password non corretti.";
	static final String TEMPORARY = "Hai effettuato l'accesso con una password temporanea: scegli una nuova password.";

	/**
	 * Scans the whole journal so the latest mail to that address wins; the password is the text
	 * after the event's last space. Gives null when no mail was sent.
	 */
	static String mailedPassword(String email) {
		String password = null;
		for (String event : StandInServer.journal)
			if (event.startsWith("mail to " + email + ":")) password = event.substring(event.lastIndexOf(' ') + 1);
		return password;
	}

	@Test
	public void menuButtonTogglesTheMenuAndItsEntriesOpenTheirScreens() {
		AppDriver app = new AppDriver();
		FrameLayout center = app.activity.findViewById(R.id.layoutCenter);
		app.tap(R.id.action_menu);
		// The open menu is a second child of layoutCenter laid over the current screen; closing it
		// leaves one child.
		assertEquals(2, center.getChildCount());
		assertEquals(7, app.list(R.id.menulist_body).getAdapter().getCount());
		app.tap(R.id.action_menu);
		assertEquals(1, center.getChildCount());
		app.openMenuEntry("Facebook");
		// An external link leaves the app as an Intent, so the test checks the next started
		// activity instead of a screen.
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("https://www.facebook.com/example.utility", intent.getDataString());
		app.openMenuEntry("Autenticazione");
		// Choosing a menu entry also closes the menu, which leaves one child.
		assertEquals(1, center.getChildCount());
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.authentication_form_login).getVisibility());
	}

	@Test
	public void registrationChecksItsFieldsThenSignsUpAndTheMailedPasswordLeadsToChangePassword() {
		AppDriver app = new AppDriver();
		app.openMenuEntry("Autenticazione");
		// The form is sent empty first; the first failed check is the first name.
		app.tap(R.id.authentication_form_registration);
		app.tap(R.id.registration_form_send);
		assertEquals("Nome mancante", app.dialogMessage());
		app.closeDialog();
		app.type(R.id.registration_form_first_name, "Giulia");
		app.type(R.id.registration_form_last_name, "Neri");
		app.type(R.id.registration_form_email, "giulia.neri@example.it");
		app.type(R.id.registration_form_phone_number, "3390001122");
		app.tap(R.id.registration_form_send);
		// With all fields filled, the terms checkbox is checked next, then the privacy one.
		assertEquals("Per procedere è necessario leggere ed accettare i termini e le condizioni di servizio", app.dialogMessage());
		app.closeDialog();
		((CheckBox) app.activity.findViewById(R.id.check_1)).setChecked(true);
		app.tap(R.id.registration_form_send);
		assertEquals("Per procedere è necessario leggere ed accettare l'informativa sulla privacy", app.dialogMessage());
		app.closeDialog();
		((CheckBox) app.activity.findViewById(R.id.check_2)).setChecked(true);
		app.tap(R.id.registration_form_send);
		// This is the text getErrorMessage builds for code 0R.
		assertEquals(SUCCESS + ".\n\nTi è stata inviata una email con la password di attivazione.", app.awaitMessage());
		app.closeDialog();
		String password = mailedPassword("giulia.neri@example.it");
		assertNotNull(password);

		// The mailed password is temporary, so logging in with it opens the change-password form
		// with the current password already filled in.
		assertEquals(TEMPORARY, app.login("giulia.neri@example.it", password));
		app.closeDialog();
		assertEquals(password, app.text(R.id.change_password_password));
	}

	@Test
	public void loginRefusesAWrongPasswordAndAGoodOneOpensTheServiceList() {
		AppDriver app = new AppDriver();
		// A refused login leaves the login form on screen.
		assertEquals(WRONG, app.login("mario.rossi@example.it", "sbagliata"));
		app.closeDialog();
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.authentication_form_login).getVisibility());
		assertEquals(SUCCESS, app.login("mario.rossi@example.it", "Acqua2024"));
		app.closeDialog();
		// After login the form shows the account holder's name in the logout label.
		assertEquals("Mario Rossi", app.text(R.id.authentication_form_logout_username_lab));
		// Opening the first home cell through the title yields the service list only while logged
		// in.
		app.tap(R.id.action_title);
		app.tap(R.id.home_body_cell_1);
		assertNotNull(app.activity.findViewById(R.id.servicelist_body));
	}

	@Test
	public void changePasswordChecksTheConfirmationThenReplacesThePassword() {
		AppDriver app = new AppDriver();
		app.login("anna.bianchi@example.it", "Fonte2024");
		app.closeDialog();
		app.tap(R.id.authentication_form_change_password);
		app.type(R.id.change_password_password, "Fonte2024");
		app.type(R.id.change_password_password_new, "Sorgente2025");
		app.type(R.id.change_password_password_new_confirm, "Sorgente2026");
		app.tap(R.id.change_password_send);
		// A mismatched confirmation is reported inline in the form's message label and opens no
		// dialog.
		assertEquals("Conferma nuova password non valida.", app.text(R.id.change_password__message));
		assertNull(app.dialogMessage());
		app.type(R.id.change_password_password_new_confirm, "Sorgente2025");
		app.tap(R.id.change_password_send);
		assertEquals(SUCCESS, app.awaitMessage());
		app.closeDialog();
		// Logout shows its own result dialog, which has to be awaited and closed before the next
		// login.
		app.tap(R.id.authentication_form_logout);
		app.awaitMessage();
		app.closeDialog();
		// After the change the old password is refused and the new one accepted.
		assertEquals(WRONG, app.login("anna.bianchi@example.it", "Fonte2024"));
		app.closeDialog();
		assertEquals(SUCCESS, app.login("anna.bianchi@example.it", "Sorgente2025"));
	}

	@Test
	public void recoveryMailsATemporaryPassword() {
		AppDriver app = new AppDriver();
		app.openMenuEntry("Autenticazione");
		app.tap(R.id.authentication_form_recovery_password);
		app.type(R.id.recovery_password_form_email, "luca.verdi@example.it");
		app.tap(R.id.recovery_password_form_send);
		assertEquals(SUCCESS, app.awaitMessage());
		app.closeDialog();
		// A recovered password is temporary, just like a registration password.
		assertEquals(TEMPORARY, app.login("luca.verdi@example.it", mailedPassword("luca.verdi@example.it")));
	}

	@Test
	public void aSessionTheServiceEndedLeadsBackToTheLogin() throws Exception {
		AppDriver app = new AppDriver();
		app.login("mario.rossi@example.it", "Acqua2024");
		app.closeDialog();
		// the same user logs in elsewhere, which ends this session at the service
		HttpURLConnection other = (HttpURLConnection) new URL("https://api.waterutility.example/wsrouter/service/member/login").openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write("username=mario.rossi%40example.it&password=Acqua2024".getBytes("UTF-8"));
		// Confirms the direct login succeeded before the app is checked.
		assertTrue(new String(other.getInputStream().readAllBytes(), "UTF-8").contains("<result>0</result>"));
		app.tap(R.id.action_title);
		app.tap(R.id.home_body_cell_1);
		// Opening a cell that needs the service lets the app learn the session ended; waitFor
		// polls until the app's session reports logged out.
		app.waitFor(() -> !app.activity.getSession().getSession().isLoggedIn());
		app.tap(R.id.action_title);
		app.tap(R.id.home_body_cell_1);
		// Once logged out, the same cell leads to the login form.
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.authentication_form_login).getVisibility());
	}

	@Test
	public void logoutShowsTheLoginAgain() {
		AppDriver app = new AppDriver();
		app.login("mario.rossi@example.it", "Acqua2024");
		app.closeDialog();
		app.tap(R.id.authentication_form_logout);
		assertEquals(SUCCESS, app.awaitMessage());
		app.closeDialog();
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.authentication_form_login_username).getVisibility());
		app.tap(R.id.action_title);
		app.tap(R.id.home_body_cell_1);
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.authentication_form_login).getVisibility());
		// The service list is never created while logged out.
		assertTrue(app.activity.findViewById(R.id.servicelist_body) == null);
	}
}
