/*
 * Checks the cold start end to end. StandInServer is started from its data file and key store, the
 * phone-state permission is granted, and a freshly built MainActivity shows its splash. After six
 * seconds of main-looper time it shows the top, bottom and home layouts, and the second home cell
 * opens the five-row action list.
 */
package net.peldatix.iacque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs under Robolectric, so the activity, its views and its looper all work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashThenHomeThenMondoIdrico() throws Exception {
		// Started before the activity is built, so the start fetches have a server to reach.
		StandInServer.start("stubs/server/data.txt", "target/standin-server.jks", "changeit");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSplash).getVisibility());
		// Robolectric runs every task posted within these six seconds of looper time at once,
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, activity.findViewById(R.id.layoutSplash).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTop).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBottom).getVisibility());
		FrameLayout center = activity.findViewById(R.id.layoutCenter);
		// layoutCenter holds exactly one child, the home view with both cells.
		assertEquals(1, center.getChildCount());
		assertNotNull(center.findViewById(R.id.home_body_cell_1));
		assertNotNull(center.findViewById(R.id.home_body_cell_2));
		activity.findViewById(R.id.home_body_cell_2).performClick();
		// One second of looper time lets the click's navigation finish before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = activity.findViewById(R.id.actionlist_body);
		assertEquals(5, list.getAdapter().getCount());
	}
}
