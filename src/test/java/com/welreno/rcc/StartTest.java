/*
 * Starts the app from its splash screen. With the data server running, the splash swallows keys,
 * holds for at least 1.5 seconds, fills its progress to 100, toasts "online" and hands over to
 * ZebraActivity and its four tabs. A second test recreates the splash after a second and expects
 * the progress to carry on rather than restart. A third sends requests to an unreachable proxy and
 * expects an "offline" toast with nothing stored.
 */
package com.welreno.rcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;
import com.welreno.rcc.screen.LoadingActivity;
import com.welreno.rcc.screen.NewsActivity;
import com.welreno.rcc.screen.PartnersActivity;
import com.welreno.rcc.screen.PrintnersActivity;
import com.welreno.rcc.screen.ResourcesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheFourTabsThroughTheSplash() throws Exception {
		// Serves the shared data file; the finally block stops the server whatever the outcome.
		HttpServer server = Harness.serve(Harness.DATA);
		try {
			assertTrue(Harness.app().getDB() != null && Harness.app().getImageLoader() != null
					&& Harness.app().getNetManager() != null);
			long start = System.currentTimeMillis();
			ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
			LoadingActivity loading = splash.get();
			ProgressBar progress = (ProgressBar) loading.findViewById(R.id.progress);
			// keys are swallowed while the splash shows
			assertTrue(loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// The one-element array lets the lambda keep the intent it polls for, so the test can
			// read it after the wait.
			final Intent[] next = new Intent[1];
			Harness.await(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
			// Checked after the next activity starts: at least 1500 ms passed, the bar is full and
			// the splash is finishing.
			assertTrue(System.currentTimeMillis() - start >= 1500);
			assertEquals(100, progress.getProgress());
			assertTrue(loading.isFinishing());
			assertEquals(ZebraActivity.class.getName(), next[0].getComponent().getClassName());
			Harness.await(() -> ShadowToast.getLatestToast() != null);
			assertEquals("online", ShadowToast.getTextOfLatestToast());

			ZebraActivity zebra = Robolectric.buildActivity(ZebraActivity.class, next[0]).setup().get();
			TabHost host = zebra.getTabHost();
			String[] titles = { "Printers", "Partners", "News", "Resources" };
			Class<?>[] screens = { PrintnersActivity.class, PartnersActivity.class, NewsActivity.class, ResourcesActivity.class };
			// Tab i must hold the screen class and label at the same index in both arrays, so
			// their order must match the tab order.
			for (int i = 0; i < 4; i++) {
				assertEquals(screens[i], Harness.tab(zebra, i).get().getClass());
				assertEquals(titles[i], shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorLabel());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aTurnedSplashKeepsItsProgress() throws Exception {
		ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		// The second's wait lets progress build up before the recreate; a bar that carried on
		// reads at least 40, while a restarted one would not.
		Thread.sleep(1000);
		splash.recreate();
		ProgressBar progress = (ProgressBar) splash.get().findViewById(R.id.progress);
		Harness.await(() -> progress.getProgress() > 0);
		// restarted, it would stand near 0
		assertTrue(progress.getProgress() >= 40);
	}

	@Test
	public void offlineStartSaysOfflineAndFetchesNothing() throws Exception {
		// no stand-in: the online probe fails
		System.setProperty("http.proxyHost", "127.0.0.1");
		// With the proxy on the loopback address at port 9, the probe request fails; the test then
		// expects no DB info row 0 and no news.
		System.setProperty("http.proxyPort", "9");
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Harness.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("offline", ShadowToast.getTextOfLatestToast());
		assertNull(Harness.app().getDB().getDBInfo(0));
		assertFalse(Harness.app().getDB().getNewses().moveToFirst());
	}
}
