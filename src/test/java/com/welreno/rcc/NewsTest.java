/*
 * Checks the news screen on the server's data and on an item written straight into the database:
 * list order, dates, the details page, its link and the back key.
 */
package com.welreno.rcc;

import static com.welreno.rcc.Screens.back;
import static com.welreno.rcc.Screens.click;
import static com.welreno.rcc.Screens.row;
import static com.welreno.rcc.Screens.tapRow;
import static com.welreno.rcc.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welreno.rcc.model.News;
import com.welreno.rcc.screen.NewsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsTest extends Loaded {

	private static String day(long seconds) {
		// Epoch seconds times 1000 give Date's milliseconds, formatted in the JVM's default time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	@Test
	public void newsListNewestFirstAndOpensDetailsWithALink() {
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		View screen = a.getWindow().getDecorView();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Service days", text(row(list, 0), R.id.tag));
		assertEquals(day(1710000000), text(row(list, 0), R.id.sub));
		assertEquals("New desktop series", text(row(list, 1), R.id.tag));
		// Tapping a row hides the list behind the details, whose title becomes the item's date.
		tapRow(list, 0);
		assertTrue(a.findViewById(R.id.groups).isShown());
		assertEquals(day(1710000000), text(screen, R.id.title));
		assertEquals("Service days", text(screen, R.id.info_title));
		assertEquals("Free printer check-ups all week.", text(screen, R.id.info_descr));
		assertEquals("Details", text(screen, R.id.info_click));
		click(a, R.id.info_click);
		// The link opens through an ACTION_VIEW intent, read from the shadow without starting
		// anything.
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://news.example.com/2", browse.getDataString());
		back(a);
		assertTrue(list.isShown());
		assertEquals("News", text(screen, R.id.title));
	}

	@Test
	public void aDateWithDashesIsShownAsItCame() {
		News n = new News();
		n.setId(3);
		n.setName("Dated");
		// A date text with dashes, not epoch seconds, is stored as given.
		n.setDate("2030-01-02");
		n.setRem("0");
		db.replaceNews(n);
		NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		// The inserted item comes first in the list.
		assertEquals("2030-01-02", text(row(list, 0), R.id.sub));
		tapRow(list, 0);
		// For this item the details keep the "News" title instead of showing a date.
		assertEquals("News", text(a.getWindow().getDecorView(), R.id.title));
		assertEquals("Dated", text(a.getWindow().getDecorView(), R.id.info_title));
	}
}
