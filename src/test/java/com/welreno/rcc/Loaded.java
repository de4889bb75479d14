/*
 * Base for the screen tests: before each test it starts the local server and blocks until an
 * Update has run, and after each it stops the server.
 */
package com.welreno.rcc;

import com.sun.net.httpserver.HttpServer;
import com.welreno.rcc.net.job.Update;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app with the stand-in's data already fetched by an Update. */
@RunWith(RobolectricTestRunner.class)
public abstract class Loaded {
	protected HttpServer server;
	protected ZebraApplication app;
	protected ZebraDbAdapter db;

	@Before
	public void load() throws Exception {
		server = Harness.serve(Harness.DATA);
		app = Harness.app();
		db = app.getDB();
		// run returns only after the Update executed, so every screen opens on stored data.
		Harness.run(new Update(app));
	}

	@After
	public void stop() {
		server.stop(0);
	}
}
