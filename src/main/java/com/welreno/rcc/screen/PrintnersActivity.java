/*
 * Runs a printer catalogue as one activity that swaps screens by changing view visibility: a
 * category list, a groups pager, a printers pager, a search list with its own printers pager, and
 * a filter flow of categories, parameters and results that leads to a filter groups pager and its
 * printers pager. Every show method records its screen in rp.lay, shows that screen's views, hides
 * the others and builds a fresh adapter from database cursors or from lists kept in rp. All state
 * lives in one RestorePrinters object, which is handed across configuration changes and redrawn
 * from rp.lay in onResume. back() works out the previous screen from which views are shown. Some
 * screens also queue an Update job on the network manager.
 */
package com.welreno.rcc.screen;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welreno.rcc.L;
import com.welreno.rcc.R;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.model.Category;
import com.welreno.rcc.model.FilterParams;
import com.welreno.rcc.model.Group;
import com.welreno.rcc.model.Printer;
import com.welreno.rcc.net.JobActivity;
import com.welreno.rcc.net.job.Update;
import com.welreno.rcc.ui.FilterCategoryAdapter;
import com.welreno.rcc.ui.FilterGroupAdapter;
import com.welreno.rcc.ui.FilterResultAdapter;
import com.welreno.rcc.ui.GroupAdapter;
import com.welreno.rcc.ui.PrinterAdapter;
import com.welreno.rcc.ui.ZebraAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements TextWatcher so that edits in the search field drive search() through
 * afterTextChanged, and overrides back() from JobActivity to walk back through its own screens.
 */
public class PrintnersActivity extends JobActivity implements TextWatcher {
	private TextView title;
	private LinearLayout mpSwitch;
	private TextView model;
	private TextView partN;
	private ImageButton search;
	private LinearLayout searchLay;
	private EditText sr_edit;
	private Button sr_ic;
	private Button sr_cl;
	private Button close;
	private Button filter;
	private Button next;
	private ViewPager groups;
	private ListView list;
	private ViewPager printers;
	private ViewPager search_printers;
	private ViewPager filter_groups;
	private ViewPager filter_groups_printers;
	private ListView list_search;
	private ListView filter_categories;
	private ScrollView filter_params;
	private ListView filter_results;
	private Button back;
	
	/**
	 * The single holder of screen, position, search and filter state; onCreate either takes it
	 * over from the previous instance or makes a new one.
	 */
	private RestorePrinters rp = null;
	
