/*
 * Checks that each tab screen, once recreated as on a turn of the device, shows the same state it
 * had before. The tests open a row, type a search or tick a filter and then recreate the screen.
 * turn recreates the activity through its controller, lets pending work run, and returns the new
 * instance. polling counts the threads running the partners screen's nested classes, so the test
 * can see that two turns leave exactly one more such thread than before.
 */
package com.welreno.rcc;

import static com.welreno.rcc.Screens.click;
import static com.welreno.rcc.Screens.page;
import static com.welreno.rcc.Screens.row;
import static com.welreno.rcc.Screens.tapRow;
import static com.welreno.rcc.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welreno.rcc.screen.NewsActivity;
import com.welreno.rcc.screen.PartnersActivity;
import com.welreno.rcc.screen.PrintnersActivity;
import com.welreno.rcc.screen.ResourcesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class RestoreTest extends Loaded {

	/** Turns the screen: the activity is made again, handed what it retained. */
	private static <A extends Activity> A turn(ActivityController<A> c) {
		// The controller keeps pointing at the newest instance, so get after recreate returns the
		// rebuilt screen, not the old one.
		c.recreate();
		Harness.idle();
		return c.get();
	}

	/** Live threads running the partners screen's own code. */
	private static long polling() {
		// A thread is counted once when any of its frames belongs to a class whose name starts
		// with PartnersActivity's name plus "$", that is a nested or anonymous class of it.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().startsWith(PartnersActivity.class.getName() + "$"))).count();
	}

	@Test
	public void eachScreenReopensWhereItWas() throws Exception {
		ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
		tapRow((ListView) news.get().findViewById(R.id.list), 1);
		Activity n = turn(news);
		assertTrue(n.findViewById(R.id.groups).isShown());
		assertEquals("New desktop series", text(n.getWindow().getDecorView(), R.id.info_title));

		ActivityController<ResourcesActivity> resources = Robolectric.buildActivity(ResourcesActivity.class).setup();
		tapRow((ListView) resources.get().findViewById(R.id.list), 1);
		Activity r = turn(resources);
		assertTrue(r.findViewById(R.id.resource).isShown());
		assertEquals("Price list", text(r.getWindow().getDecorView(), R.id.res_title));

		// Taken before the partners screen is built, so the final wait measures only threads that
		// screen started.
		long polling = polling();
		ActivityController<PartnersActivity> partners = Robolectric.buildActivity(PartnersActivity.class).setup();
		((EditText) partners.get().findViewById(R.id.search_edit)).setText("m");
		// The typed "m" must survive the turn, and the rebuilt screen must already show its
		// results, the third reading "Gamma Service, Gomel", with the more button visible.
		Activity p = turn(partners);
		assertEquals("m", ((EditText) p.findViewById(R.id.search_edit)).getText().toString());
		assertEquals("Gamma Service, Gomel", text(p.getWindow().getDecorView(), R.id.search_res_3));
		assertTrue(p.findViewById(R.id.search_more).isShown());
		// Tapping the first result and then its balloon opens that partner's info page, which must
		// still be open after a second turn.
		click(p, R.id.search_res_1);
		p.findViewById(R.id.balloon_inner_layout).performClick();
		p = turn(partners);
		assertTrue(p.findViewById(R.id.groups).isShown());
		assertEquals("Alder Systems", text(p.getWindow().getDecorView(), R.id.info_title));
		// the screen turned twice, and one thread still watches for partner changes
		Harness.await(() -> polling() == polling + 1);
	}

	@Test
	public void printersReopenAtTheirPagerFilterAndSearch() {
		ActivityController<PrintnersActivity> c = Robolectric.buildActivity(PrintnersActivity.class).setup();
		ListView categories = (ListView) c.get().findViewById(R.id.list);
		// The category row's item is tapped to expand it, and idling lets its grid fill before the
		// second cell is tapped, opening the pager at item 1.
		row(categories, 1).findViewById(R.id.item).performClick();
		Harness.idle();
		tapRow((GridView) row(categories, 1).findViewById(R.id.sub_list), 1);
		PrintnersActivity a = turn(c);
		ViewPager groups = (ViewPager) a.findViewById(R.id.groups);
		assertTrue(groups.isShown());
		assertEquals(1, groups.getCurrentItem());
		// page fails the test when no shown page bears this title, so it serves as the assertion
		// here.
		page(groups, "Industrial printers: MX series");

		click(a, R.id.search);
		((EditText) a.findViewById(R.id.search_edit)).setText("lt");
		a = turn(c);
		// The search "lt" typed before the turn must still give one result afterwards.
		assertEquals(1, ((ListView) a.findViewById(R.id.list_search)).getAdapter().getCount());
		click(a, R.id.filter);
		row((ListView) a.findViewById(R.id.filter_categories), 1).findViewById(R.id.item).performClick();
		a = turn(c);
		ListView cats = (ListView) a.findViewById(R.id.filter_categories);
		assertTrue(cats.isShown());
		// An unticked category keeps its check view laid out but INVISIBLE, so the ticked second
		// row and the unticked first row differ only in visibility.
		assertEquals(android.view.View.VISIBLE, row(cats, 1).findViewById(R.id.check).getVisibility());
		assertEquals(android.view.View.INVISIBLE, row(cats, 0).findViewById(R.id.check).getVisibility());
	}
}
