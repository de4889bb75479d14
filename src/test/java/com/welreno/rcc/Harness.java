/*
 * Static helpers shared by the tests: serve starts the local server and points the JVM's http
 * proxy at it, await and run block on the real clock while draining the main looper, and launch
 * and tab start activities the way the splash and the tab host would.
 */
package com.welreno.rcc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.sun.net.httpserver.HttpServer;
import com.welreno.rcc.net.JobListener;
import com.welreno.rcc.net.NetJob;
import com.welreno.rcc.net.NetManager;
import com.welreno.rcc.screen.LoadingActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the app as Android would, with the server stand-in behind the proxy setting. */
public final class Harness {
	public static final Path DATA = Paths.get("stubs/server/standin/data.json");

	/** Serves the data file and sends every http request of the app to it. */
	public static HttpServer serve(Path data) throws IOException {
		// Port 0 lets the system pick a free port; the chosen one is read back for the proxy
		// setting.
		HttpServer server = StandInServer.start(data, 0);
		// These are the standard java.net proxy properties, so plain http connections to remote
		// hosts reach the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static ZebraApplication app() {
		return (ZebraApplication) RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits in real, bounded time, running the main looper, until the condition holds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Idling first lets a condition that only needs queued main-thread work pass without any
		// sleep.
		idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep leaves background threads time to work; idle then runs what they posted to
			// the main thread.
			Thread.sleep(20);
			idle();
		}
	}

	/** Queues the job on the app's NetManager and waits for it to be executed. */
	public static <J extends NetJob> J run(final J job) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		NetManager nm = app().getNetManager();
		// The listener goes in before put so a job that finishes at once is still seen.
		nm.addListener(new JobListener() {
			public void onPreExecute(NetJob j) {
			}

			public void onPostExecute(NetJob j) {
				if (j == job) {
					done.countDown();
				}
			}
		});
		nm.put(job);
		assertTrue("job not executed", done.await(30, TimeUnit.SECONDS));
		idle();
		return job;
	}

	/** Launches the app through its splash and returns the tab activity it opens. */
	public static ZebraActivity launch() throws InterruptedException {
		final ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		final Intent[] next = new Intent[1];
		// The intent is stored through an array because the lambda can only capture effectively
		// final locals.
		await(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(ZebraActivity.class, next[0]).setup().get();
	}

	/** Starts the screen of tab i from its spec's intent, inside the tab activity, as a tab host does. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> ActivityController<A> tab(ZebraActivity zebra, int i) throws ClassNotFoundException {
		TabHost host = zebra.getTabHost();
		// The tab must be current first, since only the current tab's spec is read.
		host.setCurrentTab(i);
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		Class<A> screen = (Class<A>) Class.forName(intent.getComponent().getClassName());
		ActivityController<A> c = Robolectric.buildActivity(screen, intent);
		// The parent is set before setup so the screen already has it during onCreate.
		shadowOf(c.get()).setParent(zebra);
		return c.setup();
	}
}
