/*
 * Shows partner locations (resellers, distributors, service centres) from the local database as
 * markers on a map. A list view, a detail panel and a filter popup take turns in the same layout.
 * Every query goes through search(), which rebuilds the marker overlay from the current pattern
 * and the three type checkboxes; the list adapter shares that overlay's item list, so both views
 * show the same results. State that must survive a configuration change lives in a RestorePartners
 * object, returned from onRetainNonConfigurationInstance and picked up again in onCreate. A
 * content observer flags database changes and a background thread polls that flag every two
 * seconds to re-run the search, while location updates from one chosen provider centre the map on
 * the first fix.
 */
package com.welreno.rcc.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.welreno.rcc.L;
import com.welreno.rcc.R;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.ZebraDbAdapter;
import com.welreno.rcc.model.Contact;
import com.welreno.rcc.model.Coordinate;
import com.welreno.rcc.model.Delegate;
import com.welreno.rcc.net.JobActivity;
import com.welreno.rcc.ui.BalloonItemizedOverlay;
import com.welreno.rcc.ui.PartnersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own location listener, as the click listener for the buttons and checkboxes, and as
 * the text watcher for the search field.
 */
public class PartnersActivity extends JobActivity implements LocationListener, View.OnClickListener, TextWatcher {
    private MapView map;
    private ListView list;
    private MapController controller;
    private MyLocationOverlay myLocOverlay;
    private DelegatesOverlay delegatesOverlay;
    private ZebraDbAdapter db;
    private LocationManager manager;
    private Location loc;
    /**
     * Marker and image resources indexed by delegate type: types 1 to 3 select entries 1 to 3, and
     * any other type falls back to entry 0, the generic place icon.
     */
    private int[] icon = {android.R.drawable.ic_menu_myplaces, R.drawable.diller_icon,
            R.drawable.distributor, R.drawable.service_icon};
    /**
     * Title strings for types 1 to 3, read at type minus one, so type 2 picks entry 1; type 0 has
     * no entry here and gets no title.
     */
    private int[] titleInfo = {R.string.reseller, R.string.distributor, R.string.service_center};
    private TextView title;
    private ImageView info_img;
    private TextView info_title, info_full;
    private ScrollView info;
    private Button info_mail, info_phone, info_link;
    private Button back, cancel;
    private ImageButton show_list, filter, my_lock, zoom_in, zoom_out;
    private LinearLayout filter_popup;
    private FrameLayout filter_shadow, map_frame;
    private CheckBox check_all, check_resellers, check_distributors, check_service_centres;
    private EditText sr_edit;
    private Button sr_ic, sr_cl, sr_1, sr_2, sr_3, sr_more;
    /**
     * Set at the start of onCreate, before any listener is attached, so the handlers can read it
     * without a null check.
     */
    private RestorePartners rp = null;
    /**
     * Written by onDestroy on the main thread and read by the polling thread, which exits once it
     * sees true.
     */
    private volatile boolean destroyed = false;


    /**
     * Screen state kept across a configuration change; the same instance is handed to the next
     * activity, so values written by one activity are seen by the next.
     */
    private class RestorePartners {
        /**
         * True until the map has been centred on the user or the user clicks anything; while true,
         * the first location fix recentres the map.
         */
        protected boolean isShowMe = true;
        /**
         * Set by the database observer and cleared by the polling thread after it re-runs the
         * search.
         */
        protected boolean isChangesDB = false;
        protected boolean isCheckResellers = true;
        protected boolean isCheckDistributors = true;
        protected boolean isCheckServiceCentres = true;
        protected boolean isShowFilter = false;
        protected boolean isShowList = false;
        /**
         * Current search text, passed to findDelegates on every search.
         */
        private String pattern = "";
        /**
         * Visibilities of the clear button and the result buttons, copied in
         * onRetainNonConfigurationInstance and reapplied in onResume.
         */
        private int sr_cl_visibility = View.GONE;
        private int sr_1_visibility = View.GONE;
        private int sr_2_visibility = View.GONE;
        private int sr_3_visibility = View.GONE;
        private int sr_more_visibility = View.GONE;
        /**
         * Index of the item whose balloon is open, or -1 when none; onResume reopens it if the
         * index is still in range.
         */
        private int tap_index = -1;
        /**
         * Partner shown in the detail panel; a non-null value means the detail panel is the
         * current screen, and showFilter, showMap and showList reset it.
         */
        Delegate deleg = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partners);
        // A RestorePartners instance here means the activity is being rebuilt after a
        // configuration change; otherwise the state starts from its defaults.
        Object retained=getLastNonConfigurationInstance();
        if (retained instanceof RestorePartners) {
            rp = (RestorePartners)retained;
            L.d("load " + this.getClass().getSimpleName());
        } else {
            rp = new RestorePartners();
        }
        // initViewById reads rp to set the checkboxes, which is why rp has to be assigned first.
        initViewById();
        db = ((ZebraApplication) getApplication()).getDB();
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        map = (MapView) findViewById(R.id.map);
        map.setBuiltInZoomControls(false);
        map.setSatellite(false);
        map.setClickable(true);
        controller = map.getController();
        myLocOverlay = new MyLocationOverlay(this, map);
        myLocOverlay.disableCompass();
        myLocOverlay.enableMyLocation();
        map.getOverlays().add(myLocOverlay);

