/*
 * A ViewPager adapter over a cursor of groups, one page per row. isPartN(), supplied by the
 * subclass, picks the mode. In parts mode a page lists the group's printers from a managed live
 * cursor; otherwise it shows the image, description and fields grouped by field id. Arrow buttons
 * call onSwitch with the neighbouring position.
 */
package com.welreno.rcc.ui;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welreno.rcc.R;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.ZebraDbAdapter;
import com.welreno.rcc.cache.ImageLoader;
import com.welreno.rcc.model.Category;
import com.welreno.rcc.model.Group;
import com.welreno.rcc.model.GroupField;
import com.welreno.rcc.model.Printer;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public abstract class GroupAdapter extends PagerAdapter {
    /**
     * A shared group cursor whose position instantiateItem moves on every call.
     */
    private Cursor cursor;
    private LayoutInflater inflater=null;
    private Activity cnt;
    public ImageLoader imageLoader;
    private ZebraDbAdapter db;

    public GroupAdapter(Activity cnt, Cursor cursor) {
    	this.cursor=cursor;
    	this.cnt = cnt;
        inflater = (LayoutInflater)cnt.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ((ZebraApplication)cnt.getApplicationContext()).getImageLoader();
        db = ((ZebraApplication)cnt.getApplicationContext()).getDB();
    }
    
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
    	// This must run before Group.toObject and before the isFirst/isLast checks, since all of
    	// them read the current row.
    	cursor.moveToPosition(position);
        Group gr = Group.toObject(cursor);
        View v = inflater.inflate(R.layout.item_page, null);
		Category cat = db.getCategory(gr.getCategoryId());
		String t = cat != null ? cat.getName() : "";
        final ScrollView info_model = (ScrollView)v.findViewById(R.id.info_model);
        final LinearLayout info_part = (LinearLayout)v.findViewById(R.id.info_part);
        if (isPartN()) {
        	TextView info_title_part = (TextView) v.findViewById(R.id.info_title_part);
        	info_title_part.setText(t+": "+gr.getName());
	        info_model.setVisibility(View.GONE);
	        info_part.setVisibility(View.VISIBLE);
	        final String[] columns = {"name"}; 
	        final int[] to = {R.id.tag};       
	        final int groupId = gr.getGroupId();
	        // Managed by the activity and bound to the page list; its notification URI lets
	        // printer changes reach it.
	        Cursor cursorP = db.getPrinters(groupId);
	        cursorP.registerContentObserver(new ContentObserver(new Handler()) {});
	        cursorP.setNotificationUri(cnt.getContentResolver(), Printer.URI);
	        cnt.startManagingCursor(cursorP);
	        ZebraAdapter sca = new ZebraAdapter(cnt, R.layout.item_list_white, cursorP, columns, to, 0);
			final ListView info_list = (ListView) v.findViewById(R.id.info_list);
			info_list.setAdapter(sca);
			info_list.setDividerHeight(0);
			info_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
	            	// Passes the group id and the row index within the printer list.
	            	onListClick(groupId, position);
	            }
	        });
        } else {
        	Button b = (Button) v.findViewById(R.id.info_send_report);
        	b.setOnClickListener(new OnSendReportListener(v.getContext(), t+": "+gr.getName()));
        	TextView info_title = (TextView) v.findViewById(R.id.info_title);
        	info_title.setText(t+": "+gr.getName());
	        info_model.setVisibility(View.VISIBLE);
	        info_part.setVisibility(View.GONE);
	        ImageView info_img = (ImageView) v.findViewById(R.id.info_image);
	        imageLoader.DisplayImage(gr.getImgUrl(), info_img);
			String descr = gr.getDescription();
	        LinearLayout ll = (LinearLayout)v.findViewById(R.id.info_lay_descr);
			if (descr != null && descr.length()>0) {
				ll.setVisibility(View.VISIBLE);
		        TextView info_full = (TextView) v.findViewById(R.id.info_descr);
		        info_full.setText(descr);
			} else {
				ll.setVisibility(View.GONE);
			}
	
	        ll = (LinearLayout)v.findViewById(R.id.fields);
	        ll.removeAllViews();
			Cursor cGF = db.getGroupFields(gr.getGroupId());
			// Groups field rows by field id, in ascending id order; each group becomes one row
			// labelled from its first entry.
			TreeMap<Integer, ArrayList<GroupField>> map = new TreeMap<Integer, ArrayList<GroupField>>(); 
			if (cGF.moveToFirst()) {
				do {
					GroupField gf = GroupField.toObject(cGF);
					Integer k = gf.getFieldId();
					if (!map.containsKey(k)) {
						map.put(k, new ArrayList<GroupField>());
					}
					ArrayList<GroupField> a = map.get(k);
					a.add(gf);
				} while (cGF.moveToNext());
			}
			cGF.close();
			for (Map.Entry<Integer, ArrayList<GroupField>> en : map.entrySet()) {
		        View cv = inflater.inflate(R.layout.item_field, null);
		        TextView tv = (TextView) cv.findViewById(R.id.field);
		        String s = null;
		        GroupField f = en.getValue().get(0);
		        if (f != null && f.getName() != null) {
			        s = f.getName();
			        if (f.getUnit() != null && f.getUnit().length() > 0)
			        	s = s + " ("+f.getUnit()+")";
		        }
		        tv.setText(s);
		        s = null;
		        tv = (TextView) cv.findViewById(R.id.values);
		        for (GroupField ve : en.getValue()) {
		        	if (ve != null) {
				        // Values are joined with ", ", so "10" and "20" give "10, 20".
				        s = (s==null ? ve.getValue() : s+", "+ve.getValue());
		        	}
		        }
		        tv.setText(s);
		        ll.addView(cv);
			}
        }
		ImageView prev = (ImageView)v.findViewById(R.id.prev);
		// Still valid here because no call since moveToPosition has moved this cursor; the first
		// row hides the back arrow and the last row hides the forward arrow.
		prev.setVisibility(cursor.isFirst() ? View.INVISIBLE : View.VISIBLE);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onSwitch(position - 1);
			}
		});
		ImageView next = (ImageView)v.findViewById(R.id.next);
		next.setVisibility(cursor.isLast() ? View.INVISIBLE : View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onSwitch(position + 1);
			}
		});

        ((ViewPager) container).addView(v, 0);
        
        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        View view = (View)object;
        ((ViewPager) container).removeView(view);
        // A parts page's printer cursor goes with its page.
        ZebraAdapter.releaseCursor(cnt, (ListView) view.findViewById(R.id.info_list));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key object.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
    	return null;
    }

	public abstract boolean isPartN();
	public abstract void onSwitch(int position);
	public abstract void onListClick(int groupId, int position);

}
