/*
 * Static helpers through which tests read and tap what a screen shows. click, back and tapRow idle
 * after the action, so its follow-up work has run before the caller checks the screen. row lays
 * out the list's children before returning one; tapRow relies on it to pass the real row view.
 */
package com.welreno.rcc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/** Finds and taps what a user sees on a screen. */
public final class Screens {

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		Harness.idle();
	}

	public static void back(Activity a) {
		// Only the down event is sent, straight to the activity's onKeyDown.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Harness.idle();
	}

	/** The row at that position, laid out as the list shows it. */
	public static View row(AbsListView list, int position) {
		// ListView rows are built by Robolectric's populateItems. Other lists, such as a GridView,
		// are measured and laid out at a fixed 1080 by 4000 so their children exist.
		if (list instanceof ListView) {
			shadowOf((ListView) list).populateItems();
		} else {
			list.measure(0, 0);
			list.layout(0, 0, 1080, 4000);
		}
		// Child indexes count from the first visible row, so the position is shifted by it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void tapRow(AbsListView list, int position) {
		// Passes the laid-out row and the adapter's item id, as a real tap would.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		Harness.idle();
	}

	/** The pager's page whose title reads so. */
	public static View page(ViewPager pager, String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			// A page matches when either title view is shown with exactly this text, so kept but
			// hidden neighbouring pages are skipped.
			for (int id : new int[] { R.id.info_title, R.id.info_title_part }) {
				TextView t = (TextView) p.findViewById(id);
				if (t != null && t.isShown() && title.equals(t.getText().toString())) {
					return p;
				}
			}
		}
		fail("no page " + title);
		// Never reached, because fail throws.
		return null;
	}
}
