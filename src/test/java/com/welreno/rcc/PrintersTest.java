/*
 * Checks the printer catalogue on the server's data: categories expand into group grids, a group
 * opens a pager of group pages, the part-number switch lists a group's printers and opens a
 * printer pager, order buttons mail the order address, and search and the filter each lead to
 * their own lists and pagers, with back unwinding one step at a time.
 */
package com.welreno.rcc;

import static com.welreno.rcc.Screens.back;
import static com.welreno.rcc.Screens.click;
import static com.welreno.rcc.Screens.page;
import static com.welreno.rcc.Screens.row;
import static com.welreno.rcc.Screens.tapRow;
import static com.welreno.rcc.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welreno.rcc.screen.PrintnersActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PrintersTest extends Loaded {
	private PrintnersActivity a;

	@Before
	public void open() {
		// JUnit runs Loaded's @Before first, so the screen opens on data already fetched.
		a = Robolectric.buildActivity(PrintnersActivity.class).setup().get();
		Harness.idle();
	}

	private ViewPager pager(int id) {
		return (ViewPager) a.findViewById(id);
	}

	private ListView list(int id) {
		return (ListView) a.findViewById(id);
	}

	/** Expands the category and taps its group in the grid. */
	private void openGroup(int category, int group) {
		ListView categories = list(R.id.list);
		// Clicking the row's item view expands it; idling lets the grid fill before it is tapped.
		row(categories, category).findViewById(R.id.item).performClick();
		Harness.idle();
		tapRow((GridView) row(categories, category).findViewById(R.id.sub_list), group);
	}

	@Test
	public void catalogueShowsCategoriesTheirGroupsAndAGroupPager() {
		ListView categories = list(R.id.list);
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals("Desktop printers", text(row(categories, 0), R.id.tag));
		assertEquals("Industrial printers", text(row(categories, 1), R.id.tag));
		row(categories, 0).findViewById(R.id.item).performClick();
		Harness.idle();
		GridView grid = (GridView) row(categories, 0).findViewById(R.id.sub_list);
		assertTrue(grid.isShown());
		assertEquals("LT series", text(row(grid, 1), R.id.g_tag));
		// a row view reused for another open row shows that row's groups and lets the other's go
		row(categories, 1).findViewById(R.id.item).performClick();
		Harness.idle();
		// getView with no view to reuse builds a fresh row 0, whose grid holds its own cursor.
		View open = categories.getAdapter().getView(0, null, categories);
		Cursor before = ((CursorAdapter) ((GridView) open.findViewById(R.id.sub_list)).getAdapter()).getCursor();
		View reused = categories.getAdapter().getView(1, open, categories);
		assertEquals("HX series", text(row((GridView) reused.findViewById(R.id.sub_list), 0), R.id.g_tag));
		// Reusing that view for row 1 swapped in row 1's groups and closed row 0's cursor.
		assertTrue(before.isClosed());
		// grid is the row-0 grid read earlier; its first group opens the group pager.
		tapRow(grid, 0);

		ViewPager groups = pager(R.id.groups);
		assertTrue(groups.isShown());
		assertEquals(0, groups.getCurrentItem());
		assertEquals(2, groups.getAdapter().getCount());
		View dt = page(groups, "Desktop printers: DT series");
		assertEquals("Desktop thermal printers.", text(dt, R.id.info_descr));
		LinearLayout fields = (LinearLayout) dt.findViewById(R.id.fields);
		assertEquals(3, fields.getChildCount());
		assertEquals("Resolution (dpi)", text(fields.getChildAt(0), R.id.field));
		// A group field lists its values joined by a comma and a space.
		assertEquals("203, 300", text(fields.getChildAt(0), R.id.values));
		assertEquals("Connectivity", text(fields.getChildAt(1), R.id.field));
		assertEquals("USB, Ethernet", text(fields.getChildAt(1), R.id.values));
		// The first page hides prev and the last hides next with INVISIBLE, which keeps their
		// space in the layout.
		assertEquals(View.INVISIBLE, dt.findViewById(R.id.prev).getVisibility());
		assertEquals(View.VISIBLE, dt.findViewById(R.id.next).getVisibility());
		dt.findViewById(R.id.next).performClick();
		Harness.idle();
		assertEquals(1, groups.getCurrentItem());
		View lt = page(groups, "Desktop printers: LT series");
		assertEquals(View.VISIBLE, lt.findViewById(R.id.prev).getVisibility());
		assertEquals(View.INVISIBLE, lt.findViewById(R.id.next).getVisibility());
		lt.findViewById(R.id.prev).performClick();
		Harness.idle();
		assertEquals(0, groups.getCurrentItem());
	}

	@Test
	public void partNumberSwitchListsTheGroupsPrintersAndBackUnwinds() {
		// Category 1's second group is MX series.
		openGroup(1, 1);
		// part_n turns the group page into a list of its printers.
		click(a, R.id.part_n);
		ViewPager groups = pager(R.id.groups);
		View mx = page(groups, "Industrial printers: MX series");
		ListView printers = (ListView) mx.findViewById(R.id.info_list);
		assertEquals("MX-203", text(row(printers, 0), R.id.tag));
		tapRow(printers, 0);
		ViewPager pager = pager(R.id.printers);
		assertTrue(pager.isShown());
		View page = page(pager, "MX series: MX-203");
		assertEquals("203 dpi.", text(page, R.id.info_descr));
		LinearLayout fields = (LinearLayout) page.findViewById(R.id.fields);
		assertEquals("Resolution (dpi)", text(fields.getChildAt(0), R.id.field));
		assertEquals("203", text(fields.getChildAt(0), R.id.values));
		// The first back returns to the group pager at the same page, the second to the
		// categories.
		back(a);
		assertTrue(groups.isShown());
		assertEquals(1, groups.getCurrentItem());
		back(a);
		assertTrue(list(R.id.list).isShown());
	}

	@Test
	public void orderButtonsMailTheOrderAddress() {
		openGroup(0, 0);
		// The group page's order button sends the page title as the mail text.
		page(pager(R.id.groups), "Desktop printers: DT series").findViewById(R.id.info_send_report).performClick();
		assertOrder("Desktop printers: DT series");
		click(a, R.id.part_n);
		tapRow((ListView) page(pager(R.id.groups), "Desktop printers: DT series").findViewById(R.id.info_list), 1);
		// A printer page's button sends its own title instead.
		page(pager(R.id.printers), "DT series: DT-300E").findViewById(R.id.send_report).performClick();
		assertOrder("DT series: DT-300E");
	}

	private void assertOrder(String text) {
		// The mail goes through a chooser, with the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "orders@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Order request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void searchListsPrintersByPrefixAndOpensAPager() {
		// Opening LT series first lets the final back check show that the group pager kept its
		// page.
		openGroup(0, 1);
		click(a, R.id.search);
		EditText edit = (EditText) a.findViewById(R.id.search_edit);
		ListView results = list(R.id.list_search);
		assertTrue(results.isShown());
		// "Dt" finds the DT printers, so matching ignores case.
		edit.setText("Dt");
		Harness.idle();
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("DT-300E", text(row(results, 1), R.id.tag));
		click(a, R.id.search_cl);
		assertEquals("", edit.getText().toString());
		edit.setText("hx");
		Harness.idle();
		// Row 1 of the hx results opens a pager already at page 1, HX-600.
		tapRow(results, 1);
		ViewPager found = pager(R.id.search_printers);
		assertTrue(found.isShown());
		assertEquals(1, found.getCurrentItem());
		page(found, "HX series: HX-600");
		back(a);
		assertTrue(results.isShown());
		// Back steps: from the pager to the results, then clears the search text, then leaves
		// search for the group pager.
		back(a);
		assertEquals("", edit.getText().toString());
		back(a);
		assertTrue(pager(R.id.groups).isShown());
		assertEquals(1, pager(R.id.groups).getCurrentItem());
	}

	@Test
	public void filterWalksCategoriesParametersResultsAndPagers() {
		click(a, R.id.search);
		click(a, R.id.filter);
		ListView cats = list(R.id.filter_categories);
		assertTrue(cats.isShown());
		// Both categories are ticked; a ticked row shows its check mark.
		row(cats, 0).findViewById(R.id.item).performClick();
		row(cats, 1).findViewById(R.id.item).performClick();
		assertEquals(View.VISIBLE, row(cats, 1).findViewById(R.id.check).getVisibility());
		// next moves from categories to parameters.
		click(a, R.id.next);
		// only Resolution is shared by both categories, and only its values that both have
		LinearLayout params = (LinearLayout) a.findViewById(R.id.filter_fields);
		assertEquals(1, params.getChildCount());
		assertEquals("Resolution (dpi)", text(params.getChildAt(0), R.id.field));
		LinearLayout values = (LinearLayout) params.getChildAt(0).findViewById(R.id.values);
		assertEquals(2, values.getChildCount());
		assertEquals("300", ((CheckedTextView) values.getChildAt(1)).getText().toString());
		// Ticking "300" marks it checked; next then lists the matches.
		values.getChildAt(1).performClick();
		assertTrue(((CheckedTextView) values.getChildAt(1)).isChecked());
		click(a, R.id.next);

		ListView results = list(R.id.filter_results);
		// Results mix group rows and printer rows, in the order listed below.
		assertEquals(4, results.getAdapter().getCount());
		String[] names = { "DT series", "DT-300E", "HX series", "HX-300" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(row(results, i), R.id.tag));
		}
		tapRow(results, 2);
		ViewPager found = pager(R.id.filter_groups);
		// The pager holds every result and opens at the tapped row's index, 2.
		assertEquals(2, found.getCurrentItem());
		page(found, "Industrial printers: HX series");
		// part_switch shows only on group pages, so it hides on page 3, a printer.
		assertTrue(a.findViewById(R.id.part_switch).isShown());
		found.setCurrentItem(3);
		Harness.idle();
		page(found, "HX series: HX-300");
		assertFalse(a.findViewById(R.id.part_switch).isShown());
		found.setCurrentItem(2);
		Harness.idle();
		// The switch on HX series lists its printers; row 1 opens a printer pager at page 1,
		// HX-600.
		click(a, R.id.part_n);
		tapRow((ListView) page(found, "Industrial printers: HX series").findViewById(R.id.info_list), 1);
		ViewPager printers = pager(R.id.filter_groups_printers);
		assertEquals(1, printers.getCurrentItem());
		page(printers, "HX series: HX-600");

		// Each back undoes one step, and the parameter page keeps "300" ticked.
		back(a);
		assertTrue(found.isShown());
		back(a);
		assertTrue(results.isShown());
		back(a);
		assertTrue(params.isShown());
		assertTrue(isChecked(params, 1));
		back(a);
		assertTrue(cats.isShown());
		back(a);
		assertTrue(list(R.id.list_search).isShown());
	}

	/**
	 * Reads whether the value at that index of the first parameter row is ticked.
	 */
	private static boolean isChecked(LinearLayout params, int value) {
		LinearLayout values = (LinearLayout) params.getChildAt(0).findViewById(R.id.values);
		return ((CheckedTextView) values.getChildAt(value)).isChecked();
	}
}
