/*
 * Runs the whole app once against the local StandInServer and prints what it shows instead of
 * asserting: the splash is launched, the test waits for a finished Update and a toast, then each
 * of four tabs is started and its list printed.
 */
package com.welreno.rcc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;
import com.welreno.rcc.net.JobListener;
import com.welreno.rcc.net.NetJob;
import com.welreno.rcc.net.job.Update;
import com.welreno.rcc.screen.PartnersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/**
 * The app's start here: the server stand-in, then the app from its manifest through the splash to
 * its tabs, each tab's screen started from its spec; prints what each screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		HttpServer server = Harness.serve(Harness.DATA);
		try {
			final CountDownLatch updated = new CountDownLatch(1);
			// Registered before launch so an Update run during launch cannot finish unseen.
			Harness.app().getNetManager().addListener(new JobListener() {
				public void onPreExecute(NetJob j) {
				}

				public void onPostExecute(NetJob j) {
					if (j instanceof Update) {
						updated.countDown();
					}
				}
			});
			ZebraActivity zebra = Harness.launch();
			// Both a toast and a finished Update are needed before the tabs are read.
			Harness.await(() -> ShadowToast.getLatestToast() != null && updated.getCount() == 0);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			TabHost host = zebra.getTabHost();
			for (int i = 0; i < 4; i++) {
				Activity screen = Harness.tab(zebra, i).get();
				System.out.println("tab " + shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorLabel()
						+ ": " + screen.getClass().getSimpleName());
				ListAdapter list = ((ListView) screen.findViewById(R.id.list)).getAdapter();
				for (int k = 0; k < list.getCount(); k++) {
					Object item = list.getItem(k);
					// Rows are either Cursor rows, read by their name column, or partner map
					// items, read by title.
					System.out.println("  " + (item instanceof Cursor
							? ((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("name"))
							: ((PartnersActivity.DelegateOverlayItem) item).getTitle()));
				}
			}
		} finally {
			// Stopped in finally so a failed run does not leave the server running.
			server.stop(0);
		}
	}
}