        // Providers are tried in this order, and the first one with a cached fix wins.
        loc = lastLocation(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER);
        GeoPoint gp = null;
        if (loc != null) {
            // GeoPoint takes microdegrees: a latitude of 12.345678 becomes 12345678.
            gp = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
        }
        // With no cached fix, and with isShowMe still true, the map falls back to a fixed centre
        // at zoom 12, and isShowMe stays true so the first live fix recentres it. When showMe
        // succeeds, isShowMe is cleared so later fixes leave the view alone.
        if (!showMe(gp) && rp.isShowMe) {
            L.w("Centred by fake lokation.");
            controller.setCenter(new GeoPoint(53900001, 27559999));
            controller.setZoom(12);
        } else {
            rp.isShowMe = false;
        }

        // Added after the my-location overlay, so partner markers are drawn over it.
        delegatesOverlay = new DelegatesOverlay();
        map.getOverlays().add(delegatesOverlay);

        // All of these route to onClick; filter_shadow and title are included so a tap on them
        // closes an open filter popup through its default branch.
        setClickListeners(check_all, check_resellers, check_distributors, check_service_centres,
                info_mail, info_phone, info_link, back, filter_shadow, title, filter, my_lock,
                zoom_in, zoom_out, show_list, cancel, sr_cl, sr_ic,
                sr_1, sr_2, sr_3, sr_more);
        sr_edit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Enter with a non-empty pattern opens the balloon of the first result and hides
                // the result buttons; Enter is consumed even when nothing matched, so the key is
                // not passed on to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (rp.pattern.length()>0 && delegatesOverlay.getItems().size()>0){
                        delegatesOverlay.onTap(0)   ;
                        searchClear();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        sr_edit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Setting the same text again fires afterTextChanged, which re-runs the search and
                // redraws the result buttons whenever the field is touched; returning false lets
                // the touch still reach the field.
                sr_edit.setText(sr_edit.getText().toString());
                return false;
            }
        });
        sr_edit.addTextChangedListener(this);
        // Starts live updates so onLocationChanged can centre the map while isShowMe is still
        // true.
        requestNewCoordinates();
        // Restores whichever screen was current: the detail panel first, then the list, otherwise
        // the map with the filter popup as it was.
        if (rp.deleg != null) {
            showInfo();
        } else {
            if (rp.isShowList) {
                showList(rp.pattern);
            } else {
                showMap();
                showFilter(rp.isShowFilter);
            }
        }
        // The adapter wraps the overlay's own list, so every clear and add in search changes what
        // the list shows; search calls invalidateViews to redraw it.
        list.setAdapter(new PartnersAdapter(this, delegatesOverlay.getItems()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Row positions match overlay indices because both read the same list, so the
                // tapped row opens the balloon of the same partner.
                delegatesOverlay.onTap(pos);
                showMap();
            }
        });

        // The cursor is kept only to receive change notifications on Delegate.URI; the Handler is
        // created on the main thread, so onChange runs there.
        Cursor dbDelegates = db.getAllDelegates();
        dbDelegates.registerContentObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                rp.isChangesDB = true;
                super.onChange(selfChange);
            }
        });
        dbDelegates.setNotificationUri(getContentResolver(), Delegate.URI);
        // Ties the cursor's lifecycle to the activity's own.
        startManagingCursor(dbDelegates);
        // Polls for database changes and refreshes the search results
        new Thread(new Runnable() {
            public void run() {
                // Checks the flag every 2 seconds, so three inserts within one interval set the
                // flag three times but cause a single search. search posts its work to the UI
                // thread, so the rebuild never runs on this thread.
                while (!isFinishing() && !destroyed) {

                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (rp.isChangesDB) {
                        search();
                        rp.isChangesDB = false;
                    }
                }
            }
        }).start();
    }

    @Override
    @Deprecated
    public Object onRetainNonConfigurationInstance() {
        L.d("save " + this.getClass().getSimpleName());
        // Runs before the new activity is built; copies the widget state into rp, which is then
        // returned as the retained object.
        super.onRetainNonConfigurationInstance();
        rp.isCheckResellers = check_resellers.isChecked();
        rp.isCheckDistributors = check_distributors.isChecked();
        rp.isCheckServiceCentres = check_service_centres.isChecked();
        // isShown is true only if the popup and all its ancestors are visible.
        rp.isShowFilter = filter_popup.isShown();
        rp.sr_cl_visibility = sr_cl.getVisibility();
        rp.sr_1_visibility = sr_1.getVisibility();
        rp.sr_2_visibility = sr_2.getVisibility();
        rp.sr_3_visibility = sr_3.getVisibility();
        rp.sr_more_visibility = sr_more.getVisibility();
        return rp;
    }


    /**
     * Centres and animates the map to p at zoom 17; returns false when p, the map or its
     * controller is missing, so the caller can fall back.
     */
    private boolean showMe(GeoPoint p) {
        if (map != null) {
            if (p != null) {
                controller = map.getController();
                if (controller != null) {
                    controller.setCenter(p);
                    controller.setZoom(17);
                    controller.animateTo(p);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Looks up every view; the type checkboxes are set from rp, and check_all is checked only when
     * all three types are.
     */
    private void initViewById() {
        list = (ListView) findViewById(R.id.list);
        title = (TextView) findViewById(R.id.title);
        info = (ScrollView) findViewById(R.id.groups);
        map_frame = (FrameLayout) findViewById(R.id.map_frame);
        info_img = (ImageView) findViewById(R.id.info_img);
        info_title = (TextView) findViewById(R.id.info_title);
        info_full = (TextView) findViewById(R.id.info_descr);
        info_mail = (Button) findViewById(R.id.info_mail);
        info_phone = (Button) findViewById(R.id.info_phone);
        info_link = (Button) findViewById(R.id.info_link);
        back = (Button) findViewById(R.id.back);
        cancel = (Button) findViewById(R.id.cancel);
        show_list = (ImageButton) findViewById(R.id.show_list);
        filter = (ImageButton) findViewById(R.id.search);
        my_lock = (ImageButton) findViewById(R.id.my_loc);
        zoom_in = (ImageButton) findViewById(R.id.zoom_in);
        zoom_out = (ImageButton) findViewById(R.id.zoom_out);
        filter_popup = (LinearLayout) findViewById(R.id.filter_popup);
        filter_shadow = (FrameLayout) findViewById(R.id.filter_shadow);
        check_all = (CheckBox) findViewById(R.id.check_all);
        check_all.setChecked(rp.isCheckResellers && rp.isCheckDistributors &&
                rp.isCheckServiceCentres);
        check_resellers = (CheckBox) findViewById(R.id.check_resellers);
        check_resellers.setChecked(rp.isCheckResellers);
        check_distributors = (CheckBox) findViewById(R.id.check_distributors);
        check_distributors.setChecked(rp.isCheckDistributors);
        check_service_centres = (CheckBox) findViewById(R.id.check_service_centres);
        check_service_centres.setChecked(rp.isCheckServiceCentres);
        sr_edit = (EditText) findViewById(R.id.search_edit);
        // Starts empty; onResume puts the saved pattern back.
        sr_edit.setText("");
        sr_ic = (Button) findViewById(R.id.search_ic);
        sr_cl = (Button) findViewById(R.id.search_cl);
        sr_1 = (Button) findViewById(R.id.search_res_1);
        sr_2 = (Button) findViewById(R.id.search_res_2);
        sr_3 = (Button) findViewById(R.id.search_res_3);
        sr_more = (Button) findViewById(R.id.search_more);
    }

    private void setClickListeners(View... views) {
        for (View v : views)
            v.setOnClickListener(this);
    }

    /**
     * Runs after every edit and after each setText on the field. A non-empty text becomes the
     * pattern and closes any open balloon if it changed; then the search runs and the first three
     * results fill the shortcut buttons.
     */
    public void afterTextChanged(Editable editable) {
        if (editable.length() > 0) {
            if (!editable.toString().equals(rp.pattern)) {
                rp.pattern = editable.toString();
                delegatesOverlay.hideBalloon();
            }
            sr_cl.setVisibility(View.VISIBLE);
            // Called on the UI thread, so runOnUiThread runs the rebuild at once and the items
            // read next are already the new results.
            search();
            List<DelegateOverlayItem> r = delegatesOverlay.getItems();
            Button[] bs = new Button[]{sr_1, sr_2, sr_3};
            // With 5 matches, sr_1 to sr_3 and sr_more are shown; with 2 matches, sr_1 and sr_2
            // are shown and sr_3 and sr_more are hidden.
            for (int i = 0; i < bs.length; i++) {
                if (r.size() > i) {
                    Delegate deleg = r.get(i).getDeleg();
                    bs[i].setVisibility(View.VISIBLE);
                    bs[i].setText(deleg.getName() + ", " + deleg.getCity());
                    int t = deleg.getIdType();
                    // Types outside 1 to 3 use icon 0.
                    if ((t < 1) || (t > 3)) t = 0;
                    bs[i].setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icon[t]),
                            null, null, null);
                } else bs[i].setVisibility(View.GONE);
            }
            sr_more.setVisibility(r.size() > 3 ? View.VISIBLE : View.GONE);
        } else {
            // Clearing the field re-runs the search only when a pattern was set, so emptying an
            // already empty field just hides the buttons.
            if (rp.pattern.length() > 0) {
                delegatesOverlay.hideBalloon();
                rp.pattern = "";
                search();
            }
            searchClear();
        }

    }

    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence cs, int start, int before, int count) {
    }

    /**
     * Back steps out one layer at a time: from the list or detail panel to the map, then closes
     * the filter, then clears the search, and only after that uses the base behaviour.
     */
    @Override
    public void back() {
        if (list.isShown() || info.isShown()) {
            showMap();
        } else if (filter_popup.isShown()) {
            showFilter(false);
        } else if (sr_cl.isShown()) {
            sr_edit.setText("");
        } else {
            super.back();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click stops the first location fix from recentring the map.
        rp.isShowMe = false;
        final int vId = v.getId();
        // While the filter popup is open only the checkboxes act; a click on any other listened
        // view just closes the popup.
        if (filter_popup.isShown()) {
            switch (vId) {
                case R.id.check_all:
                    // Toggling check_all sets all three types to its new state.
                    boolean b = check_all.isChecked();
                    check_resellers.setChecked(b);
                    check_distributors.setChecked(b);
                    check_service_centres.setChecked(b);
                    search();
                    break;
                case R.id.check_resellers:
                case R.id.check_distributors:
                case R.id.check_service_centres:
                    // check_all follows whether all three types are on; unchecking distributors,
                    // for example, unchecks it.
                    check_all.setChecked(check_resellers.isChecked() && check_distributors.isChecked()
                            && check_service_centres.isChecked());
                    search();
                    break;
                default:
                    showFilter(false);
                    break;
            }
        } else {
            switch (vId) {
                case R.id.back:
                    showMap();
                    break;
                case R.id.show_list:
                    // showList resets the pattern to empty before the field is cleared, so the
                    // empty-text branch of afterTextChanged finds no pattern and does not search
                    // again.
                    showList("");
                    sr_edit.setText("");
                    break;
                case R.id.cancel:
                    showMap();
                    break;
                case R.id.search:
                    sr_edit.setText("");
                    showFilter(!filter_popup.isShown());
                    break;
                case R.id.my_loc:
                case R.id.search_ic:
                    if (map != null) {
                        controller = map.getController();
                        if (controller != null) {
                            if (myLocOverlay != null) {
                                requestNewCoordinates();
                                // Requests fresh updates, then centres on the overlay's latest
                                // fix; when there is none, a short toast shows the missed_geo
                                // text.
                                if (!showMe(myLocOverlay.getMyLocation())) {
                                    Toast.makeText(this,
                                            getResources().getString(R.string.missed_geo),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                    break;
                case R.id.zoom_in:
                    if (map != null) {
                        controller = map.getController();
                        if (controller != null) controller.zoomIn();
                    }
                    break;
                case R.id.zoom_out:
                    if (map != null) {
                        controller = map.getController();
                        if (controller != null) controller.zoomOut();
                    }
                    break;
                case R.id.search_res_1:
                    // Result buttons map to overlay indices 0 to 2, the same order used to fill
                    // them in afterTextChanged.
                    delegatesOverlay.onTap(0);
                    searchClear();
                    break;
                case R.id.search_res_2:
                    delegatesOverlay.onTap(1);
                    searchClear();
                    break;
                case R.id.search_res_3:
                    delegatesOverlay.onTap(2);
                    searchClear();
                    break;
                case R.id.search_more:
                    // Shows every match for the current pattern in the list.
                    showList(rp.pattern);
                    break;
                case R.id.info_mail:
                    // showInfo writes the contacts into these buttons; an empty label means the
                    // partner has no such contact, and the case does nothing.
                    String s = info_mail.getText().toString();
                    if (s != null && s.length() > 0) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{s});
                        i.putExtra(Intent.EXTRA_SUBJECT,
                                getResources().getString(R.string.email_title));
                        // This MIME type makes the chooser offer mail apps.
                        i.setType("message/rfc822");
                        startActivity(Intent.createChooser(i, "Choose an Email client :"));
                    }
                    break;
                case R.id.info_phone:
                    final String sp = info_phone.getText().toString().trim();
                    if (sp != null && sp.length() > 0) {
                        // The call starts only after the user confirms, with the trimmed label
                        // turned into a tel: URI; a label of 12345 becomes tel:12345.
                        new AlertDialog.Builder(this).setTitle(R.string.call_title).setMessage(
                                getResources().getString(R.string.call_asc) + " " + sp)
                                .setCancelable(true).setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String number = "tel:" + sp;
                                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                                        startActivity(i);
                                    }
                                }).setNegativeButton(R.string.no, null).create().show();
                    }
                    break;
                case R.id.info_link:
                    String s1 = info_link.getText().toString();
                    if (s1 != null && s1.length() > 0) {
                        // The label is opened as a URI by whichever app handles it.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(s1));
                        startActivity(i);
                    }
                    break;
                case R.id.search_cl:
                    sr_edit.setText("");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Hides the keyboard, drops focus and hides the clear and result buttons; the field text and
     * the pattern are left unchanged.
     */
    private void searchClear() {
        hideKeyboard(sr_edit);
        sr_edit.clearFocus();
        sr_cl.setVisibility(View.GONE);
        sr_1.setVisibility(View.GONE);
        sr_2.setVisibility(View.GONE);
        sr_3.setVisibility(View.GONE);
        sr_more.setVisibility(View.GONE);
    }

    /**
     * Also drops the selected partner, so the detail panel is not restored after the filter has
     * been used.
     */
    private void showFilter(boolean isShow) {
        rp.deleg = null;
        int i = isShow ? View.VISIBLE : View.GONE;
        filter_popup.setVisibility(i);
        filter_shadow.setVisibility(i);
    }

    /**
     * Switches to the map: re-runs the search with the current pattern and filters, then shows the
     * map frame together with the list and filter buttons.
     */
    private void showMap() {
        rp.isShowList = false;
        rp.deleg = null;
        searchClear();
        search();
        list.setVisibility(View.GONE);
        title.setText(R.string.partners);
        info.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        show_list.setVisibility(View.VISIBLE);
        filter.setVisibility(View.VISIBLE);
        map_frame.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the list for the given pattern, running the search first so the list holds only
     * the matches, then closes the filter.
     */
    private void showList(String pattern) {
        rp.isShowList = true;
        rp.deleg = null;
        rp.pattern = pattern;
        search();
        searchClear();
        showFilter(false);
        list.invalidateViews();
        list.setVisibility(View.VISIBLE);
        title.setText(R.string.partners);
        info.setVisibility(View.GONE);
        back.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        show_list.setVisibility(View.GONE);
        filter.setVisibility(View.GONE);
        map_frame.setVisibility(View.GONE);
    }

    /**
     * Switches to the detail panel for rp.deleg, which must be set before the call.
     */
    private void showInfo() {
        rp.isShowList = false;
        searchClear();
        info.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        show_list.setVisibility(View.GONE);
        filter.setVisibility(View.GONE);
        map_frame.setVisibility(View.GONE);
        int id = rp.deleg.getIdType();
        // Type 2 shows titleInfo[1] and icon[2]; type 7 becomes 0, which leaves the title empty
        // and uses icon[0].
        if ((id < 1) || (id > 3)) id = 0;
        title.setText(id != 0 ? getResources().getString(titleInfo[id - 1]) : "");
        info_img.setImageResource(icon[id]);
        info_title.setText(rp.deleg.getName());
        // Empty parts are skipped together with their separator: no zip, city "Town" and address
        // "Main 1" give "Town, Main 1".
        StringBuilder sb = new StringBuilder();
        if (rp.deleg.getZip().length() > 0) {
            sb.append(rp.deleg.getZip());
            sb.append(", ");
        }
        if (rp.deleg.getCity().length() > 0) {
            sb.append(rp.deleg.getCity());
            sb.append(", ");
        }
        sb.append(rp.deleg.getAddress());
        info_full.setText(sb.toString());
        // The buttons are cleared first so that a partner without a contact of some type shows an
        // empty button; if several contacts share a type, the last one wins.
        info_mail.setText("");
        info_phone.setText("");
        info_link.setText("");
        for (Contact cont : db.getAllContactBySId(rp.deleg.getId())) {
            // 1 - e-mail, 2 - phone, 3 - link
            switch (cont.getIdType()) {
                case 1:
                    info_mail.setText(cont.getCV());
                    break;
                case 2:
                    info_phone.setText(cont.getCV());
                    break;
                case 3:
                    info_link.setText(cont.getCV());
                    break;
            }
        }
        info.invalidate();
    }

    /**
     * Rebuilds the overlay from the database using the current pattern and the three type
     * checkboxes; runOnUiThread lets the polling thread call it as well.
     */
    private void search() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The overlay list is also the list adapter's data, so it is cleared and refilled
                // in place.
                delegatesOverlay.clear();
                for (Delegate d : db.findDelegates(rp.pattern, check_resellers.isChecked(),
                        check_distributors.isChecked(), check_service_centres.isChecked())) {
                    delegatesOverlay.addOverlay(buildItem(d));
                }
                L.w("delegatesOverlay size = " + delegatesOverlay.size());
                map.invalidate();
                if (list.isShown()) list.invalidateViews();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the text fires afterTextChanged, which re-runs the search and sets the result
        // buttons. On the first resume after a configuration change the saved visibilities are
        // applied after it, so the state kept across the change wins over what the watcher just
        // set.
        sr_edit.setText(rp.pattern);
        // Covers the case where the pattern was already empty, because afterTextChanged then skips
        // the search.
        search();
        // Restarts the updates that onPause removed.
        if (manager != null) requestNewCoordinates();
        myLocOverlay.enableMyLocation();
        if (getLastNonConfigurationInstance() != null) {
            sr_cl.setVisibility(rp.sr_cl_visibility);
            sr_1.setVisibility(rp.sr_1_visibility);
            sr_2.setVisibility(rp.sr_2_visibility);
            sr_3.setVisibility(rp.sr_3_visibility);
            sr_more.setVisibility(rp.sr_more_visibility);
        }
        // Reopens the balloon that was open before the pause or configuration change, if its index
        // still exists after the new search.
        if (rp.tap_index >= 0 && rp.tap_index < delegatesOverlay.getItems().size()) {
            delegatesOverlay.onTap(rp.tap_index);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates and the location overlay stop while the activity is not in the
        // foreground. onResume starts them again.
        if (manager != null) manager.removeUpdates(this);
        myLocOverlay.disableMyLocation();
    }

    @Override
    protected void onDestroy() {
        // Ends the polling thread, also when a configuration change makes a new activity.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Возвращает последнее известное значение геолокации от первого провайдера
     * из списка provs, у которого оно есть. Если ни у одного его нет, вернёт null.
     */
    private Location lastLocation(String... provs) {
        Location loc;
        for (String p : provs) {
            loc = manager.getLastKnownLocation(p);
            if (loc != null) return loc;
        }
        return null;
    }

    /**
     * Picks one provider and asks it for every update, with no minimum time or distance; removing
     * this listener first keeps the activity registered with only that provider.
     */
    private void requestNewCoordinates() {
        manager.removeUpdates(this);
        WifiManager wfManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // GPS wins when the device has it and it is on; the network provider is used only while
        // Wi-Fi is enabled.
        if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER) &&
                manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                wfManager.isWifiEnabled()) {
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        } else if (Build.VERSION.SDK_INT > 7 &&
                manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
        } else {
            L.w("Location providers not found");
        }
    }

    /**
     * Passes each fix to the location overlay; the first fix that arrives while isShowMe is true
     * centres the map, and clearing the flag before centring makes that happen only once.
     */
    public void onLocationChanged(Location loc) {
        this.loc = loc;
        myLocOverlay.onLocationChanged(loc);
        if (rp.isShowMe) {
            rp.isShowMe = false;
            showMe(myLocOverlay.getMyLocation());
        }
    }

    public void onProviderDisabled(String provider) {
        L.w(provider + " disabled");
    }

    public void onProviderEnabled(String provider) {
        L.i(provider + " enabled");
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Looks up the stored coordinate strings, converts them to microdegrees, and wraps them with
     * the partner's name and a "city. address" snippet. A missing coordinate record or value logs
     * an error and places the marker at 0,0.
     */
    private DelegateOverlayItem buildItem(Delegate deleg) {
        GeoPoint p;
        Coordinate c = db.getCoordByDeleg(deleg.getId());
        if (c == null || c.getLat() == null || c.getLng() == null) {
            L.e("Wrong coordinates for delegates id " + deleg.getId());
            p = new GeoPoint(0, 0);
        } else {
            p = new GeoPoint((int) (Double.parseDouble(c.getLat()) * 1E6),
                    (int) (Double.parseDouble(c.getLng()) * 1E6));
        }
        return new DelegateOverlayItem(p, deleg.getName(), deleg.getCity() + ". " +
                deleg.getAddress(), deleg);
    }


    /**
     * Centres the drawable on its point: width 32 and height 40 give bounds -16,-20 to 16,20. The
     * minus binds before the shift, so an odd width of 33 gives -17 to 16.
     */
    private Drawable boundCenter(Drawable d) {
        d.setBounds(-d.getIntrinsicWidth() >> 1, -d.getIntrinsicHeight() >> 1,
                d.getIntrinsicWidth() >> 1, d.getIntrinsicHeight() >> 1);
        return d;
    }


    /**
     * Map item that keeps its partner and chooses its marker by type; types outside 1 to 3 use
     * icon 0.
     */
    public class DelegateOverlayItem extends OverlayItem {
        private Delegate deleg;
        private int t;

        public DelegateOverlayItem(GeoPoint point, String title, String snippet, Delegate deleg) {
            super(point, title, snippet);
            this.deleg = deleg;
            t = deleg.getIdType();
            if ((t < 1) || (t > 3)) {
                L.e("Wrong type for delegate id " + deleg.getId());
                t = 0;
            }
            setMarker(boundCenter(getResources().getDrawable(icon[t])));
        }

        public Delegate getDeleg() {
            return deleg;
        }
    }

    /**
     * Map overlay holding the search results. Its item list is shared with the list adapter, and
     * every change is followed by populate so the overlay rebuilds its items through createItem.
     */
    public class DelegatesOverlay extends BalloonItemizedOverlay<DelegateOverlayItem> {
        private ArrayList<DelegateOverlayItem> mapOverlays = new ArrayList<DelegateOverlayItem>();

        protected ArrayList<DelegateOverlayItem> getItems() {
            return mapOverlays;
        }

        public DelegatesOverlay() {
            // icon[0], anchored at its bottom centre, is the default marker; each
            // DelegateOverlayItem sets its own centred marker over it.
            super(boundCenterBottom(getResources().getDrawable(icon[0])), map);
        }

        @Override
        protected DelegateOverlayItem createItem(int i) {
            return mapOverlays.get(i);
        }

        public void addOverlay(DelegateOverlayItem overlay) {
            mapOverlays.add(overlay);
            populate();
        }

        public int size() {
            return mapOverlays.size();
        }

        public void clear() {
            mapOverlays.clear();
            populate();
        }

        @Override
        protected boolean onBalloonTap(int index, DelegateOverlayItem item) {
            hideBalloon();
            rp.deleg = item.getDeleg();
            showInfo();
            return true;
        }

        @Override
        public boolean onTap(int index) {
            // Records the index so onResume can reopen the same balloon.
            boolean b = super.onTap(index);
            rp.tap_index = index;
            return b;
        }

        @Override
        public void hideBalloon() {
            // Resetting the index means onResume opens no balloon.
            super.hideBalloon();
            rp.tap_index = -1;
        }
    }

}
