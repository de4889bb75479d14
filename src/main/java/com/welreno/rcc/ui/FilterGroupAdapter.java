/*
 * A ViewPager adapter over a list that mixes Group and Printer items, one page per item. A Group
 * page has two modes, chosen by the subclass's isPartN(). In parts mode it lists the group's
 * printers from a live cursor; otherwise it shows the group's image, description and grouped field
 * values. A Printer page shows its group and name, description and field rows. Each page gets
 * arrow buttons, and the subclass's onSwitch handles navigation between pages.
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
import com.welreno.rcc.model.PrinterField;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public abstract class FilterGroupAdapter extends PagerAdapter {
    /**
     * Page items; each is expected to be a Group or a Printer, and its index is the page position.
     */
    private ArrayList<Object> fData;
    private LayoutInflater inflater=null;
    private Activity cnt;
    public ImageLoader imageLoader;
    private ZebraDbAdapter db;

    public FilterGroupAdapter(Activity cnt, ArrayList<Object> fData) {
    	this.fData=fData;
    	this.cnt = cnt;
        inflater = (LayoutInflater)cnt.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ((ZebraApplication)cnt.getApplicationContext()).getImageLoader();
        db = ((ZebraApplication)cnt.getApplicationContext()).getDB();
    }
    
    public ArrayList<Object> getFData() {
        return fData;
    }

    @Override
    public int getCount() {
        return fData != null ? fData.size() : 0;
    }

    @Override
    public Object instantiateItem(View container, int position) {
    	View v = null;
        Object o = fData.get(position);
        // The item's type picks both the layout and the code that fills it.
        if (o instanceof Group) {
            v = inflater.inflate(R.layout.item_page, null);
        	instantiateItemGroup(v, (Group)o);
        } else
        if (o instanceof Printer) {
            v = inflater.inflate(R.layout.item_page_printer, null);
        	instantiateItemPrinter(v, (Printer)o);
        }
		ImageView prev = (ImageView)v.findViewById(R.id.prev);
		// The back arrow is hidden on the first page and the forward arrow on the last; a tap
		// passes the neighbouring index to onSwitch.
		prev.setVisibility(position==0 ? View.INVISIBLE : View.VISIBLE);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onSwitch(position - 1);
			}
		});
		ImageView next = (ImageView)v.findViewById(R.id.next);
		next.setVisibility(position==fData.size()-1 ? View.INVISIBLE : View.VISIBLE);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onSwitch(position + 1);
			}
		});

        ((ViewPager) container).addView(v, 0);
        
        return v;
    }
    
    /**
     * Fills an item_page layout for a group. The title in both modes is "category name: group
     * name", and the category part is empty when the category is not found.
     */
    private void instantiateItemGroup(View v, Group gr) {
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
	        // This printer cursor is handed to the activity for managing and is bound to the
	        // page's list; its notification URI lets the cursor be told of printer data changes.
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
	            	// Reports the group and the tapped row index, not a printer id, so the
	            	// subclass must resolve the printer from the same ordering.
	            	onListClick(groupId, position);
	            }
	        });
        } else {
        	Button b = (Button) v.findViewById(R.id.info_send_report);
        	// The report's text is the same "category: group" string shown as the title.
        	b.setOnClickListener(new OnSendReportListener(v.getContext(), t+": "+gr.getName()));
        	TextView info_title = (TextView) v.findViewById(R.id.info_title);
        	info_title.setText(t+": "+gr.getName());
	        info_model.setVisibility(View.VISIBLE);
	        info_part.setVisibility(View.GONE);
	        ImageView info_img = (ImageView) v.findViewById(R.id.info_image);
	        imageLoader.DisplayImage(gr.getImgUrl(), info_img);
			String descr = gr.getDescription();
	        LinearLayout ll = (LinearLayout)v.findViewById(R.id.info_lay_descr);
			// The description block is hidden when the text is null or empty.
			if (descr != null && descr.length()>0) {
				ll.setVisibility(View.VISIBLE);
		        TextView info_full = (TextView) v.findViewById(R.id.info_descr);
		        info_full.setText(descr);
			} else {
				ll.setVisibility(View.GONE);
			}
	
	        ll = (LinearLayout)v.findViewById(R.id.fields);
	        // Cleared first so that refilling this page never duplicates rows.
	        ll.removeAllViews();
			Cursor cGF = db.getGroupFields(gr.getGroupId());
			// Rows are grouped by field id; the TreeMap keeps the groups in ascending id order,
			// whatever order the cursor returns.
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
		        // The first entry of each group supplies the label. Name "Width" with unit "mm"
		        // gives "Width (mm)"; an empty unit leaves just "Width".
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
				        // All the group's values are joined with ", ", so values "A" and "B" give
				        // "A, B".
				        s = (s==null ? ve.getValue() : s+", "+ve.getValue());
		        	}
		        }
		        tv.setText(s);
		        ll.addView(cv);
			}
        }
    }

    /**
     * Fills an item_page_printer layout. The title is "group name: printer name", with an empty
     * group part when the group is not found.
     */
    private void instantiateItemPrinter(View v, Printer pr) {
		TextView info_title = (TextView) v.findViewById(R.id.info_title);
		Group gr = db.getGroup(pr.getGroupId());
		String tg = gr != null ? gr.getName() : "";
		info_title.setText(tg+": "+pr.getName());
		String descr = pr.getDescription();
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
		// Each printer field becomes its own row, in cursor order, with no grouping by field id.
		Cursor cPF = db.getPrinterFields(pr.getPrinterId());
		if (cPF.moveToFirst()) {
			do { 
				PrinterField pf = PrinterField.toObject(cPF);
		        View cv = inflater.inflate(R.layout.item_field, null);
		        TextView tv = (TextView) cv.findViewById(R.id.field);
		        String s = null;
		        if (pf != null && pf.getName() != null) {
			        s = pf.getName();
			        if (pf.getUnit() != null && pf.getUnit().length() > 0)
			        	s = s + " ("+pf.getUnit()+")";
		        }
		        tv.setText(s);
		        tv = (TextView) cv.findViewById(R.id.values);
		        tv.setText(pf.getValue());
		        ll.addView(cv);
			} while (cPF.moveToNext());
		}
		cPF.close();
        Button b = (Button) v.findViewById(R.id.send_report);
        // The report text matches the page title.
        b.setOnClickListener(new OnSendReportListener(v.getContext(), tg+": "+pr.getName()));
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
        // The page view itself is the key object returned from instantiateItem.
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
    	// No pager state is saved.
    	return null;
    }

	/**
	 * Supplied by the subclass: the group display mode, navigation to a page index, and taps in a
	 * group's printer list.
	 */
	public abstract boolean isPartN();
	public abstract void onSwitch(int position);
	public abstract void onListClick(int groupId, int position);

}