	/**
	 * Each value except NaN names a screen, so rp.lay can say which screen to redraw; NaN only
	 * marks that search was opened from a screen it cannot return to.
	 */
	private enum Show {Categories, Search, FilterCategories, FilterParameters, FilterResults, Groups, Printers, SearchPrinters, FilterGroups, FilterGroupsPrinters, NaN};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.printers);
		// On a configuration change this returns the RestorePrinters passed back by
		// onRetainNonConfigurationInstance, so positions and filter choices carry over; on a fresh
		// start it is null and a default state is made.
		Object o = getLastNonConfigurationInstance();
		if(o instanceof RestorePrinters){
			rp = (RestorePrinters)o;
			L.d("load " + getClass().getSimpleName());
		}else{
			rp = new RestorePrinters();
		}
		
		list = (ListView) findViewById(R.id.list);
		title = (TextView) findViewById(R.id.title);
		groups = (ViewPager) findViewById(R.id.groups);
		printers = (ViewPager) findViewById(R.id.printers);
		search_printers = (ViewPager) findViewById(R.id.search_printers);
		filter_groups = (ViewPager) findViewById(R.id.filter_groups);
		filter_groups_printers = (ViewPager) findViewById(R.id.filter_groups_printers);
		back = (Button) findViewById(R.id.back);
    	
    	mpSwitch = (LinearLayout) findViewById(R.id.part_switch);
    	model = (TextView) findViewById(R.id.model);
    	partN = (TextView) findViewById(R.id.part_n);
    	
    	search = (ImageButton) findViewById(R.id.search);
    	
    	searchLay = (LinearLayout) findViewById(R.id.search_lay);
    	close = (Button) findViewById(R.id.close);

		filter = (Button) findViewById(R.id.filter);

		sr_edit = (EditText) findViewById(R.id.search_edit);
		sr_ic = (Button) findViewById(R.id.search_ic);
    	sr_cl = (Button) findViewById(R.id.search_cl);
    	
    	list_search = (ListView) findViewById(R.id.list_search);
		
    	next = (Button) findViewById(R.id.next);
		filter_categories = (ListView) findViewById(R.id.filter_categories);
    	filter_params = (ScrollView) findViewById(R.id.filter_params);
		filter_results = (ListView) findViewById(R.id.filter_results);
    	
    	
    	// The back button and the close button of the search bar both go through back(), so one
    	// set of rules decides the previous screen.
    	back.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				back();
			}
		});
				
		model.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				pmSwitch(false);
			}
		});
		
		partN.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				pmSwitch(true);
			}
		});
		
		search.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Remembers where search was opened from so that back() from the search screen can
				// return there; any screen other than groups or printers is stored as NaN and
				// back() then falls through to categories.
				rp.searchBackView = groups.isShown() ? Show.Groups : printers.isShown() ? Show.Printers : Show.NaN;
				showSearch();
			}
		});
		
		close.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				back();
			}
		});

		// Selections are cleared before the category step, so each filter run starts with no
		// category checked.
		filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((FilterCategoryAdapter)filter_categories.getAdapter()).clearSelections();
				showFilterCategories();
			}
		});

		// The same Next button moves category to parameters and parameters to results, and in both
		// steps passes true so the data is rebuilt from the current selection.
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(filter_categories.isShown()){
					showFilterParameters(true);
				}else if(filter_params.isShown()){
					showFilterResults(true);
				}
			}
		});

    	//search field
    	sr_edit.setOnKeyListener(new OnKeyListener() {		
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean click = false;
				// Only the key-down of Enter is consumed, and it just hides the keyboard; the
				// search has already run on each text change, and every other key falls through to
				// the EditText.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
				        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					hideKeyboard(sr_edit);
					click = true;
				}
				return click;
			}
		});
    	
    	sr_edit.setOnTouchListener(new OnTouchListener() {		
    		public boolean onTouch(View v, MotionEvent event) {	    		
    			// Setting the same text fires the TextWatcher, so afterTextChanged runs again on
    			// each touch; returning false lets the touch still reach the field.
    			sr_edit.setText(sr_edit.getText().toString());	    		
    			return false;
    		}
    	});	    	
    	sr_edit.addTextChangedListener(this);
    	
    	sr_ic.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				search();
			}
		});
    	
    	sr_cl.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Setting empty text reaches afterTextChanged with length 0, which clears the
				// pattern and hides the clear button.
				sr_edit.setText("");
			}
		});
    	
    	final String[] columns = new String[]{ "name" };
    	final int[] to = new int[]{ R.id.tag};
		// One categories cursor feeds both the category list and the filter category list. Setting
		// the notification URI to Category.URI ties it to changes on that URI, and
		// startManagingCursor hands its lifecycle to the activity.
		final Cursor cursor = ((ZebraApplication)getApplication()).getDB().getCategories();
		cursor.registerContentObserver(new ContentObserver(new Handler()) {});
		cursor.setNotificationUri(getContentResolver(), Category.URI);
		startManagingCursor(cursor);

		// Besides the base handling of a tap, a tapped category opens its groups pager at the
		// given position.
		final ZebraAdapter sca = new ZebraAdapter(this, R.layout.item_list, cursor, columns, to, 0){		
			@Override
			public void clickGrid(int catId, int pos) {
				super.clickGrid(catId, pos);
				showGroups(catId, pos);
			}
		};
		// The adapter is given rp's set of selected categories, so the set survives a
		// configuration change with rp.
		sca.setSelect(rp.selectedCategories);
		list.setAdapter(sca);
		
		// The filter category adapter likewise works on rp.selectedFilterCategory, which is the
		// set cleared by the filter button.
		final FilterCategoryAdapter fca = new FilterCategoryAdapter(this, R.layout.item_filter_category, cursor, columns, to, rp.selectedFilterCategory);
		filter_categories.setAdapter(fca);
	}
	  
	@Deprecated
	@Override
	public Object onRetainNonConfigurationInstance() {
		L.d("save " + getClass().getSimpleName());
		// The base result is discarded; rp is what getLastNonConfigurationInstance hands to the
		// next instance.
		super.onRetainNonConfigurationInstance();
		return rp;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// search() runs first because the SearchPrinters case below reads the cursor of
		// list_search's adapter; as onResume is on the UI thread, runOnUiThread runs the search at
		// once, so the adapter exists by then.
		search();
		L.w("rp.lay: " + String.valueOf(rp.lay));
		switch(this.rp.lay){
			case Categories: showCategories(); break;
			case Search: showSearch(); break;
			case FilterCategories: showFilterCategories(); break;
			case FilterParameters: showFilterParameters(false); break;
			case FilterResults: showFilterResults(false); break;
			case Groups: showGroups(rp.categoryId, rp.categoryPos); break;
			case Printers: showPrinters(rp.groupId, rp.groupPos); break;
			// When the saved pattern now finds no printers there is nothing to page through, so
			// the plain search screen is shown instead.
			case SearchPrinters:
				final Cursor cur = ((ZebraAdapter)list_search.getAdapter()).getCursor();
				if(cur.getCount() > 0){
					showSearchPrinters(cur);
				}else{
					showSearch();
				}
				break;
			case FilterGroups: showFilterGroups(); break;
			case FilterGroupsPrinters: showFilterGroupsPrinters(); break;
		}
		// Reapplies the switch drawables for whatever mode rp holds after the screen was drawn;
		// screens that call setPM(false) have already reset it to model mode.
		setPM(rp.isPartN);
	}

	@Override
	public void afterTextChanged(Editable s) {
    	// A non-empty text becomes the new pattern. For an empty text the query is repeated only
    	// when the pattern was non-empty, so clearing an already empty field does not search
    	// again.
    	if(s.length() > 0){
    		rp.pattern = s.toString();
    		sr_cl.setVisibility(View.VISIBLE);
    		search();
    	}else{
    		if(rp.pattern.length() > 0){
    			rp.pattern = "";
    			search();
    		}
    		searchClear();
    	}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	/**
	 * Each call opens a new managed cursor for rp.pattern and replaces list_search's adapter. A
	 * tap pages through that same cursor, so the tapped position becomes the page index.
	 */
	void search(){
		runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				final String[] columns = new String[]{ "name" };
				final int[] to = new int[]{ R.id.tag};
				// The cursor is tied to Printer.URI for change notification, and
				// startManagingCursor leaves its closing to the activity.
				final Cursor cursorP = ((ZebraApplication)getApplication()).getDB().searchPrinters(rp.pattern);
				cursorP.registerContentObserver(new ContentObserver(new Handler()) {});
				cursorP.setNotificationUri(getContentResolver(), Printer.URI);
				startManagingCursor(cursorP);
				final ZebraAdapter sca = new ZebraAdapter(PrintnersActivity.this, R.layout.item_list_white, cursorP, columns, to, 0);
				list_search.setAdapter(sca);
				list_search.setDividerHeight(0);
				// rp.searchPos is stored before the pager opens because showSearchPrinters moves
				// to that page.
				list_search.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> listView, View view,
							int position, long id) {
						rp.searchPos = position;
						showSearchPrinters(((ZebraAdapter)listView.getAdapter()).getCursor());
						hideKeyboard(sr_edit);
					}
				});
				list_search.invalidateViews();
			}
		});
	}
	
	private void searchClear(){
		hideKeyboard(sr_edit);
		sr_edit.clearFocus();
		sr_cl.setVisibility(View.GONE);
	}
	
	/**
	 * true means part number mode, which puts the "on" drawable on partN and the plain one on
	 * model; false does the reverse.
	 */
	private void setPM(boolean pm){
		rp.isPartN = pm;
		model.setBackgroundResource(rp.isPartN ? R.drawable.switch_button_l : R.drawable.switch_button_l_on);
		partN.setBackgroundResource(rp.isPartN ? R.drawable.switch_button_r_on : R.drawable.switch_button_r);
	}
	
	/**
	 * Does nothing when the mode is unchanged. Otherwise it rebuilds whichever group pager is in
	 * use, because those adapters read isPartN() from rp, and then queues an Update.
	 */
	private void pmSwitch(boolean sw){
		if(rp.isPartN != sw){
			setPM(sw);
			if(groups.isShown()){
				PagerAdapter pa = groups.getAdapter();
				if(pa instanceof GroupAdapter){
					showGroups(rp.categoryId, rp.categoryPos);
				}
			}else{
				// This branch checks the filter groups pager's adapter whether or not that pager
				// is shown, and only rebuilds it when a FilterGroupAdapter is set.
				PagerAdapter pa = filter_groups.getAdapter();
				if(pa instanceof FilterGroupAdapter){
					showFilterGroups();
				}
			}
			((ZebraApplication)getApplication()).getNetManager().put(new Update(this));
		}
	}
	
	/**
	 * The root screen: back is hidden, tabs are shown, model mode is set, and an Update job is
	 * queued.
	 */
	private void showCategories(){
		rp.lay = Show.Categories;
    	list.setVisibility(View.VISIBLE);
    	groups.setVisibility(View.GONE);
    	printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.GONE);
		title.setText(R.string.printers);
    	title.setVisibility(View.VISIBLE);
    	back.setVisibility(View.GONE);
    	mpSwitch.setVisibility(View.GONE);
    	search.setVisibility(View.VISIBLE);
    	searchLay.setVisibility(View.GONE);
    	close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
    	next.setVisibility(View.GONE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.GONE);
		filter_results.setVisibility(View.GONE);
    	setPM(false);
    	setTabVisibility(View.VISIBLE);
    	((ZebraApplication)getApplication()).getNetManager().put(new Update(this));
	}

    /**
     * Hides the tabs and shows the search bar with close and filter, then refreshes the result
     * list for the stored pattern.
     */
    private void showSearch(){
    	rp.lay = Show.Search;
    	list.setVisibility(View.GONE);
    	groups.setVisibility(View.GONE);
    	printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.GONE);
		title.setText(R.string.search);
    	title.setVisibility(View.VISIBLE);
    	back.setVisibility(View.GONE);
    	mpSwitch.setVisibility(View.GONE);
    	search.setVisibility(View.GONE);
    	searchLay.setVisibility(View.VISIBLE);
    	close.setVisibility(View.VISIBLE);
		filter.setVisibility(View.VISIBLE);
    	next.setVisibility(View.GONE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.GONE);
		filter_results.setVisibility(View.GONE);
    	setPM(false);
    	setTabVisibility(View.GONE);
    	search();
    }

	/**
	 * First step of the filter; back is labelled as search, and the keyboard is hidden since the
	 * search field is no longer shown.
	 */
	private void showFilterCategories(){
		rp.lay = Show.FilterCategories;
		list.setVisibility(View.GONE);
		groups.setVisibility(View.GONE);
		printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.GONE);
		title.setText(R.string.categories);
		title.setVisibility(View.VISIBLE);
		back.setText(getString(R.string.search));
		back.setVisibility(View.VISIBLE);
		mpSwitch.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		searchLay.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
		next.setVisibility(View.VISIBLE);
		filter_categories.setVisibility(View.VISIBLE);
		filter_params.setVisibility(View.GONE);
		filter_results.setVisibility(View.GONE);
		setPM(false);
		setTabVisibility(View.GONE);
		hideKeyboard(sr_edit);
	}

	/**
	 * With up true, the parameter set is rebuilt from the currently checked categories. With
	 * false, as from onResume or back from results, the kept rp.filterParameters and the values
	 * picked in them are redrawn as they are.
	 */
	private void showFilterParameters(boolean up){
		rp.lay = Show.FilterParameters;
		list.setVisibility(View.GONE);
		groups.setVisibility(View.GONE);
		printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.GONE);
		title.setText(R.string.parametrs);
		title.setVisibility(View.VISIBLE);
		back.setText(getString(R.string.categories));
		back.setVisibility(View.VISIBLE);
		mpSwitch.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		searchLay.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
		next.setVisibility(View.VISIBLE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.VISIBLE);
		filter_params.fullScroll(ScrollView.FOCUS_UP);
		filter_results.setVisibility(View.GONE);
		setPM(false);
		setTabVisibility(View.GONE);
		// Rows are removed and inflated again on every call, so this screen never shows rows left
		// from an earlier category choice.
		final LinearLayout ll = (LinearLayout) findViewById(R.id.filter_fields);
		ll.removeAllViews();
		if(up){
			//get selected categories
			rp.filterCategories = ((FilterCategoryAdapter)filter_categories.getAdapter()).getSelectedIds();
			L.i(rp.filterCategories.toString());
			//update filterParameters
			final Cursor c = ((ZebraApplication)getApplication()).getDB().getFilterParams(rp.filterCategories);
			if(c != null){
				// The old parameters are dropped only when a cursor is returned; with a null
				// cursor the previous set stays in place.
				rp.filterParameters.clear();
				if(c.moveToFirst()){
					do{
						final FilterParams fp = FilterParams.toObject(c);
						L.i(fp.toString());
						// Rows sharing a key are merged into the first FilterParams through
						// setValue, so each key yields one field. As the map is a LinkedHashMap,
						// fields appear in first-seen order.
						if(rp.filterParameters.containsKey(fp.getKey())){
							rp.filterParameters.get(fp.getKey()).setValue(fp.getValue());
						}else{
							rp.filterParameters.put(fp.getKey(), fp);
						}
					}while(c.moveToNext());
				}
				c.close();
			}
		}
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for(Entry<String, FilterParams> e : rp.filterParameters.entrySet()){
			final FilterParams fp = e.getValue();
			final LinearLayout cv = (LinearLayout) inflater.inflate(R.layout.item_filter_field, null);
			final TextView tv = (TextView)cv.findViewById(R.id.field);
			tv.setText(fp.getTitle());
			final LinearLayout layValues = (LinearLayout)cv.findViewById(R.id.values);
			// f is the screen width less a 10dp margin and 2 more pixels. For example, at 720px
			// wide and 2x density, f = 720 - 20 - 2 = 698.
			final float f = getResources().getDisplayMetrics().widthPixels - L.convertDipsToPixels(this, 10) - 2;
			// The values row gets the share of f not taken by its own layout weight. With weight
			// 0.6 and f 698, w = (int)(0.4 * 698) = 279.
			int w = (int) ((1 - ((LinearLayout.LayoutParams)layValues.getLayoutParams()).weight) * f);
			final int count = fp.getValues().size();
			for(final String val : fp.getValues()){
				final CheckedTextView vv = (CheckedTextView) inflater.inflate(R.layout.item_filter_checker, null);
				vv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						((CheckedTextView)v).toggle();
						fp.setSelected(val);
						// For a check box the other checkers in the same row are unchecked in the
						// view, so only the tapped one stays checked on screen.
						if(fp.getTypeId() == FilterParams.TYPE_CHECK_BOX){
							for (int i = 0, childcount = layValues.getChildCount(); i < childcount; ++i) {
								final View vvv = layValues.getChildAt(i);
								if(vvv != v && (vvv instanceof CheckedTextView)){
									((CheckedTextView)vvv).setChecked(false);
								}
							}
						}
					}
				});
				// The initial check state comes from fp.getSelected(), so picks made before
				// survive a redraw with up false.
				vv.setChecked(fp.getSelected().contains(val));
				vv.setText(val);
				// The width is split evenly between the values: 279 / 3 gives 93px each. A
				// parameter with no values runs no loop, so w / count is never computed with zero.
				vv.setLayoutParams(new ViewGroup.LayoutParams(w / count, ViewGroup.LayoutParams.MATCH_PARENT));
				layValues.addView(vv);
			}
			ll.addView(cv);
		}
	}

	/**
	 * With update true, filteredData is rebuilt; with false, as when coming back from the groups
	 * pager, the kept list is shown again.
	 */
	private void showFilterResults(boolean update){
		rp.lay = Show.FilterResults;
		list.setVisibility(View.GONE);
		groups.setVisibility(View.GONE);
		printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.GONE);
		title.setText(R.string.results);
		title.setVisibility(View.VISIBLE);
		back.setText(getString(R.string.parametrs));
		back.setVisibility(View.VISIBLE);
		mpSwitch.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		searchLay.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.GONE);
		filter_params.fullScroll(ScrollView.FOCUS_UP);
		filter_results.setVisibility(View.VISIBLE);
		setPM(false);
		setTabVisibility(View.GONE);

		// The list is flat, each Group followed by its matching printers. For example, group A
		// with p1 and p2 and group B with none give [A, p1, p2, B].
		if(update){
			rp.filteredData.clear();
			// rp.filterCategories is set by the parameter step, which Next always runs before this
			// one.
			final Cursor c = ((ZebraApplication)getApplication()).getDB().getFilterGroups(rp.filterCategories, rp.filterParameters);
			if(c != null){
				if(c.moveToFirst()){
					do{
						final Group g = Group.toObject(c);
						rp.filteredData.add(g);
						final Cursor cp = ((ZebraApplication)getApplication()).getDB().getFilterPrinters(g.getGroupId(), rp.filterParameters);
						if(cp != null){
							if(cp.moveToFirst()){
								do{
									final Printer pr = Printer.toObject(cp);
									rp.filteredData.add(pr);
								}while(cp.moveToNext());
							}
							cp.close();
						}
					}while(c.moveToNext());
				}
				c.close();
			}
		}

		// The results list and the filter groups pager share rp.filteredData, so a tapped list
		// position is the same index as the pager page.
		final FilterResultAdapter fra = new FilterResultAdapter(this, rp.filteredData);
		filter_results.setAdapter(fra);
		filter_results.setDividerHeight(0);
		// The tapped index is stored first so that showFilterGroups opens on it.
		filter_results.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				rp.filterGroupPos = position;
				showFilterGroups();
			}
		});
		filter_results.invalidateViews();
	}

	/**
	 * Shows the groups of category catId as pages and stores both arguments in rp, so rotation,
	 * the mode switch and back() can rebuild the same view.
	 */
	private void showGroups(final int catId, final int catPos){
		this.rp.categoryId = catId;
		this.rp.categoryPos = catPos;
    	final Cursor cur = ((ZebraApplication)getApplication()).getDB().getGroups(String.valueOf(rp.categoryId));
    	// A stored page past the end falls back to 0. For example, with 3 groups and catPos 5, the
    	// cursor and rp.categoryPos both go to 0.
    	if(cur.getCount() > catPos){
			cur.moveToPosition(catPos);
    	}else{
    		rp.categoryPos = 0;
    		cur.moveToFirst();
		}
    	list.setVisibility(View.GONE);
    	groups.setVisibility(View.VISIBLE);
    	printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.GONE);
		title.setText("");
    	title.setVisibility(View.VISIBLE);
    	back.setText(getString(R.string.printers));
    	back.setVisibility(View.VISIBLE);
    	mpSwitch.setVisibility(View.VISIBLE);
    	search.setVisibility(View.VISIBLE);
    	searchLay.setVisibility(View.GONE);
    	close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
    	next.setVisibility(View.GONE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.GONE);
		filter_results.setVisibility(View.GONE);
    	setTabVisibility(View.VISIBLE);
    	((ZebraApplication)getApplication()).getNetManager().put(new Update(this));
    	rp.lay = Show.Groups;

		// The adapter reads isPartN() from rp on each call, onSwitch moves only to existing pages,
		// and a tap on a list item opens the printers of that group.
		final GroupAdapter pa = new GroupAdapter(this, cur){
			@Override
			public void onSwitch(int position) {
				if(position > -1 && position < getCount()){
					rp.categoryPos = position;
					setCurrentItem(groups, position);
				}
			}

			@Override
			public boolean isPartN() {
				return rp.isPartN;
			}

			@Override
			public void onListClick(int groupId, int groupPos) {
				showPrinters(groupId, groupPos);
			}
		};
		groups.setAdapter(pa);
    	pa.notifyDataSetChanged();
    	groups.refreshDrawableState();
    	
    	// Keeps rp.categoryPos and the cursor row on the page shown, so returning from printers or
    	// rotating reopens the same group.
    	groups.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				PrintnersActivity.this.rp.categoryPos = position;
				cur.moveToPosition(position);
				PrintnersActivity.this.title.setText("");
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
    	
    	// Goes through setCurrentItem so that the page change listener above runs for the stored
    	// page.
    	setCurrentItem(groups, rp.categoryPos);
    }
	
	/**
	 * Pages through the printers of groupId. The groups cursor, placed on rp.categoryPos, is also
	 * handed to the adapter with that position.
	 */
	private void showPrinters(final int groupId, final int groupPos){
		final Cursor printersCur = ((ZebraApplication)getApplication()).getDB().getPrinters(groupId);
		// This bound check tests the groupPos already in rp; the groupPos argument is stored in rp
		// only further down.
		if (printersCur.getCount() > this.rp.groupPos) {
			printersCur.moveToPosition(this.rp.groupPos);
		} else {
			this.rp.groupPos = 0;
			printersCur.moveToFirst();
		}
    	// The group page is clamped the same way as in showGroups, so both cursors point at valid
    	// rows.
    	final Cursor categoryCur = ((ZebraApplication)getApplication()).getDB().getGroups(String.valueOf(rp.categoryId));
    	if(categoryCur.getCount() > rp.categoryPos){
			categoryCur.moveToPosition(rp.categoryPos);
    	}else{
    		rp.categoryPos = 0;
    		categoryCur.moveToFirst();
		}
    	this.rp.groupId = groupId;
    	this.rp.groupPos = groupPos;
    	list.setVisibility(View.GONE);
    	groups.setVisibility(View.GONE);
    	printers.setVisibility(View.VISIBLE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.GONE);
		title.setText(getResources().getString(R.string.part_number));
    	title.setVisibility(View.VISIBLE);
    	back.setVisibility(View.VISIBLE);
    	back.setText(R.string.back);
    	mpSwitch.setVisibility(View.GONE);
    	search.setVisibility(View.VISIBLE);
    	searchLay.setVisibility(View.GONE);
    	close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
    	next.setVisibility(View.GONE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.GONE);
		filter_results.setVisibility(View.GONE);
    	setTabVisibility(View.VISIBLE);
    	((ZebraApplication)getApplication()).getNetManager().put(new Update(this));
		rp.lay = Show.Printers;
    	
    	// onSwitch stores the new page in rp.groupPos before moving, so the stored position
    	// follows taps as well as swipes.
    	final PrinterAdapter pa = new PrinterAdapter(this, categoryCur, rp.categoryPos, printersCur){
			@Override
			public void onSwitch(int position) {
				if(position > -1 && position < getCount()){
					rp.groupPos = position;
					setCurrentItem(printers, position);
				}
			}
		};
		printers.setAdapter(pa);
    	pa.notifyDataSetChanged();
    	printers.refreshDrawableState();
    	
    	printers.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				PrintnersActivity.this.rp.groupPos = position;
				printersCur.moveToPosition(position);
				PrintnersActivity.this.title.setText(R.string.part_number);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
    	
    	setCurrentItem(printers, rp.groupPos);
	}
	
	/**
	 * Pages through the search result cursor itself, so the page index equals the row tapped in
	 * the list.
	 */
	private void showSearchPrinters(final Cursor cur){
		rp.lay = Show.SearchPrinters;
		setTabVisibility(View.GONE);
		list.setVisibility(View.GONE);
    	groups.setVisibility(View.GONE);
    	printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.VISIBLE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.GONE);
		// A stored search position past the end of the cursor, for example after a new pattern
		// gives fewer rows, resets to 0.
		if(cur.getCount() > rp.searchPos){
			cur.moveToPosition(rp.searchPos);
    	}else{
    		rp.searchPos = 0;
    		cur.moveToFirst();
		}
		title.setText(R.string.part_number);
    	title.setVisibility(View.VISIBLE);
    	back.setVisibility(View.VISIBLE);
    	back.setText(R.string.search);
    	mpSwitch.setVisibility(View.GONE);
    	search.setVisibility(View.GONE);
    	searchLay.setVisibility(View.GONE);
    	close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
    	next.setVisibility(View.GONE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.GONE);
		filter_results.setVisibility(View.GONE);

    	// This onSwitch does not store the position; rp.searchPos is updated by the page listener
    	// below.
    	final PrinterAdapter pa = new PrinterAdapter(this, cur){
			@Override
			public void onSwitch(int position) {
				if(position > -1 && position < getCount()){
					setCurrentItem(search_printers, position);
				}
			}
		};
		search_printers.setAdapter(pa);
    	pa.notifyDataSetChanged();
    	search_printers.refreshDrawableState();
    	
    	search_printers.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				PrintnersActivity.this.rp.searchPos = position;
				cur.moveToPosition(position);
				PrintnersActivity.this.title.setText(R.string.part_number);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
    	
    	setCurrentItem(search_printers, rp.searchPos);
	}

	/**
	 * Pages over rp.filteredData, which holds both Group and Printer entries, and lets a group
	 * page open its own printers.
	 */
	private void showFilterGroups(){
		rp.lay = Show.FilterGroups;
		setTabVisibility(View.GONE);
		list.setVisibility(View.GONE);
		groups.setVisibility(View.GONE);
		printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.VISIBLE);
		filter_groups_printers.setVisibility(View.GONE);
		title.setText("");
		title.setVisibility(View.VISIBLE);
		back.setText(getString(R.string.results));
		back.setVisibility(View.VISIBLE);
		mpSwitch.setVisibility(View.VISIBLE);
		search.setVisibility(View.GONE);
		searchLay.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.GONE);
		filter_results.setVisibility(View.GONE);

		// A stale index falls back to 0. For example, size 4 with filterGroupPos 4 gives 0, and an
		// empty list gives 0 as well.
		if(rp.filteredData.size() <= rp.filterGroupPos){
			rp.filterGroupPos = 0;
		}

		// As in showGroups, isPartN() reads rp on each call, so pmSwitch only needs to rebuild
		// this adapter.
		final FilterGroupAdapter pa = new FilterGroupAdapter(this, rp.filteredData) {
			@Override
			public void onSwitch(int position) {
				if (position > -1 && position < getCount()) {
					rp.filterGroupPos = position;
					setCurrentItem(filter_groups, position);
				}
			}

			@Override
			public boolean isPartN() {
				return rp.isPartN;
			}

			// The group id and printer position are stored in rp before the switch, so onResume
			// can reopen the same printers pager.
			@Override
			public void onListClick(int groupId, int groupPos) {
				rp.filterGroupPrintersId = groupId;
				rp.filterGroupPrintersPos = groupPos;
				showFilterGroupsPrinters();
			}
		};
		filter_groups.setAdapter(pa);
		pa.notifyDataSetChanged();
		filter_groups.refreshDrawableState();

		filter_groups.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				PrintnersActivity.this.rp.filterGroupPos = position;
				// Entries of filteredData are either Group or Printer. A printer page hides the
				// model/part switch and shows the part number title. A group page shows the switch
				// and makes the title INVISIBLE, which keeps its space in the layout.
				final Object o = rp.filteredData.get(position);
				final boolean b = o instanceof Printer;
				mpSwitch.setVisibility(b ? View.GONE : View.VISIBLE);
				title.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
				if(b) {
					title.setText(R.string.part_number);
				}
			}

			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override public void onPageScrollStateChanged(int state) { }
		});

		setCurrentItem(filter_groups, rp.filterGroupPos);
	}

	/**
	 * Pages through the printers of the group picked in the filter groups pager, clamping
	 * rp.filterGroupPrintersPos against the cursor first.
	 */
	private void showFilterGroupsPrinters(){
		rp.lay = Show.FilterGroupsPrinters;
		final Cursor cur = ((ZebraApplication)getApplication()).getDB().getPrinters(rp.filterGroupPrintersId);
		if (cur.getCount() > this.rp.filterGroupPrintersPos) {
			cur.moveToPosition(this.rp.filterGroupPrintersPos);
		} else {
			this.rp.filterGroupPrintersPos = 0;
			cur.moveToFirst();
		}
     	setTabVisibility(View.GONE);
     	list.setVisibility(View.GONE);
     	groups.setVisibility(View.GONE);
     	printers.setVisibility(View.GONE);
		search_printers.setVisibility(View.GONE);
		filter_groups.setVisibility(View.GONE);
		filter_groups_printers.setVisibility(View.VISIBLE);
		title.setText(R.string.part_number);
     	title.setVisibility(View.VISIBLE);
     	back.setVisibility(View.VISIBLE);
     	back.setText(R.string.back);
     	mpSwitch.setVisibility(View.GONE);
     	search.setVisibility(View.GONE);
     	searchLay.setVisibility(View.GONE);
     	close.setVisibility(View.GONE);
		filter.setVisibility(View.GONE);
     	next.setVisibility(View.GONE);
		filter_categories.setVisibility(View.GONE);
		filter_params.setVisibility(View.GONE);
		filter_results.setVisibility(View.GONE);

     	// No groups cursor is passed here; the adapter gets rp.filterGroupPos with the printers
     	// cursor.
     	final PrinterAdapter pa = new PrinterAdapter(this, null, rp.filterGroupPos, cur){
 			@Override
 			public void onSwitch(int position) {
 				if(position > -1 && position < getCount()){
 					rp.filterGroupPrintersPos = position;
 					setCurrentItem(filter_groups_printers, position);
 				}
 			}
 		};
 		filter_groups_printers.setAdapter(pa);
     	pa.notifyDataSetChanged();
     	filter_groups_printers.refreshDrawableState();

     	filter_groups_printers.setOnPageChangeListener(new OnPageChangeListener() {

 			@Override
 			public void onPageSelected(int position) {
 				PrintnersActivity.this.rp.filterGroupPrintersPos = position;
 				cur.moveToPosition(position);
 				PrintnersActivity.this.title.setText(R.string.part_number);
 			}

 			@Override
 			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

 			@Override
 			public void onPageScrollStateChanged(int state) {}
 		});

     	setCurrentItem(filter_groups_printers, rp.filterGroupPrintersPos);
	}

	/**
	 * The first shown view in this chain decides the target, so the order of the checks matters.
	 */
	@Override
	public void back(){
		// The clear button is visible only while the search text is non-empty. A back press on the
		// search screen therefore first clears the text, and only a second one leaves the screen.
		if(sr_cl.isShown()){
			sr_edit.setText("");
		}else if(printers.isShown()){
			final PagerAdapter pa = printers.getAdapter();
			if(pa instanceof PrinterAdapter){
				showGroups(this.rp.categoryId, this.rp.categoryPos);
			}else{
				L.e("Incorrect PrinterAdapter.");
				showCategories();
			}
		}else if(filter_groups_printers.isShown()){
			final PagerAdapter pa = filter_groups_printers.getAdapter();
			if(pa instanceof PrinterAdapter){
				showFilterGroups();
			}else{
				L.e("Incorrect PrinterAdapter.");
				showFilterResults(false);
			}
		}else if(filter_groups.isShown()){
			showFilterResults(false);
		}else if(search_printers.isShown() || filter_categories.isShown()){
			showSearch();
		}else if(groups.isShown() || searchLay.isShown()){
			hideKeyboard(sr_edit);
			if(searchLay.isShown() && rp.searchBackView == Show.Groups){
				showGroups(rp.categoryId, rp.categoryPos);
			}else if(searchLay.isShown() && rp.searchBackView == Show.Printers){
				showPrinters(rp.groupId, rp.groupPos);
			}else {
				showCategories();
			}
		}else if(filter_params.isShown()){
			showFilterCategories();
		}else if(filter_results.isShown()){
			showFilterParameters(false);
		}else{
			// Only the category list reaches this branch, which leaves the handling to
			// JobActivity.
			super.back();
		}
	}

	/**
	 * For example, pos 0 with 3 pages moves to page 1 and then to 0, and pos 2 moves to 0 and then
	 * to 2. With a single page it sets page 0 twice.
	 */
	private void setCurrentItem(ViewPager vp, int pos){
		// move to another page first so that selecting pos changes the page
		if(pos == 0 && vp.getAdapter().getCount() > 1){
			vp.setCurrentItem(1);
		}else{
			vp.setCurrentItem(0);
		}
		vp.setCurrentItem(pos);
	}

	/**
	 * Plain state with no views, so it can be handed to the next activity instance without holding
	 * the old one's widgets.
	 */
	private class RestorePrinters {
		private Show searchBackView = Show.NaN;
		private boolean isPartN = false;
		private String pattern = "";
		/**
		 * null until the parameter step first reads the checked categories.
		 */
		private List<Integer> filterCategories = null;
		private Map<String, FilterParams> filterParameters = new LinkedHashMap<>();
		/**
		 * Holds Group and Printer objects in result order; the results list and the filter groups
		 * pager both index into it.
		 */
		ArrayList<Object> filteredData = new ArrayList<>();
		private HashSet<String> selectedCategories = new HashSet<>();
		private HashSet<Integer> selectedFilterCategory = new HashSet<>();
		/**
		 * The screen onResume redraws; it starts at the category list.
		 */
		private Show lay = Show.Categories;
     	private int categoryId = 0;
     	private int categoryPos = 0;
     	private int groupId = 0;
     	private int groupPos = 0;
     	private int searchPos = 0;
		private int filterGroupPos = 0;
		private int filterGroupPrintersId = 0;
		private int filterGroupPrintersPos = 0;
	}
}
