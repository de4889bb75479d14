/*
 * Checks the partners map: its centre and zoom from the last known location or a fallback, live
 * fixes, the partner markers, the search box's quick results and type filter, the full list, and
 * the details opened from a balloon with its mail, call and link actions.
 */
package com.welreno.rcc;

import static com.welreno.rcc.Screens.back;
import static com.welreno.rcc.Screens.click;
import static com.welreno.rcc.Screens.row;
import static com.welreno.rcc.Screens.tapRow;
import static com.welreno.rcc.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.welreno.rcc.screen.PartnersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PartnersTest extends Loaded {

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	private LocationManager locations() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private PartnersActivity open() {
		PartnersActivity a = Robolectric.buildActivity(PartnersActivity.class).setup().get();
		// Idling runs work the screen posted while opening, so the map and overlay are ready.
		Harness.idle();
		return a;
	}

	private static void assertAt(GeoPoint p, double lat, double lng) {
		// Degrees become E6 micro-degrees by truncation, as 53.5 becomes 53500000.
		assertEquals((int) (lat * 1E6), p.getLatitudeE6());
		assertEquals((int) (lng * 1E6), p.getLongitudeE6());
	}

	private static PartnersActivity.DelegatesOverlay overlay(MapView map) {
		// Index 1 of the map's overlays is the partners overlay in these tests.
		return (PartnersActivity.DelegatesOverlay) map.getOverlays().get(1);
	}

	@Test
	public void mapCentresOnTheLastKnownLocationAndMarksEachPartner() {
		// The last known fix is set before the screen opens so the first centring uses it.
		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(53.5, 27.25));
		PartnersActivity a = open();
		MapView map = (MapView) a.findViewById(R.id.map);
		assertAt(map.getMapCenter(), 53.5, 27.25);
		assertEquals(17, map.getZoomLevel());
		click(a, R.id.zoom_in);
		assertEquals(18, map.getZoomLevel());
		click(a, R.id.zoom_out);
		click(a, R.id.zoom_out);
		// One zoom in and two zoom outs take 17 to 18 and then to 16.
		assertEquals(16, map.getZoomLevel());
		PartnersActivity.DelegatesOverlay partners = overlay(map);
		assertEquals(5, partners.size());
		assertEquals("Alder Systems", partners.getItem(0).getTitle());
		assertAt(partners.getItem(0).getPoint(), 0, 0);
		assertEquals("Alpha Print", partners.getItem(1).getTitle());
		assertAt(partners.getItem(1).getPoint(), 53.9, 27.56);
		// no live fix yet
		click(a, R.id.my_loc);
		assertEquals("Your location is unknown", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutALocationTheMapUsesTheFallbackUntilTheFirstFix() {
		PartnersActivity a = open();
		MapView map = (MapView) a.findViewById(R.id.map);
		// With no fix the centre is these exact E6 values, compared directly rather than through
		// assertAt.
		assertEquals(53900001, map.getMapCenter().getLatitudeE6());
		assertEquals(27559999, map.getMapCenter().getLongitudeE6());
		assertEquals(12, map.getZoomLevel());
		// The first live fix centres the map and zooms to 17.
		shadowOf(locations()).simulateLocation(fix(52.5, 23.75));
		Harness.idle();
		assertAt(map.getMapCenter(), 52.5, 23.75);
		assertEquals(17, map.getZoomLevel());
		shadowOf(locations()).simulateLocation(fix(51.5, 22.75));
		Harness.idle();
		// A later fix leaves the map where it is; only my_loc moves it to the latest fix.
		assertAt(map.getMapCenter(), 52.5, 23.75);
		click(a, R.id.my_loc);
		assertAt(map.getMapCenter(), 51.5, 22.75);
	}

	@Test
	public void searchShowsThreeQuickResultsMoreAndTheTypeFilter() {
		PartnersActivity a = open();
		MapView map = (MapView) a.findViewById(R.id.map);
		EditText edit = (EditText) a.findViewById(R.id.search_edit);
		// The single letter "m" already gives three quick results in list order, and search_more
		// shows that there are more matches.
		edit.setText("m");
		Harness.idle();
		assertEquals("Alder Systems, Minsk", text(a.getWindow().getDecorView(), R.id.search_res_1));
		assertEquals("Alpha Print, Minsk", text(a.getWindow().getDecorView(), R.id.search_res_2));
		assertEquals("Gamma Service, Gomel", text(a.getWindow().getDecorView(), R.id.search_res_3));
		assertTrue(a.findViewById(R.id.search_more).isShown());
		// Tapping a quick result opens that partner's balloon and centres the map on it.
		click(a, R.id.search_res_2);
		assertEquals("Alpha Print", text(map, R.id.balloon_item_title));
		assertEquals("Minsk. Lenina 1", text(map, R.id.balloon_item_snippet));
		assertTrue(map.findViewById(R.id.balloon_inner_layout).isShown());
		assertAt(map.getMapCenter(), 53.9, 27.56);
		edit.setText("lab");
		Harness.idle();
		assertFalse(a.findViewById(R.id.search_res_2).isShown());
		// With one match left, Enter opens its balloon.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Harness.idle();
		assertEquals("Label House", text(map, R.id.balloon_item_title));
		edit.setText("mi");
		Harness.idle();
		// "mi" matches four partners; search_more lists them all in the list view.
		click(a, R.id.search_more);
		assertTrue(a.findViewById(R.id.list).isShown());
		assertEquals(4, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
		back(a);

		click(a, R.id.search);
		assertTrue(a.findViewById(R.id.filter_popup).isShown());
		// Unchecking one type clears the "all" box and leaves three markers; unchecking
		// distributors as well leaves Gamma Service alone.
		click(a, R.id.check_resellers);
		assertFalse(((android.widget.CheckBox) a.findViewById(R.id.check_all)).isChecked());
		assertEquals(3, overlay(map).size());
		click(a, R.id.check_distributors);
		assertEquals("Gamma Service", overlay(map).getItem(0).getTitle());
		assertEquals(1, overlay(map).size());
		// Checking "all" again re-checks every type and brings back all five markers.
		click(a, R.id.check_all);
		assertTrue(((android.widget.CheckBox) a.findViewById(R.id.check_resellers)).isChecked());
		assertEquals(5, overlay(map).size());
		// With service centres unchecked and the popup closed by its shadow, "m" now gives Label
		// House third and no more link, so the quick results follow the type filter.
		click(a, R.id.check_service_centres);
		click(a, R.id.filter_shadow);
		assertFalse(a.findViewById(R.id.filter_popup).isShown());
		edit.setText("m");
		Harness.idle();
		assertEquals("Label House, Minsk", text(a.getWindow().getDecorView(), R.id.search_res_3));
		assertFalse(a.findViewById(R.id.search_more).isShown());
	}

	@Test
	public void listOpensABalloonWhoseTapShowsTheDetails() {
		PartnersActivity a = open();
		MapView map = (MapView) a.findViewById(R.id.map);
		// the list shows every partner, whatever was typed before
		((EditText) a.findViewById(R.id.search_edit)).setText("lab");
		Harness.idle();
		click(a, R.id.show_list);
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Alpha Print", text(row(list, 1), R.id.tag));
		// The list joins city and street with a comma, unlike the balloon snippet in the search
		// test.
		assertEquals("Minsk, Lenina 1", text(row(list, 1), R.id.sub));
		tapRow(list, 1);
		assertTrue(map.isShown());
		assertEquals("Alpha Print", text(map, R.id.balloon_item_title));
		// A tap on the balloon body opens the partner's details.
		map.findViewById(R.id.balloon_inner_layout).performClick();
		Harness.idle();
		assertTrue(a.findViewById(R.id.groups).isShown());
		assertEquals("Reseller", text(a.getWindow().getDecorView(), R.id.title));
		assertEquals("Alpha Print", text(a.getWindow().getDecorView(), R.id.info_title));
		assertEquals("220030, Minsk, Lenina 1", text(a.getWindow().getDecorView(), R.id.info_descr));
		assertEquals("alpha@example.com", text(a.getWindow().getDecorView(), R.id.info_mail));

		click(a, R.id.info_mail);
		// The mail intent sits inside a chooser, under EXTRA_INTENT.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "alpha@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		click(a, R.id.info_phone);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The call starts only after the confirmation dialog's positive button.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Harness.idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+375170000001", call.getDataString());
		click(a, R.id.info_link);
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://alpha.example.com", link.getDataString());
		back(a);
		assertTrue(map.isShown());
		assertFalse(a.findViewById(R.id.groups).isShown());
		assertEquals(View.GONE, map.findViewById(R.id.balloon_inner_layout).getVisibility());
	}
}
