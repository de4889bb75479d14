/*
 * Builds the pages of a ViewPager, one per row of a printer cursor, each showing the printer's
 * group and name, an optional description, its fields and a send-report button. Each page is
 * created from the cursor row at its position, and its field rows come from a second database
 * cursor that is opened for that page. The prev and next arrows call the abstract onSwitch with
 * the neighbouring position, so a subclass decides how to move the pager. The group cursor and
 * position are only stored and handed back through getters.
 */
package com.welreno.rcc.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welreno.rcc.R;
import com.welreno.rcc.ZebraApplication;
import com.welreno.rcc.ZebraDbAdapter;
import com.welreno.rcc.model.Group;
import com.welreno.rcc.model.Printer;
import com.welreno.rcc.model.PrinterField;

public abstract class PrinterAdapter extends PagerAdapter {
	private Cursor cursor = null;
	private Cursor groupCursor = null;
	private int groupPos;
    private ZebraDbAdapter db = null;
    private LayoutInflater inflater = null;

    public PrinterAdapter(Context cnt, Cursor cursor) {
    	this.cursor = cursor;
    	inflater = (LayoutInflater) cnt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	db = ((ZebraApplication) cnt.getApplicationContext()).getDB();
    }
    /**
     * Stores a group cursor and position next to the printer cursor; nothing in this class reads
     * them except the two getters.
     */
    public PrinterAdapter(Context cnt, Cursor groupCursor, int groupPos, Cursor cursor) {
    	this(cnt, cursor);
    	this.groupCursor = groupCursor;
    	this.groupPos = groupPos;
    }
    public Cursor getGroupCursor() {
    	return groupCursor;
    }
    public int getGroupPos() {
    	return groupPos;
    }
	@Override
	public int getCount() {
		// A null cursor gives an empty pager rather than an error.
		return cursor != null ? cursor.getCount() : 0;
	}

    @Override
    public Object instantiateItem(View collection, int position) {
    	// The cursor is moved first because Printer.toObject reads the current row, and isFirst
    	// and isLast further down depend on the same position.
    	cursor.moveToPosition(position);
        Printer pr = Printer.toObject(cursor);
    	View v = inflater.inflate(R.layout.item_page_printer, null);
    	
        TextView info_title = (TextView) v.findViewById(R.id.info_title);
        // When the group lookup returns null, the group name stays empty and the title reads ":
        // Name".
        String tg = "";
        Group gr = db.getGroup(pr.getGroupId());
        if (gr != null) {
        	tg = gr.getName();
        }
    	info_title.setText(tg + ": " + pr.getName());
    	
        String descr = pr.getDescription();
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.info_lay_descr);
        if (descr != null && descr.length() > 0) {
        	ll.setVisibility(View.VISIBLE);
            TextView info_full = (TextView) v.findViewById(R.id.info_descr);
            info_full.setText(descr);
        } else {
        	ll.setVisibility(View.GONE);
        }
        
        ll = (LinearLayout) v.findViewById(R.id.fields);
        // Old rows are cleared so the container holds only this printer's fields, one item_field
        // row per field.
        ll.removeAllViews();
    	Cursor cPF = db.getPrinterFields(pr.getPrinterId());
        if(cPF.moveToFirst()){
        	do {
	        	PrinterField pf = PrinterField.toObject(cPF);
	            View cv = inflater.inflate(R.layout.item_field, null);
	            TextView tv = (TextView) cv.findViewById(R.id.field);
	            String s = null;
	            if (pf != null && pf.getName() != null) {
	            	s = pf.getName();
	            	// A non-empty unit is added in parentheses, e.g. name "Speed" and unit "ips"
	            	// give "Speed (ips)".
	            	if (pf.getUnit() != null && pf.getUnit().length() > 0) {
	            		s += " (" + pf.getUnit() + ")";
	            	}
	            }
	            tv.setText(s);
	            tv = (TextView) cv.findViewById(R.id.values);
	            tv.setText(pf.getValue());
	            ll.addView(cv);
	        } while(cPF.moveToNext());
        }
        // The per-page field cursor is closed here because nothing else keeps a reference to it.
        cPF.close();
        
        Button sendReport = (Button) v.findViewById(R.id.send_report);
        sendReport.setOnClickListener(new OnSendReportListener(v.getContext(), tg + ": " + pr.getName()));
        
        ImageView prev = (ImageView) v.findViewById(R.id.prev);
        // At the ends the arrows are INVISIBLE rather than GONE, so the layout keeps their space;
        // the first page has no prev arrow and the last has no next arrow.
        prev.setVisibility(cursor.isFirst() ? View.INVISIBLE : View.VISIBLE);
        prev.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		onSwitch(position - 1);
        	}
        });
        ImageView next = (ImageView) v.findViewById(R.id.next);
        next.setVisibility(cursor.isLast() ? View.INVISIBLE : View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		onSwitch(position + 1);
        	}
        });

        ((ViewPager) collection).addView(v, 0);
        return v;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved when the pager's state is restored.
        return null;
    }
    
	/**
	 * Called with position - 1 or position + 1 from the arrows; the only guard at the ends is that
	 * the arrow is hidden.
	 */
	public abstract void onSwitch(int pos);
}
