/*
 * Binds cursor rows to list or grid items whose look depends on the type passed in. Type 0 hides
 * the image and subtitle, type 1 loads an image and shows the subtitle as a date, and type 2 loads
 * a larger image and hides the subtitle. When a set of selected tags is given, each row can expand
 * in place into a four-column grid of child groups, built from its own database cursor and resized
 * when that data changes. Clicking a row toggles its tag in the shared set and rebinds all rows,
 * so expansion state lives only in that set.
 */
package com.welreno.rcc.ui;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welreno.rcc.L;
import com.welreno.rcc.R;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.ZebraDbAdapter;
import com.welreno.rcc.cache.ImageLoader;
import com.welreno.rcc.model.Group;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class ZebraAdapter extends SimpleCursorAdapter {
	public static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd");
	private int type = 0;
	private boolean isGrid = false;
	/**
	 * Height in pixels of a grid item's caption strip, 5% of the screen width; it is also added to
	 * each item's height.
	 */
	private int th = 0;
	/**
	 * Tags of the rows that are expanded; while it is null, rows never expand. The caller supplies
	 * the set and click changes it.
	 */
	private HashSet<String> selected = null;
    private Activity cnt;
    public ImageLoader imageLoader;

    /**
     * Column-to-view mapping used by the child grids built when a row expands.
     */
    private String[] columns = { "name" };
    private int[] to = { R.id.g_tag };
	
    public ZebraAdapter(Activity context, int layout, Cursor c, String[] from, int[] to, int type) {
        super(context, layout, c, from, to);
        this.type = type;
        cnt = context;
        imageLoader = ((ZebraApplication) cnt.getApplicationContext()).getImageLoader();
        
        th = (int)(cnt.getResources().getDisplayMetrics().widthPixels * 0.05F);
    }
    public void setGrid(boolean isGrid) {
    	this.isGrid = isGrid;
    }
    public void setSelect(HashSet<String> sel) {
    	selected = sel;
    }
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
   		View view = super.getView(pos, convertView, parent);
   		ViewGroup.LayoutParams lp = view.getLayoutParams();
   		if (isGrid) {
	   		// Four items fit across the screen with a little slack. On a 1080 px screen the width
	   		// is 1080 / 4.05 = 266 and th = 54, so an item is 266 x 320 px with caption text 37.8
	   		// px.
	   		lp.width = (int)(cnt.getResources().getDisplayMetrics().widthPixels / 4.05f);
	   		L.i("th = " + th);
	   		lp.height = lp.width + th;
   		
	   		TextView gg = (TextView) view.findViewById(R.id.g_tag);
	   		if (gg != null) {
	   			ViewGroup.LayoutParams gglp = gg.getLayoutParams();
	   			gglp.height = th;
	   			gg.setLayoutParams(gglp);
	   			gg.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.7f * th);
	   		}
   		}
   		view.setLayoutParams(lp);
   		
   		TextView sub = (TextView) view.findViewById(isGrid ? R.id.g_sub : R.id.sub);
   		ImageView img = (ImageView) view.findViewById(isGrid ? R.id.g_img : R.id.img);
   		
   		if (type < 1) {
   			img.setVisibility(View.GONE);
   			sub.setVisibility(View.GONE);
   		} else if (type == 1) {
   	   		if (isGrid) {
	   			// super.getView has already moved the cursor to pos, so getCursor reads this row.
	   			Group g = Group.toObject(getCursor());
   	   			String iu = g.getImgUrl();
   	   			imageLoader.DisplayImage(iu, img, lp.width, lp.height);
	   		} else {
   				TextView temp = (TextView) view.findViewById(R.id.temp);
   				imageLoader.DisplayImage(temp.getText().toString(), img);
	   		}
   			String d = sub.getText().toString(); 
   			// a value without dashes is a unix timestamp in seconds
   			if (!d.contains("-")) {
   				// Seconds are scaled to milliseconds, e.g. "86400" becomes 86400000 ms, one day
   				// after the epoch.
   				sub.setText(DF.format(new Date(Long.parseLong(d) * 1000)));
   			}
   		} else if (type == 2) {
   	   		if (isGrid) {
	   			Group g = Group.toObject(getCursor());
   	   			String iu = g.getImgUrl();
   	   			// Child grid items ask for an image at twice their layout size.
   	   			imageLoader.DisplayImage(iu, img, lp.width*2, lp.height*2);
	   		} else {
   				TextView temp = (TextView) view.findViewById(R.id.temp);
   				imageLoader.DisplayImage(temp.getText().toString(), img);
	   		}
   			sub.setVisibility(View.GONE);
   		}
   		
   		if (selected != null) {
   			final GridView sub_list = (GridView) view.findViewById(R.id.sub_list);

   			LinearLayout ll = (LinearLayout) view.findViewById(R.id.item);
   			
   			// The tag text identifies the row, both in the selected set and as the sub-grid's view
   			// tag.
   			final String t = ((TextView)view.findViewById(R.id.tag)).getText().toString();

   			if (selected.contains(t)) {
   				sub_list.setVisibility(View.VISIBLE);
   				
   				// An existing cursor adapter built for this same row means this sub-grid is already
   				// populated, so it is built only once per expansion. A row view reused for
   				// another row is built again, and the other row's cursor is let go.
   				if (!(sub_list.getAdapter() instanceof SimpleCursorAdapter) || !t.equals(sub_list.getTag())) {
   					releaseCursor(cnt, sub_list);
   					sub_list.setTag(t);
	   				sub_list.setSelector(android.R.color.transparent); 
	   				sub_list.setCacheColorHint(0x00000000); 
	   				sub_list.setAlwaysDrawnWithCacheEnabled(false);
	   				sub_list.setDrawingCacheEnabled(false);
	   		
	   				// The first column of this row is the parent id whose child groups fill the
	   				// sub-grid.
	   				final String catId = getCursor().getString(0);
	   				ZebraDbAdapter db = ((ZebraApplication) cnt.getApplication()).getDB();
	   				Cursor cursor = db.getGroups(catId);
   				
	   		    
   	   				// The child adapter gets no selected set, so its items never expand further.
   	   				final ZebraAdapter sca = new ZebraAdapter(cnt, R.layout.item_grid, cursor, columns, to, 2);
   	   				sca.setGrid(true);
	   				
   	   				sub_list.setAdapter(sca);
   	   				sub_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   	   					public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
   	   						clickGrid(Integer.parseInt(catId), position);
   	   					}
   		            });
   				
	   				// When the group data changes, the grid height is first recomputed from the
	   				// new count, because it is set by hand and not from the content.
	   				cursor.registerContentObserver(new ContentObserver(new Handler()) {
						@Override
						public void onChange(boolean selfChange) {
							super.onChange(selfChange);
							ViewGroup.LayoutParams glp = sub_list.getLayoutParams();
							Cursor c = ((SimpleCursorAdapter) sub_list.getAdapter()).getCursor();
							glp.height = optimalHeight(c.getCount());
							sub_list.setLayoutParams(glp);
	   	    				((SimpleCursorAdapter) sub_list.getAdapter()).notifyDataSetChanged();
						}
	   				});
		
	   				// Binding the cursor to Group.URI lets changes posted there reach the observer
	   				// above; startManagingCursor ties the cursor to the activity's lifecycle.
	   				cursor.setNotificationUri(cnt.getContentResolver(), Group.URI);
	   				cnt.startManagingCursor(cursor);
	
	   				ViewGroup.LayoutParams glp = sub_list.getLayoutParams();
	   				glp.height = optimalHeight(cursor.getCount());
	   				sub_list.setLayoutParams(glp);
   				
	   				// The open-state background marks the row as expanded.
	   				Drawable drawable = view.getResources().getDrawable(R.drawable.item_color_selector_open);
	   				ll.setBackgroundDrawable(drawable);
	   				
   	   				sca.notifyDataSetChanged();
   				}
   			} else {
   				sub_list.setVisibility(View.GONE);
   				// Collapsing drops the child adapter; changeCursor(null) closes its cursor, and
   				// the listener is cleared so it no longer refers to the old row.
   				if (sub_list.getAdapter() instanceof SimpleCursorAdapter) {
	   				((SimpleCursorAdapter) sub_list.getAdapter()).changeCursor(null);
	   				sub_list.setAdapter(null);
	   				sub_list.destroyDrawingCache();
	   				sub_list.setOnItemClickListener(null);
   				}
	   			Drawable drawable = view.getResources().getDrawable(R.drawable.item_color_selector);
	   			ll.setBackgroundDrawable(drawable);
   			}
	   		// Set on every bind, so a reused row view always toggles its current tag.
	   		ll.setOnClickListener(new View.OnClickListener() {
	       		public void onClick(View v) {
	       			click(t);
	       		}
	   		});
   		}
        return view;
    }
    // height of a grid with four items per row
    private int optimalHeight(int count) {
    	L.d("th = " + th);
		// The row count is count / 4 rounded up. For example, 9 items on a 1080 px screen give 3
		// rows of (int)(266.67 + 54) = 320 px, which is 960 px.
		int itemHeight = (int)(cnt.getResources().getDisplayMetrics().widthPixels / 4.05f + th);
		return (count / 4 + ((count % 4 > 0) ? 1 : 0)) * itemHeight;
    }
    public void click(String tag) {
        // Needs a non-null selected set; only rows bound while a set is present attach this click.
        if (selected.contains(tag)) {
        	L.d("close " + tag);
            selected.remove(tag);
		} else {
			L.d("open " + tag);
            selected.add(tag);
        }
    	// Every row is rebound, so the toggled row expands or collapses.
    	notifyDataSetChanged();
    }
    /**
     * Lets go of the cursor behind a list or grid: the activity stops managing it and it is closed.
     * One without a cursor adapter is left as it is.
     */
    public static void releaseCursor(Activity a, AbsListView list) {
    	if (list != null && list.getAdapter() instanceof SimpleCursorAdapter) {
    		Cursor c = ((SimpleCursorAdapter) list.getAdapter()).getCursor();
    		a.stopManagingCursor(c);
    		c.close();
    	}
    }
    /**
     * Expanded sub-grids pass the parent id and the clicked child position here; this method only
     * logs the position.
     */
    public void clickGrid(int catId, int pos) {
    	L.d("clickGrid, pos = " + pos);
	}
}
