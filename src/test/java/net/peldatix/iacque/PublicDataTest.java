/*
 * Checks what the app fetches from StandInServer at start: the config, the works and news feeds
 * and the fountains list. These land in the DataStore as children 0, 1 and 2 of cell 1, the second
 * home cell. The fetches run in the background, so tests wait on those child counts before opening
 * any screen. The last two tests put a new item at the head of StandInServer's static feedItems or
 * fountains list between two starts and remove it in finally, leaving the list as other tests
 * expect. They check that the later start merges the new item with the ones already known.
 */
package net.peldatix.iacque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import net.peldatix.iacque.model.DataStore;
import net.peldatix.iacque.model.MenuItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Config fetch, news and works feeds, fountains, and their merge on a later start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PublicDataTest {

	@Test
	public void startFillsTheCachesFromTheService() {
		AppDriver app = new AppDriver();
		DataStore store = app.activity.getSession();
		// The works list reaching two items is the signal that the start fetches have landed.
		app.waitFor(() -> store.getCells().get(1).getChildren().get(0).getChildren().size() == 2);
		assertEquals("http://www.waterutility.example/fontanelli.kml", store.getFountainsUrl());
		assertEquals(5, store.getCities().size());
		// Both the news entry and the fountains entry hold three items.
		assertEquals(3, store.getCells().get(1).getChildren().get(1).getChildren().size());
		assertEquals(3, store.getCells().get(1).getChildren().get(2).getChildren().size());
	}

	@Test
	public void newsListShowsTheFeedNewestFirstWithThumbnailsAndOpensTheArticle() {
		AppDriver app = new AppDriver();
		MenuItem2 news = app.activity.getSession().getCells().get(1).getChildren().get(1);
		// Also waits for the last item's thumbnail, since the icons arrive after the items do.
		app.waitFor(() -> news.getChildren().size() == 3 && news.getChildren().get(2).getIcon() != null);
		app.tap(R.id.home_body_cell_2);
		app.tapRow(R.id.actionlist_body, "Notizie");
		assertEquals(3, app.list(R.id.bloglist_body).getAdapter().getCount());
		View first = app.row(R.id.bloglist_body, 0);
		assertEquals("Nuovo sportello a Pisa", AppDriver.text(first, R.id.bloglist_item_title));
		assertEquals("Ufficio stampa", AppDriver.text(first, R.id.bloglist_item_creator));
		// The date is checked only by its prefix, since a time follows it.
		assertTrue(AppDriver.text(first, R.id.bloglist_item_date).startsWith("02-12-2024"));
		assertTrue(AppDriver.text(first, R.id.bloglist_item_description).contains("nuovo sportello"));
		assertEquals(View.VISIBLE, first.findViewById(R.id.bloglist_item_img).getVisibility());
		assertEquals("Acqua di qualità: i risultati delle analisi", AppDriver.text(app.row(R.id.bloglist_body, 2), R.id.bloglist_item_title));
		// The row's link view opens the article with an ACTION_VIEW intent.
		first.findViewById(R.id.bloglist_item_link).performClick();
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.waterutility.example/comunicazioni/notizie/nuovo-sportello-pisa", intent.getDataString());
		// a page with no image address gives no thumbnail address, not the page itself
		assertEquals("", Utils.fetchImageUrl("http://www.waterutility.example/comunicazioni/notizie/rss.xml"));
	}

	@Test
	public void worksListShowsTheWorksFeed() {
		AppDriver app = new AppDriver();
		MenuItem2 works = app.activity.getSession().getCells().get(1).getChildren().get(0);
		app.waitFor(() -> works.getChildren().size() == 2);
		app.tap(R.id.home_body_cell_2);
		app.tapRow(R.id.actionlist_body, "Lavori in corso");
		assertEquals("Lavori in via Roma a Pisa", AppDriver.text(app.row(R.id.bloglist_body, 0), R.id.bloglist_item_title));
		assertEquals("Interruzione idrica a Empoli", AppDriver.text(app.row(R.id.bloglist_body, 1), R.id.bloglist_item_title));
	}

	@Test
	public void fountainsListShowsTheKmlPlaces() {
		AppDriver app = new AppDriver();
		MenuItem2 fountains = app.activity.getSession().getCells().get(1).getChildren().get(2);
		app.waitFor(() -> fountains.getChildren().size() == 3);
		app.tap(R.id.home_body_cell_2);
		app.tapRow(R.id.actionlist_body, "Fontanelli");
		assertEquals(3, app.list(R.id.maplist_body).getAdapter().getCount());
		assertNotNull(app.row(R.id.maplist_body, 0));
		String titles = "";
		for (int i = 0; i < 3; i++) titles += AppDriver.text(app.row(R.id.maplist_body, i), R.id.maplist_item_title) + ";";
		// Only membership is checked, so the order of the fountains does not matter here.
		assertTrue(titles, titles.contains("Fontanello di Pisa;") && titles.contains("Fontanello di Empoli;"));
	}

	static boolean lists(MenuItem2 parent, String title) {
		// Linear search of direct children by exact title, used to wait until a later start has
		// merged an item in.
		for (MenuItem2 child : parent.getChildren()) if (title.equals(child.getTitle())) return true;
		return false;
	}

	@Test
	public void aLaterStartKeepsTheKnownNewsWhenANewerItemTopsTheFeed() {
		AppDriver first = new AppDriver();
		first.waitFor(() -> first.activity.getSession().getCells().get(1).getChildren().get(1).getChildren().size() == 3);
		// Only index 3, the title, is read below.
		String[] newer = {"feed", "/comunicazioni/notizie", "orari-estivi", "Orari estivi degli sportelli",
				"Mon, 16 Dec 2024 08:00:00 GMT", "Ufficio stampa", "Dal 16 dicembre gli sportelli aprono anche il sabato."};
		// Added at the head of the shared static list, so it tops the feed served on the next
		// start.
		StandInServer.feedItems.add(0, newer);
		try {
			// A second driver is a later start that finds the first run's news already known.
			AppDriver app = new AppDriver();
			MenuItem2 news = app.activity.getSession().getCells().get(1).getChildren().get(1);
			app.waitFor(() -> lists(news, newer[3]));
			app.tap(R.id.home_body_cell_2);
			app.tapRow(R.id.actionlist_body, "Notizie");
			// Four rows: the new item first, with the three known items kept after it.
			assertEquals(4, app.list(R.id.bloglist_body).getAdapter().getCount());
			assertEquals(newer[3], AppDriver.text(app.row(R.id.bloglist_body, 0), R.id.bloglist_item_title));
			assertEquals("Nuovo sportello a Pisa", AppDriver.text(app.row(R.id.bloglist_body, 1), R.id.bloglist_item_title));
		} finally {
			// Removed even when an assert fails; array equality is identity, so exactly this added
			// array goes.
			StandInServer.feedItems.remove(newer);
		}
	}

	@Test
	public void aLaterStartKeepsTheKnownFountainsWhenANewPlaceComesFirst() {
		AppDriver first = new AppDriver();
		// Three fountains known from the first start before the new place is added.
		first.waitFor(() -> first.activity.getSession().getCells().get(1).getChildren().get(2).getChildren().size() == 3);
		String[] place = {"fountain", "Fontanello di Cascina", "10.554400", "43.676000", "Via Esempio, aperto tutti i giorni"};
		StandInServer.fountains.add(0, place);
		try {
			AppDriver app = new AppDriver();
			MenuItem2 fountains = app.activity.getSession().getCells().get(1).getChildren().get(2);
			app.waitFor(() -> lists(fountains, place[1]));
			app.tap(R.id.home_body_cell_2);
			app.tapRow(R.id.actionlist_body, "Fontanelli");
			// Four places after the merge, and the previously known Pisa fountain is still among
			// them.
			assertEquals(4, app.list(R.id.maplist_body).getAdapter().getCount());
			assertTrue(lists(fountains, "Fontanello di Pisa"));
		} finally {
			// Removed in finally, so later tests get the original fountains list.
			StandInServer.fountains.remove(place);
		}
	}
}
