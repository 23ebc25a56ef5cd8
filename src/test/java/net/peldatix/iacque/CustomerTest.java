/*
 * Checks the logged-in customer features under the first home cell while the app talks to
 * StandInServer, whose journal records the writes it receives. loggedIn is the common entry: it
 * logs in, closes the result dialog, goes home through the title bar and opens the service list.
 * Server-backed entries go through openFetchedList on a first visit and reopenList later. A first
 * tap shows LOADING and starts a fetch, the entry's token turns to "0" when the fetch ends, and
 * only then does a tap show the list. ContentTest reuses loggedIn and openFetchedList.
 */
package net.peldatix.iacque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import net.peldatix.iacque.model.DataStore;
import net.peldatix.iacque.model.MenuItem2;
import net.peldatix.iacque.model.NotificationRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The customer jobs under "Idrico+" against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	/**
	 * Exact text of the dialog shown when an entry is opened before its list has been fetched,
	 * with its lines split by newlines.
	 */
	static final String LOADING = "Nessun dato ancora disponibile.\n\nCaricamento dei dati in corso...\nRiprova tra qualche istante.";
	/**
	 * The dialog text expected after a successful login and after every successful write in these
	 * tests.
	 */
	static final String SUCCESS = "Operazione eseguita con successo";

	static AppDriver loggedIn(String user, String password) {
		AppDriver app = new AppDriver();
		// login returns the text its dialog shows, so a failed login stops here before any step
		// below runs.
		assertEquals(SUCCESS, app.login(user, password));
		app.closeDialog();
		// The title tap returns home from wherever login left the app, so the first home cell is
		// always opened from the root.
		app.tap(R.id.action_title);
		app.tap(R.id.home_body_cell_1);
		return app;
	}

	static String rowField(AppDriver app, int list, int position, int field) {
		// Reads one field of the row at a position, through AppDriver.row and AppDriver.text.
		return AppDriver.text(app.row(list, position), field);
	}

	/** Opens a customer's entry: the first visit shows the loading message while the list is fetched. */
	static void openFetchedList(AppDriver app, String entry) {
		app.tapRow(R.id.actionlist_body, entry);
		// The loading message proves this was a first visit with no cached list.
		assertEquals(LOADING, app.dialogMessage());
		// The entry is taken while it is current; its token is the flag polled below.
		MenuItem2 item = (MenuItem2) app.activity.getNavigation().getCurrentItem();
		app.closeDialog();
		// Polls until the token is "0", which marks the fetch as done; a tap before that would
		// show the loading message again.
		app.waitFor(() -> "0".equals(item.getToken()));
		// The same tap now opens the fetched list.
		app.tapRow(R.id.actionlist_body, entry);
	}

	/** Opens an entry again once the fetch its last visit started has ended. */
	static void reopenList(AppDriver app, String entry) {
		// Every row with this title is waited on until its token is "0"; if no row matches,
		// nothing is waited for and the tap still happens.
		android.widget.ListAdapter adapter = app.list(R.id.actionlist_body).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			MenuItem2 item = (MenuItem2) adapter.getItem(i);
			if (entry.equals(item.getTitle())) app.waitFor(() -> "0".equals(item.getToken()));
		}
		app.tapRow(R.id.actionlist_body, entry);
	}

	static boolean journalHas(String event) {
		// Journal entries are compared as whole strings, so the event must match exactly,
		// including any trailing space.
		return StandInServer.journal.contains(event);
	}

	@Test
	public void serviceListShowsCustomersNotificationsAndServices() {
		AppDriver app = loggedIn("mario.rossi@example.it", "Acqua2024");
		// Four rows: one customer, one notification record, then two activation entries; each
		// group title after the first starts with two newlines.
		assertEquals(4, app.list(R.id.servicelist_body).getAdapter().getCount());
		assertEquals("Clienti", rowField(app, R.id.servicelist_body, 0, R.id.servicelist_group_title));
		assertEquals("1001\nMario Rossi", rowField(app, R.id.servicelist_body, 0, R.id.servicelist_item_subtitle));
		assertEquals("\n\nStorico attivazione notifiche", rowField(app, R.id.servicelist_body, 1, R.id.servicelist_group_title));
		assertEquals("20-11-2024 10:15:00\nmario.rossi@example.it 3331234567", rowField(app, R.id.servicelist_body, 1, R.id.servicelist_item_subtitle));
		assertEquals("\n\nAttivazione servizi", rowField(app, R.id.servicelist_body, 2, R.id.servicelist_group_title));
		assertEquals("Attiva la gestione delle utenze idriche", rowField(app, R.id.servicelist_body, 2, R.id.servicelist_item_title));
		assertEquals("Attiva le notifiche lavori in corso", rowField(app, R.id.servicelist_body, 3, R.id.servicelist_item_title));
	}

	@Test
	public void customerActivationChecksTheCodesAndLinksARightPair() {
		AppDriver app = loggedIn("paolo.gialli@example.it", "Pozzo2024");
		app.tapRow(R.id.servicelist_body, "Attiva la gestione delle utenze idriche");
		// An empty send reports a wrong customer code first, before the tax code is looked at.
		app.tap(R.id.customer_activation_form_send);
		assertEquals("Codice cliente non corretto.", app.text(R.id.customer_activation_form_message));
		// A code such as 000 is rejected in the form's own message field rather than through a
		// dialog.
		app.type(R.id.customer_activation_form_customer_code, "000");
		app.tap(R.id.customer_activation_form_send);
		assertEquals("Codice cliente non corretto.", app.text(R.id.customer_activation_form_message));
		// A code that passes the form's check moves on to the missing tax code.
		app.type(R.id.customer_activation_form_customer_code, "3003");
		app.tap(R.id.customer_activation_form_send);
		assertEquals("Codice fiscale mancante.", app.text(R.id.customer_activation_form_message));
		app.type(R.id.customer_activation_form_tax_code, "RSSMRA80A01G702X");
		app.tap(R.id.customer_activation_form_send);
		// With both fields filled, the answer comes back as a dialog read by awaitMessage: this
		// tax code does not match customer 3003.
		assertEquals("Codice cliente o codice fiscale non corretti.", app.awaitMessage());
		app.closeDialog();
		// The form is opened afresh and both fields retyped, so nothing typed earlier is relied
		// on.
		app.tapRow(R.id.servicelist_body, "Attiva la gestione delle utenze idriche");
		app.type(R.id.customer_activation_form_customer_code, "3003");
		app.type(R.id.customer_activation_form_tax_code, "GLLPLA70C10E715Z");
		app.tap(R.id.customer_activation_form_send);
		assertEquals(SUCCESS, app.awaitMessage());
		app.closeDialog();
		// On success the activated customer tops the service list with code and name.
		assertEquals("3003\nPaolo Gialli", rowField(app, R.id.servicelist_body, 0, R.id.servicelist_item_subtitle));
	}

	@Test
	public void invoicesAreListedNewestFirstAndADownloadablePdfOpens() throws Exception {
		AppDriver app = loggedIn("mario.rossi@example.it", "Acqua2024");
		// Makes sure DataStore.downloadDir exists before a download is tried.
		new File(DataStore.downloadDir).mkdirs();
		app.tapRow(R.id.servicelist_body, 0);
		openFetchedList(app, "Bolletta");
		assertEquals(3, app.list(R.id.invoicelist_body).getAdapter().getCount());
		// Newest first: row 0 has the latest issue date and row 2 the earliest.
		assertEquals("10-05-2024", rowField(app, R.id.invoicelist_body, 0, R.id.invoicelist_item_issue_date));
		assertEquals("Marzo - Aprile 2024", rowField(app, R.id.invoicelist_body, 0, R.id.invoicelist_item_billing_period));
		// Amounts show two decimals and EUR, and a paid invoice also shows the paid amount and
		// date.
		assertEquals("Importo: 91.20 EUR", rowField(app, R.id.invoicelist_body, 0, R.id.invoicelist_item_total_amount));
		assertEquals("Scadenza: 10-06-2024", rowField(app, R.id.invoicelist_body, 0, R.id.invoicelist_item_due_date));
		assertEquals("Imp. pagato: 84.50 il 02-04-2024", rowField(app, R.id.invoicelist_body, 1, R.id.invoicelist_item_total_paid));
		assertEquals("12-12-2023", rowField(app, R.id.invoicelist_body, 2, R.id.invoicelist_item_issue_date));

		app.tapRow(R.id.invoicelist_body, 0);
		// The download runs in the background, so the test polls until a started activity is
		// queued before consuming it.
		app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals("application/pdf", intent.getType());
		File pdf = new File(intent.getData().getPath());
		assertEquals("2024000202.pdf", pdf.getName());
		// The file is named after the invoice number and must start with a PDF header; ISO-8859-1
		// maps each byte to one character, so any binary content decodes.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-1.4"));

		app.tapRow(R.id.invoicelist_body, 2);
		// The oldest invoice has no file online, so a dialog says so instead of a download
		// starting.
		assertEquals("Documento non disponibile on-line", app.dialogMessage());
	}

	@Test
	public void consumerListShowsContractsWithStatusColours() {
		AppDriver app = loggedIn("mario.rossi@example.it", "Acqua2024");
		app.tapRow(R.id.servicelist_body, 0);
		openFetchedList(app, "Elenco utenze");
		// Two contracts: the active one first, then the closed one.
		assertEquals(2, app.list(R.id.consumerlist_body).getAdapter().getCount());
		View active = app.row(R.id.consumerlist_body, 0);
		assertEquals("1001-1", AppDriver.text(active, R.id.consumerlist_item_identifier));
		assertEquals("Uso domestico", AppDriver.text(active, R.id.consumerlist_item_use));
		assertEquals("Via Roma, Pisa 56125", AppDriver.text(active, R.id.consumerlist_item_address));
		assertEquals("Contatore: Sensus SN-0012345", AppDriver.text(active, R.id.consumerlist_item_water_meter));
		assertEquals("Apertura: 01-05-2010", AppDriver.text(active, R.id.consumerlist_item_date));
		// The status square is opaque green for an active contract and opaque red for a closed
		// one, and a closed contract also shows its closing date after a slash.
		assertEquals(0xFF00FF00, ((ColorDrawable) active.findViewById(R.id.consumerlist_item_img_status).getBackground()).getColor());
		View closed = app.row(R.id.consumerlist_body, 1);
		assertEquals("Apertura/Chiusura: 01-02-2004/30-06-2015", AppDriver.text(closed, R.id.consumerlist_item_date));
		assertEquals(0xFFFF0000, ((ColorDrawable) closed.findViewById(R.id.consumerlist_item_img_status).getBackground()).getColor());
	}

	@Test
	public void eInvoiceIsCreatedUpdatedAndDeleted() {
		AppDriver app = loggedIn("mario.rossi@example.it", "Acqua2024");
		app.tapRow(R.id.servicelist_body, 0);
		openFetchedList(app, "Richiedi bolletta elettronica");
		// This entry lists one contract, against two under 'Elenco utenze'.
		assertEquals(1, app.list(R.id.consumerlist_body).getAdapter().getCount());
		app.tapRow(R.id.consumerlist_body, 0);
		// With no e-invoice yet, only create is offered, the status line starts 'Non attiva' and
		// the address defaults to the profile email.
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.invoice_online_activation_form_create).getVisibility());
		assertEquals(View.GONE, app.activity.findViewById(R.id.invoice_online_activation_form_delete).getVisibility());
		assertEquals("Non attiva", app.text(R.id.invoice_online_activation_form_status).split("\n")[0]);
		assertEquals("mario.rossi@example.it", app.text(R.id.invoice_online_activation_form_email));
		app.type(R.id.invoice_online_activation_form_email, "fatture.rossi@example.it");
		app.tap(R.id.invoice_online_activation_form_create);
		assertEquals(SUCCESS, app.awaitMessage());
		// The journal shows the server got a POST for customer 1001, contract 1, carrying the
		// typed address.
		assertTrue(journalHas("e-invoice 1001/1: POST fatture.rossi@example.it"));
		app.closeDialog();

		// reopenList waits for the entry's fetch to end, so the form reads the updated state.
		reopenList(app, "Richiedi bolletta elettronica");
		app.tapRow(R.id.consumerlist_body, 0);
		// The update button now replaces create, and the form reads back the stored address.
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.invoice_online_activation_form_update).getVisibility());
		assertEquals(View.GONE, app.activity.findViewById(R.id.invoice_online_activation_form_create).getVisibility());
		assertEquals("ATTIVA", app.text(R.id.invoice_online_activation_form_status).split("\n")[0]);
		assertEquals("fatture.rossi@example.it", app.text(R.id.invoice_online_activation_form_email));
		app.type(R.id.invoice_online_activation_form_email, "mario.fatture@example.it");
		app.tap(R.id.invoice_online_activation_form_update);
		assertEquals(SUCCESS, app.awaitMessage());
		assertTrue(journalHas("e-invoice 1001/1: PUT mario.fatture@example.it"));
		app.closeDialog();

		reopenList(app, "Richiedi bolletta elettronica");
		app.tapRow(R.id.consumerlist_body, 0);
		app.tap(R.id.invoice_online_activation_form_delete);
		assertEquals(SUCCESS, app.awaitMessage());
		// DELETE is logged with an empty address part after the space.
		assertTrue(journalHas("e-invoice 1001/1: DELETE "));
	}

	@Test
	public void selfReadingChecksTheDigitsAndStoresTheReading() {
		AppDriver app = loggedIn("mario.rossi@example.it", "Acqua2024");
		app.tapRow(R.id.servicelist_body, 0);
		openFetchedList(app, "Autolettura");
		assertEquals(1, app.list(R.id.consumerlist_body).getAdapter().getCount());
		app.tapRow(R.id.consumerlist_body, 0);
		assertEquals("Via Roma 12 Pisa", app.text(R.id.self_reading_form_consumer));
		// This meter has five digits, so the fifth digit column shows and the sixth stays hidden.
		assertEquals("Lettura del contatore (5 cifre)", app.text(R.id.label_F4_value_view_title));
		assertEquals(View.VISIBLE, app.activity.findViewById(R.id.self_reading_form_counter_5).getVisibility());
		assertEquals(View.GONE, app.activity.findViewById(R.id.self_reading_form_counter_6).getVisibility());
		// Digit buttons wrap around: minus on 0 gives 9, and plus on 9 gives 0 again.
		app.tap(R.id.self_reading_form_counter_2_m);
		assertEquals("9", app.text(R.id.self_reading_form_counter_2_v));
		app.tap(R.id.self_reading_form_counter_2_p);
		assertEquals("0", app.text(R.id.self_reading_form_counter_2_v));
		// Trace from all zeros: digit 4 plus once gives 1, digit 5 plus twice gives 2, and digit 3
		// is then cleared.
		app.tap(R.id.self_reading_form_counter_4_p);
		app.tap(R.id.self_reading_form_counter_5_p);
		app.tap(R.id.self_reading_form_counter_5_p);
		app.type(R.id.self_reading_form_counter_3_v, "");
		app.tap(R.id.self_reading_form_send);
		// An empty digit fails the form's own check, which shows its message in the form.
		assertEquals("Valore non corretto. Inserire le cifre esatte del contatore", app.text(R.id.self_reading_form_message));
		// With digit 3 set to 7 the digits read 0, 0, 7, 1, 2, which the server logs as 00712.
		app.type(R.id.self_reading_form_counter_3_v, "7");
		app.tap(R.id.self_reading_form_send);
		assertEquals(SUCCESS, app.awaitMessage());
		String stored = StandInServer.journal.get(StandInServer.journal.size() - 1);
		// The last journal entry is this reading; the part between the contract and the value
		// varies, so only its two ends are checked.
		assertTrue(stored, stored.startsWith("reading 1001/1 of ") && stored.endsWith(": 00712"));
	}

	@Test
	public void notificationIsSentWithAtMostThreeCitiesAndOpensInTheRevisionForm() {
		AppDriver app = loggedIn("elena.galli@example.it", "Rubinetto1");
		app.tapRow(R.id.servicelist_body, "Attiva le notifiche lavori in corso");
		// The form is prefilled with the profile's email and phone.
		assertEquals("elena.galli@example.it", app.text(R.id.notification_activation_form_email));
		assertEquals("3373334455", app.text(R.id.notification_activation_form_phonenumber));
		app.tap(R.id.notification_activation_form_select_city);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Four cities are clicked, but only the first three are kept.
		for (int i = 0; i < 4; i++) shadowOf(picker).clickOnItem(i);
		// Chosen cities are listed one per line, each ending in a newline.
		assertEquals("Pisa\nEmpoli\nCapannori\n", app.text(R.id.notification_activation_form_city));
		picker.dismiss();
		app.tap(R.id.notification_activation_form_send);
		assertEquals(SUCCESS, app.awaitMessage());
		app.closeDialog();
		// Three rows after sending; row 0 is now the notification record, which opens the revision
		// form.
		assertEquals(3, app.list(R.id.servicelist_body).getAdapter().getCount());
		app.tapRow(R.id.servicelist_body, 0);
		assertEquals("elena.galli@example.it", app.text(R.id.notification_revision_form_email));
		assertEquals("3373334455", app.text(R.id.notification_revision_form_phonenumber));
		assertEquals("Pisa\nEmpoli\nCapannori\n", app.text(R.id.notification_revision_form_city));
		assertNotNull(app.text(R.id.notification_revision_form_date));
		// The sent time is shown as day-month-year followed by hours, minutes and seconds.
		assertTrue(app.text(R.id.notification_revision_form_date).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		// A freshly built activity reads the notification back from the saved session.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("elena.galli@example.it", ((NotificationRequest) second.getSession().getNotifications().get(0)).getEmail());
	}
}
