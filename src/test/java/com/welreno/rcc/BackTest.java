/*
 * Checks the order of back presses on the resources screen: first it closes what the tapped row
 * opened, then it asks to exit, and only a yes finishes the activity and pauses network jobs.
 */
package com.welreno.rcc;

import static com.welreno.rcc.Screens.back;
import static com.welreno.rcc.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.welreno.rcc.net.NetManager;
import com.welreno.rcc.screen.ResourcesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BackTest extends Loaded {

	@Test
	public void backUnwindsTheScreenThenAsksToExit() throws Exception {
		ResourcesActivity a = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
		// Row 1 opens something that hides the list; the first back brings the list back without a
		// dialog.
		tapRow((ListView) a.findViewById(R.id.list), 1);
		back(a);
		assertTrue(a.findViewById(R.id.list).isShown());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		back(a);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit the application?", shadowOf(ask).getMessage().toString());
		// No keeps the activity running; the next back asks again.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.idle();
		assertFalse(a.isFinishing());
		back(a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.idle();
		assertTrue(a.isFinishing());
		// isPaused is private in NetManager, so it is read by reflection.
		java.lang.reflect.Field paused = NetManager.class.getDeclaredField("isPaused");
		paused.setAccessible(true);
		assertTrue(paused.getBoolean(app.getNetManager()));
	}
}
