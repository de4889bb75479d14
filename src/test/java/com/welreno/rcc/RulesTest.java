/*
 * Checks the database queries behind partner search, printer search and the parameter filter, and
 * the selection rules of FilterParams, using the inherited db. names drains one column of a cursor
 * into an array and closes it. partners turns findDelegates results into their names. param
 * gathers one filter parameter's values from the rows of getFilterParams and ticks the given
 * values, so the filter tests can build the map that getFilterGroups and getFilterPrinters read.
 */
package com.welreno.rcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.welreno.rcc.model.Delegate;
import com.welreno.rcc.model.FilterParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** The rules the catalogue, filter and partner search rest on. */
public class RulesTest extends Loaded {

	/**
	 * Reads from the cursor's current position to its end, so a fresh cursor yields every row; the
	 * cursor is closed and must not be used again.
	 */
	private static String[] names(Cursor c, int column) {
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			out.add(c.getString(column));
		}
		c.close();
		return out.toArray(new String[0]);
	}

	/**
	 * The three flags choose which partner types take part; with all three false nothing matches.
	 */
	private String[] partners(String text, boolean resellers, boolean distributors, boolean services) {
		List<String> out = new ArrayList<String>();
		for (Delegate d : db.findDelegates(text, resellers, distributors, services)) {
			out.add(d.getName());
		}
		return out.toArray(new String[0]);
	}

	@Test
	public void partnersMatchANamePrefixCityOrAddressOfTheTickedTypes() {
		// "LAB" finding "Label House" while "abel" finds nothing shows that names match from their
		// start only, in any case.
		assertArrayEquals(new String[] { "Label House" }, partners("LAB", true, true, true));
		assertArrayEquals(new String[] { "Gamma Service" }, partners("gom", true, true, true));
		assertArrayEquals(new String[] { "Label House" }, partners("Nem", true, true, true));
		assertArrayEquals(new String[0], partners("abel", true, true, true));
		// The expected arrays are in name order, and assertArrayEquals also checks order, so the
		// results must come back sorted by name.
		assertArrayEquals(new String[] { "Alder Systems", "Alpha Print" }, partners("min", true, false, false));
		assertArrayEquals(new String[] { "Beta Labels", "Gamma Service", "Label House" }, partners("", false, true, true));
		assertArrayEquals(new String[0], partners("", false, false, false));
	}

	@Test
	public void printerSearchMatchesANamePrefixInAnyCase() {
		// Column 2 holds the printer name; "300" occurs inside names but starts none, so it finds
		// nothing, while an empty text matches all six printers.
		assertArrayEquals(new String[] { "HX-300", "HX-600" }, names(db.searchPrinters("hX-"), 2));
		assertArrayEquals(new String[0], names(db.searchPrinters("300"), 2));
		assertEquals(6, db.searchPrinters("").getCount());
	}

	/**
	 * getFilterParams gives one row per value, so rows with the same name are folded into the
	 * first one through setValue. The name must be present among the rows, or fp stays null before
	 * the ticking loop.
	 */
	private FilterParams param(List<Integer> cats, String name, String... selected) {
		Cursor c = db.getFilterParams(cats);
		FilterParams fp = null;
		while (c.moveToNext()) {
			FilterParams row = FilterParams.toObject(c);
			if (row.getName().equals(name)) {
				if (fp == null) {
					fp = row;
				} else {
					fp.setValue(row.getValue());
				}
			}
		}
		c.close();
		for (String v : selected) {
			fp.setSelected(v);
		}
		return fp;
	}

	@Test
	public void filterParametersAreThoseEveryTickedCategoryShares() {
		// An empty category list gives null rather than an empty cursor. The TreeSet sorts the
		// names, so row order does not matter: category 1 alone has two parameters, and adding
		// category 2 keeps only the shared Resolution.
		assertNull(db.getFilterParams(Collections.<Integer>emptyList()));
		assertEquals("[Connectivity, Resolution]", new TreeSet<String>(Arrays.asList(names(db.getFilterParams(Arrays.asList(1)), 0))).toString());
		assertEquals("[Resolution]", new TreeSet<String>(Arrays.asList(names(db.getFilterParams(Arrays.asList(1, 2)), 0))).toString());
		assertEquals("[203, 300]", param(Arrays.asList(1, 2), "Resolution").getValues().toString());
	}

	@Test
	public void filterResultsMatchEveryTickedParameterAndAnyTickedValue() {
		List<Integer> both = Arrays.asList(1, 2);
		Map<String, FilterParams> pms = new LinkedHashMap<String, FilterParams>();
		// With no parameters in the map there is no filter, and getFilterGroups returns null.
		assertNull(db.getFilterGroups(both, pms));
		pms.put("r", param(both, "Resolution", "300", "600"));
		// Ticking 300 and 600 matches any group having either value, so DT and HX series pass, and
		// group 21 gives its two printers with those resolutions.
		assertArrayEquals(new String[] { "DT series", "HX series" }, names(db.getFilterGroups(both, pms), 2));
		assertArrayEquals(new String[] { "HX-300", "HX-600" }, names(db.getFilterPrinters(21, pms), 2));
		List<Integer> desktop = Arrays.asList(1);
		pms.put("r", param(desktop, "Resolution", "203"));
		pms.put("c", param(desktop, "Connectivity", "Ethernet"));
		// Two parameters must both match: Resolution 203 together with Ethernet leaves DT series
		// as a group, but no printer of group 11 has both.
		assertArrayEquals(new String[] { "DT series" }, names(db.getFilterGroups(desktop, pms), 2));
		assertArrayEquals(new String[0], names(db.getFilterPrinters(11, pms), 2));
		// a parameter with nothing ticked does not narrow the results
		pms.put("c", param(desktop, "Connectivity"));
		// With Connectivity left unticked only Resolution 203 applies, which brings in LT series
		// and printer DT-203U.
		assertArrayEquals(new String[] { "DT series", "LT series" }, names(db.getFilterGroups(desktop, pms), 2));
		assertArrayEquals(new String[] { "DT-203U" }, names(db.getFilterPrinters(11, pms), 2));
	}

	@Test
	public void aListParameterTogglesEachValueACheckBoxKeepsOne() {
		// A TYPE_LIST parameter toggles each value on its own: a then b gives [a, b], and a again
		// removes a. A TYPE_CHECK_BOX parameter keeps at most one value: b replaces a, and b again
		// clears it.
		FilterParams list = new FilterParams();
		list.setTypeId(FilterParams.TYPE_LIST);
		list.setSelected("a");
		list.setSelected("b");
		assertEquals("[a, b]", list.getSelected().toString());
		list.setSelected("a");
		assertEquals("[b]", list.getSelected().toString());
		FilterParams box = new FilterParams();
		box.setTypeId(FilterParams.TYPE_CHECK_BOX);
		box.setSelected("a");
		box.setSelected("b");
		assertEquals("[b]", box.getSelected().toString());
		box.setSelected("b");
		assertTrue(box.getSelected().isEmpty());
	}
}
