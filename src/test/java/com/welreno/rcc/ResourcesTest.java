/*
 * Checks the resources screen: a stored resource joins the list, tapping a row opens its detail,
 * and sending it by e-mail answers with a dialog for a bad address, a success or a failure. Each
 * send goes through the send helper. The helper clears old dialogs, types the address, taps send,
 * and then waits until the newest dialog, read by message, carries the expected text.
 */
package com.welreno.rcc;

import static com.welreno.rcc.Screens.click;
import static com.welreno.rcc.Screens.tapRow;
import static com.welreno.rcc.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.welreno.rcc.model.Resource;
import com.welreno.rcc.screen.ResourcesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ResourcesTest extends Loaded {

	/**
	 * Returns null when no alert dialog has been shown yet, so the wait in send can poll it before
	 * any answer exists.
	 */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static void send(ResourcesActivity a, String mail, String answer) throws InterruptedException {
		// Clearing first stops the previous send's dialog from meeting the wait, since two sends
		// in a row expect the same message.
		ShadowAlertDialog.reset();
		((EditText) a.findViewById(R.id.res_mail)).setText(mail);
		click(a, R.id.res_send);
		Harness.await(() -> answer.equals(message()));
	}

	@Test
	public void aResourceIsSentToAValidAddressOnly() throws Exception {
		// An extra resource with id 9 is stored before the screen opens, which is why the list is
		// expected to hold three rows.
		Resource missing = new Resource();
		missing.setId(9);
		missing.setName("Withdrawn leaflet");
		db.replaceResource(missing);
		ResourcesActivity a = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		tapRow(list, 0);
		assertTrue(a.findViewById(R.id.resource).isShown());
		assertEquals("Printer catalogue", text(a.getWindow().getDecorView(), R.id.res_title));
		// Both an empty address and one with no dot after the at sign get the same refusal; only
		// the full address gets the success message.
		send(a, "", "Please enter a valid e-mail address");
		send(a, "me@example", "Please enter a valid e-mail address");
		send(a, "me@example.com", "The resource has been sent");
		// Back returns to the list, so another row can be tapped on the same screen.
		click(a, R.id.back);
		tapRow(list, 2);
		send(a, "me@example.com", "The resource could not be sent");
		// an answer that is not a response is shown as a failure too
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 3);
			ex.getResponseBody().write("[0]".getBytes(StandardCharsets.UTF_8));
			ex.close();
		});
		odd.start();
		// Points the proxy port property at this server, so requests made through the loopback
		// proxy reach the handler above.
		System.setProperty("http.proxyPort", String.valueOf(odd.getAddress().getPort()));
		try {
			send(a, "me@example.com", "The resource could not be sent");
		} finally {
			// Stops the server at once in finally, even when the wait fails.
			odd.stop(0);
		}
	}
}
