/*
 * Tests the Update job that fetches the server data into the database tables, and how NetJob loads
 * answers. Before each test the shared data is copied to a temporary file, parsed into json and
 * served. A test edits json, writes it back with save, and runs Update again. item finds an entry
 * by id and stamps its modDate, so the next update sees it as changed. count reads the size of a
 * whole table.
 */
package com.welreno.rcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.welreno.rcc.model.News;
import com.welreno.rcc.net.NetJob;
import com.welreno.rcc.net.job.SendResource;
import com.welreno.rcc.net.job.Update;
import com.welreno.rcc.screen.NewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The served file inside the temporary folder, so edits never touch the shared data.
	 */
	private Path data;
	/**
	 * The tree the tests edit; the server only sees changes once save writes them to the file.
	 */
	private JsonObject json;
	private HttpServer server;
	private ZebraDbAdapter db;

	@Before
	public void serve() throws Exception {
		// Resolving inside the rule's folder means the file is deleted after each test.
		data = tmp.getRoot().toPath().resolve("data.json");
		json = JsonParser.parseString(Files.readString(Harness.DATA)).getAsJsonObject();
		save();
		server = Harness.serve(data);
		db = Harness.app().getDB();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private void save() throws Exception {
		Files.write(data, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The item of that list with that id field, changed on the server at the given time. */
	private JsonObject item(String list, String idField, int id, long modDate) {
		for (JsonElement e : json.getAsJsonArray(list)) {
			JsonObject o = e.getAsJsonObject();
			if (o.get(idField).getAsInt() == id) {
				o.addProperty("modDate", String.valueOf(modDate));
				return o;
			}
		}
		throw new AssertionError(list + " " + id);
	}

	/**
	 * The table name is passed to getAllRows, and the cursor is closed after its count is taken.
	 */
	private int count(String sql) {
		Cursor c = db.getAllRows(sql);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void updateFillsEveryTableAndOpenListsRefresh() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.list);
		// The list is empty before the first update and must fill to two rows without the screen
		// being reopened.
		assertEquals(0, list.getAdapter().getCount());
		// Seconds, the unit the stored update date uses, so stored minus before stays within 2 for
		// an update that just finished.
		long before = System.currentTimeMillis() / 1000;
		Harness.run(new Update(Harness.app()));
		assertEquals(2, count("news"));
		assertEquals(2, count("categories"));
		assertEquals(5, count("delegates"));
		assertEquals(4, count("coordinates"));
		assertEquals(6, count("contactss"));
		assertEquals(2, count("resources"));
		assertEquals(4, count("groups"));
		assertEquals(10, count("group_fields"));
		assertEquals(6, count("printers"));
		assertEquals(9, count("printer_fields"));
		assertEquals(7, count("search_fields"));
		// The source data nests contacts and coordinates inside delegates; these checks show they
		// were stored under their delegate.
		assertEquals(1, db.getAllContactBySId(5).size());
		assertEquals("52.09", db.getCoordByDeleg(2).getLat());
		long stored = Long.parseLong(db.getDBInfo(0).getDate());
		assertTrue(stored - before <= 2);
		Harness.await(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void nextUpdateAsksOnlyForWhatChangedSinceTheLastLessFifteenMinutes() throws Exception {
		Harness.run(new Update(Harness.app()));
		long last = Long.parseLong(db.getDBInfo(0).getDate());
		// gone here, unchanged there: not fetched again
		db.deleteCategory(db.getCategory(1));
		// gone here, changed there ten minutes before the last update: fetched again
		db.deleteCategory(db.getCategory(2));
		// last - 600 lies ten minutes before the last update, inside the fifteen-minute margin
		// (last - 900), so category 2 is asked for again.
		item("categories", "id", 2, last - 600);
		// changed there 20 minutes before: not fetched
		item("news", "id", 1, last - 1200).addProperty("title", "Renamed");
		save();
		Harness.run(new Update(Harness.app()));
		// Category 1 was deleted locally and never changed on the server, so it stays gone.
		assertNull(db.getCategory(1));
		assertEquals("Industrial printers", db.getCategory(2).getName());
		Cursor c = db.getNewses();
		c.moveToLast();
		assertEquals("New desktop series", News.toObject(c).getName());
		c.close();
	}

	@Test
	public void itemsFlaggedRemovedAreDeleted() throws Exception {
		Harness.run(new Update(Harness.app()));
		long now = System.currentTimeMillis() / 1000;
		// Each flagged entry is stamped with the current time so the next update fetches it.
		// Fields are picked by array index because they carry no single id.
		item("news", "id", 1, now).addProperty("removed", "1");
		item("categories", "id", 2, now).addProperty("removed", "1");
		item("delegates", "id", 1, now).addProperty("removed", "1");
		JsonObject beta = item("delegates", "id", 2, now);
		beta.getAsJsonArray("contacts").get(0).getAsJsonObject().addProperty("removed", "1");
		item("groups", "group_id", 12, now).addProperty("removed", "1");
		item("printers", "printer_id", 111, now).addProperty("removed", "1");
		JsonArray fields = json.getAsJsonArray("groupFields");
		JsonObject width = fields.get(2).getAsJsonObject();
		width.addProperty("modDate", String.valueOf(now));
		width.addProperty("removed", "1");
		JsonObject usb = json.getAsJsonArray("printerFields").get(5).getAsJsonObject();
		usb.addProperty("modDate", String.valueOf(now));
		usb.addProperty("removed", "1");
		JsonObject connectivity = json.getAsJsonArray("searchFields").get(1).getAsJsonObject();
		connectivity.addProperty("modDate", String.valueOf(now));
		connectivity.addProperty("removed", "1");
		// This resource is dropped from the list outright rather than flagged, and the update
		// still deletes it: the count falls to one.
		json.getAsJsonArray("resources").remove(1);
		save();
		Harness.run(new Update(Harness.app()));
		assertEquals(1, count("news"));
		assertNull(db.getCategory(2));
		assertEquals(4, count("delegates"));
		// Removing delegate 1 also removes its coordinates and contacts. Flagging delegate 2's
		// first contact leaves it with none.
		assertNull(db.getCoordByDeleg(1));
		assertEquals(0, db.getAllContactBySId(1).size());
		assertEquals(0, db.getAllContactBySId(2).size());
		// Removing group 12 removes its fields too; removing printer 111 leaves one printer in
		// group 11 and no fields for 111.
		assertNull(db.getGroup(12));
		assertEquals(0, db.getGroupFields(12).getCount());
		assertEquals(1, db.getPrinters(11).getCount());
		assertEquals(0, db.getPrinterFields(111).getCount());
		assertEquals(4, db.getGroupFields(11).getCount());
		assertEquals(1, db.getPrinterFields(121).getCount());
		assertEquals(2, db.getSearchFields("1").getCount());
		assertEquals(1, count("resources"));
	}

	@Test
	public void aFailedRequestKeepsTheLastUpdateTimeAndABrokenAnswerEndsOnlyItsJob() throws Exception {
		// With the news list gone from the data, every news request fails, yet the categories
		// still fill. No DB info row is written, so the next update still asks for everything.
		JsonArray news = json.remove("news").getAsJsonArray();
		save();
		// the stand-in fails every news request: the update gives up on them and goes on
		Harness.run(new Update(Harness.app()));
		assertEquals(2, count("categories"));
		assertNull(db.getDBInfo(0));
		json.add("news", news);
		// A title that is an object instead of a string breaks only the news part of this update,
		// which runs from the manager's queue.
		item("news", "id", 1, 1700000000).add("title", new JsonObject());
		save();
		Harness.app().getNetManager().put(new Update(Harness.app()));
		// the job after it still runs
		assertEquals("{\"status\":1}", Harness.run(new SendResource(1, "me@example.com")).getResult());
		assertEquals(0, count("news"));
	}

	@Test
	public void loadStripsTextBeforeTheJsonAndDropsFalse() throws Exception {
		// Echoes the decoded query as the body. The query "404" answers with that status and no
		// body, since -1 means no content.
		HttpServer echo = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			String body = java.net.URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8");
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(body.equals("404") ? 404 : 200, body.equals("404") ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		echo.start();
		String base = "http://127.0.0.1:" + echo.getAddress().getPort() + "/?";
		try {
			// Text before the first bracket or brace is dropped and everything after it is kept,
			// as "[1]{}" shows. No JSON, "[false]" or a 404 each give null.
			assertEquals("{\"status\":1}", load(base + "junk {\"status\":1}"));
			assertEquals("[2]", load(base + "notice: [2]"));
			assertEquals("[1]{}", load(base + "ab[1]{}"));
			assertNull(load(base + "no json"));
			assertNull(load(base + "[false]"));
			assertNull(load(base + "404"));
			// a failed request gives no answer, not the one before it
			final String ok = url(base + "[1]"), missing = url(base + "404");
			assertNull(new NetJob() {
				@Override
				public String execute() {
					load(ok);
					return load(missing);
				}
			}.execute());
		} finally {
			echo.stop(0);
		}
	}

	/**
	 * Encodes only the part after the first "?", keeping the base readable. For example,
	 * "...:p/?[1]" becomes "...:p/?%5B1%5D". With no "?", indexOf gives -1, so the whole address
	 * is encoded.
	 */
	private static String url(String address) throws Exception {
		return address.substring(0, address.indexOf('?') + 1)
				+ java.net.URLEncoder.encode(address.substring(address.indexOf('?') + 1), "UTF-8");
	}

	/**
	 * Inside the anonymous class, load names NetJob's own method and not this static helper,
	 * because the innermost class that has a member of that name wins.
	 */
	private static String load(String address) throws Exception {
		final String url = url(address);
		NetJob job = new NetJob() {
			@Override
			public String execute() {
				return load(url);
			}
		};
		return job.execute();
	}
}
