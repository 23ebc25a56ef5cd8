/*
 * Drives the app through AppDriver under Robolectric to check the public content screens and what
 * they open. It covers nested action lists with back navigation, place lists sorted by distance
 * from a simulated GPS fix, and the map's markers and info window. It also covers asset pages in
 * the web view and where their links lead, the store button, a second activity reading what the
 * first run cached, and the info and help buttons. The static helpers are shared by the tests, and
 * the restart test borrows CustomerTest's loggedIn and openFetchedList. Tests that check distances
 * simulate the fix before opening the list.
 */
package net.peldatix.iacque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.webkit.WebViewClient;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.peldatix.iacque.model.DataStore;
import net.peldatix.iacque.model.FileCache;
import net.peldatix.iacque.model.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Action lists, places with distances, map view, asset pages and links, store button, restart, about and help. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	/** The device's location, in Pisa, as its GPS reports it. */
	static void locateInPisa(AppDriver app) {
		// The GPS provider is enabled on the shadow before the fix is pushed, so the fix arrives
		// from a provider the app sees as on.
		LocationManager lm = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(43.7167);
		here.setLongitude(10.4000);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/**
	 * Sends only a key-down BACK event, then calls app.idle(500) so the navigation it triggers can
	 * settle before the caller asserts.
	 */
	static void back(AppDriver app) {
		app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.idle(500);
	}

	/**
	 * Counts the adapter items of the list with the given id; the tests use the count to tell
	 * which level of the action list is showing.
	 */
	static int rows(AppDriver app, int list) {
		return app.list(list).getAdapter().getCount();
	}

	static WebView webView(AppDriver app) {
		return app.activity.findViewById(R.id.webview_body);
	}

	@Test
	public void actionListsGoDownAndBackKeyAndTitleGoBack() {
		AppDriver app = new AppDriver(false);
		app.tap(R.id.home_body_cell_2);
		// The second home cell opens a five-row list, 'Comunica con noi' holds three rows and
		// 'Come fare per' fourteen, so each count identifies the level shown.
		assertEquals(5, rows(app, R.id.actionlist_body));
		app.tapRow(R.id.actionlist_body, "Comunica con noi");
		assertEquals(3, rows(app, R.id.actionlist_body));
		// Back pops exactly one level, so the count returns to five.
		back(app);
		assertEquals(5, rows(app, R.id.actionlist_body));
		app.tapRow(R.id.actionlist_body, "Come fare per");
		assertEquals(14, rows(app, R.id.actionlist_body));
		back(app);
		// The first back leaves 'Come fare per'; the second leaves the top action list for home,
		// where the first home cell shows again.
		back(app);
		assertNotNull(app.activity.findViewById(R.id.home_body_cell_1));
		app.tap(R.id.home_body_cell_2);
		// Tapping the title bar also returns home, here from one level deep, and the navigation
		// then reports that it is at its root.
		app.tap(R.id.action_title);
		assertNotNull(app.activity.findViewById(R.id.home_body_cell_2));
		assertTrue(app.activity.getNavigation().isRoot());
	}

	@Test
	public void officesAndFountainsShowTheirDistanceNearestFirst() {
		AppDriver app = new AppDriver();
		// The fix is set before the list opens, so row distances are measured from it.
		locateInPisa(app);
		app.tap(R.id.home_body_cell_2);
		app.tapRow(R.id.actionlist_body, "Comunica con noi");
		app.tapRow(R.id.actionlist_body, "Uffici al pubblico");
		// Twelve offices sorted nearest first: row 0 is Pisa at 2.8 km and row 11, the last, is
		// Poggibonsi.
		assertEquals(12, rows(app, R.id.maplist_body));
		View nearest = app.row(R.id.maplist_body, 0);
		assertEquals("PISA", AppDriver.text(nearest, R.id.maplist_item_title));
		// The office is shown in kilometres and the fountain below in metres, each with one
		// decimal.
		assertEquals("Distanza: 2.8 km", AppDriver.text(nearest, R.id.maplist_item_distance));
		assertEquals(View.VISIBLE, nearest.findViewById(R.id.maplist_item_img).getVisibility());
		assertEquals("POGGIBONSI (SI)", AppDriver.text(app.row(R.id.maplist_body, 11), R.id.maplist_item_title));
		back(app);
		// Two backs return from the offices list to the top action list, where 'Fontanelli' is a
		// row.
		back(app);
		app.tapRow(R.id.actionlist_body, "Fontanelli");
		assertEquals("Fontanello di Pisa", AppDriver.text(app.row(R.id.maplist_body, 0), R.id.maplist_item_title));
		assertEquals("Distanza: 149.6 m", AppDriver.text(app.row(R.id.maplist_body, 0), R.id.maplist_item_distance));
		// Empoli is third of the three fountains, farther from the fix than Pisa.
		assertEquals("Fontanello di Empoli", AppDriver.text(app.row(R.id.maplist_body, 2), R.id.maplist_item_title));
	}

	@Test
	public void aPlaceOpensTheMapWithItsSiblingsAndItsInfoWindow() {
		AppDriver app = new AppDriver(false);
		locateInPisa(app);
		app.tap(R.id.home_body_cell_2);
		app.tapRow(R.id.actionlist_body, "Comunica con noi");
		app.tapRow(R.id.actionlist_body, "Uffici al pubblico");
		app.tapRow(R.id.maplist_body, "EMPOLI (FI)");
		// The map exposes markers, infoWindow and camera as fields, which the test reads directly.
		GoogleMap map = ((SupportMapFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.mapview_body)).getMap();
		// Every sibling office gets a marker, not only the tapped one.
		assertEquals(12, map.markers.size());
		Marker empoli = null;
		for (Marker m : map.markers) if ("EMPOLI (FI)".equals(m.getTitle())) empoli = m;
		assertEquals("Via Esempio 2", empoli.getSnippet());
		// Opening a place shows the info window of its own marker, filled from that marker's title
		// and snippet.
		assertTrue(empoli.isInfoWindowShown());
		assertEquals("EMPOLI (FI)", AppDriver.text(map.infoWindow, R.id.map_info_window_title));
		assertEquals("Via Esempio 2", AppDriver.text(map.infoWindow, R.id.map_info_window_snippet));
		// The camera centres on the tapped office's coordinates, within 1e-6 degrees, at zoom 10.
		assertEquals(43.722653, map.camera.target.latitude, 1e-6);
		assertEquals(10.948036, map.camera.target.longitude, 1e-6);
		assertEquals(10.0f, map.camera.zoom, 0);

		// an office without a picture hides the badge; the next one with a picture shows it again
		MenuItem2 pisa = null;
		// The current item is the tapped office, so its parent's children are the offices the
		// markers were made from.
		for (MenuItem2 office : app.activity.getNavigation().getCurrentItem().getParent().getChildren())
			if ("PISA".equals(office.getTitle())) pisa = office;
		// The icon is cleared on the model item and only then is PISA's window shown, so the
		// window reads the icon when it is shown.
		pisa.setIcon((Bitmap) null);
		for (Marker m : map.markers) if ("PISA".equals(m.getTitle())) m.showInfoWindow();
		// The badge view is looked up once and asserted twice, so the same window view is reused
		// for PISA and then EMPOLI.
		View badge = map.infoWindow.findViewById(R.id.map_info_window_badge);
		assertEquals(View.GONE, badge.getVisibility());
		empoli.showInfoWindow();
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void assetPagesLoadAndTheirLinksLeadOnwards() throws Exception {
		AppDriver app = new AppDriver(false);
		app.tap(R.id.home_body_cell_2);
		app.tapRow(R.id.actionlist_body, "Come fare per");
		// Row 0 is chosen by position: the first 'Come fare per' entry loads its page from the
		// app's assets.
		app.tapRow(R.id.actionlist_body, 0);
		assertEquals("file:///android_asset/come_fare_per_q1.html", shadowOf(webView(app)).getLastLoadedUrl());
		back(app);
		back(app);
		app.tapRow(R.id.actionlist_body, "Comunica con noi");
		app.tapRow(R.id.actionlist_body, "Scrivici");
		// 'Scrivici' is an external link, so it starts an activity with its address instead of
		// loading the web view.
		assertEquals("http://www.waterco.example/scrivici", shadowOf(app.activity).getNextStartedActivity().getDataString());
		app.tapRow(R.id.actionlist_body, "Call center");
		assertEquals("file:///android_asset/call_center.html", shadowOf(webView(app)).getLastLoadedUrl());

		// The same asset is read from the source tree, relative to the directory the tests run in,
		// so the loop follows every link the page really has.
		String page = new String(Files.readAllBytes(Paths.get("src/main/assets/call_center.html")), "UTF-8");
		// Captures each href value up to its closing quote, in document order.
		Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		String kinds = "";
		while (href.find()) {
			WebView view = webView(app);
			WebViewClient client = shadowOf(view).getWebViewClient();
			// Each link is handed to the web view's client as if it had been tapped, and the
			// client must claim every one by returning true.
			assertTrue(client.shouldOverrideUrlLoading(view, href.group(1)));
			app.idle(500);
			Intent intent = shadowOf(app.activity).getNextStartedActivity();
			// getNextStartedActivity consumes the intent, so a link that changed screen in-app
			// yields null and is recorded by the new screen's title.
			if (intent != null) kinds += intent.getAction() + " " + intent.getScheme() + ";";
			else kinds += "screen " + app.activity.getNavigation().getCurrentItem().getTitle() + ";";
		}
		// Four links in order: the phone link dials, the mail and web links open views, and the
		// last returns to 'Comunica con noi', whose three rows are counted next.
		assertEquals(Intent.ACTION_DIAL + " tel;" + Intent.ACTION_VIEW + " mailto;" + Intent.ACTION_VIEW + " http;screen Comunica con noi;", kinds);
		assertEquals(3, rows(app, R.id.actionlist_body));

		// The side menu entry reaches the info page from whatever screen is showing.
		app.openMenuEntry("Info App");
		assertEquals("file:///android_asset/info.html", shadowOf(webView(app)).getLastLoadedUrl());
	}

	@Test
	public void storeButtonOpensTheStoreListing() {
		AppDriver app = new AppDriver(false);
		app.tap(R.id.action_block);
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the Google Play details prefix is checked, so the package id after it is not fixed
		// by this test.
		assertTrue(intent.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
	}

	@Test
	public void aSecondStartFindsTheSessionProfileAndCachedLists() {
		// Logging in and fetching the first customer's invoices fills the session, profile and a
		// fetched list before the restart.
		AppDriver app = CustomerTest.loggedIn("mario.rossi@example.it", "Acqua2024");
		app.tapRow(R.id.servicelist_body, 0);
		CustomerTest.openFetchedList(app, "Bolletta");

		// A second activity built from scratch has only what the first run saved to find all of
		// this.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		DataStore store = second.getSession();
		assertTrue(store.getSession().isLoggedIn());
		assertEquals("Mario", store.getProfile().getUser().getFirstName());
		assertEquals("1001", store.getCustomers().get(0).getCustomerCode());
		assertEquals(3, store.getCustomers().get(0).getMenuItems().size());
		assertEquals(1, store.getNotifications().size());
		assertEquals(5, store.getCities().size());
		// The nested counts under cell 1 match what PublicDataTest expects after a start: three
		// news items and three fountains.
		assertEquals(3, store.getCells().get(1).getChildren().get(1).getChildren().size());
		MenuItem2 fountains = store.getCells().get(1).getChildren().get(2);
		assertEquals(3, fountains.getChildren().size());
		// a cache that loaded one file finds nothing in a file that is not there
		FileCache cache = new FileCache(store.getFilesDir());
		assertNotNull(cache.load("userSession"));
		assertNull(cache.load("userSession_missing"));
	}

	/** Checks that the web view loaded the given asset and that it ships in src/main/assets. */
	static void assertAssetLoaded(AppDriver app, String name) {
		// The expected URL and the file check together tie the loaded page to an asset that is
		// packaged.
		assertEquals("file:///android_asset/" + name, shadowOf(webView(app)).getLastLoadedUrl());
		// The asset name is also the failure message, so a missing file is named in the report.
		assertTrue(name, Files.exists(Paths.get("src/main/assets", name)));
	}

	@Test
	public void infoAndHelpButtonsOpenTheAboutAndHelpPages() {
		AppDriver app = new AppDriver(false);
		app.tap(R.id.home_body_cell_2);
		// The info button works from inside Mondo Idrico and replaces its screen with the company
		// page, titled in the top bar.
		app.tap(R.id.action_info);
		assertAssetLoaded(app, "azienda_profilo_e_missione.html");
		assertEquals("L'Azienda: profilo e missione", ((TextView) app.activity.findViewById(R.id.title)).getText().toString());
		// One back restores Mondo Idrico with its five rows, so the page was pushed as a single
		// level.
		back(app);
		assertEquals("Mondo Idrico", app.activity.getNavigation().getCurrentItem().getTitle());
		assertEquals(5, rows(app, R.id.actionlist_body));
		app.tap(R.id.action_help);
		assertAssetLoaded(app, "help.html");
	}
}
