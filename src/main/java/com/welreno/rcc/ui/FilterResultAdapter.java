/*
 * A list adapter that shows a mixed list of Group and Printer results by name. Groups get a gray
 * row background and printers a white one.
 */
package com.welreno.rcc.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welreno.rcc.R;
import com.welreno.rcc.model.Group;
import com.welreno.rcc.model.Printer;

import java.util.List;

public class FilterResultAdapter extends ArrayAdapter<Object> {

	public FilterResultAdapter(Context cnt, List<Object> values) {
        super(cnt, R.layout.item_list, values);
	}
	

	@Override
    public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows use the item_result layout, not the layout given to the superclass.
            v = inflater.inflate(R.layout.item_result, parent, false);
        }
        TextView tag = (TextView)v.findViewById(R.id.tag);
        Object o = getItem(position);
        // The background is reset on every call because recycled rows may still carry the white
        // printer background; a Printer then switches it to white.
        v.setBackgroundResource(R.drawable.item_color_selector_gray);
        if (o instanceof Group) {
            tag.setText(((Group)o).getName());
        } else if (o instanceof Printer) {
        	v.setBackgroundResource(R.drawable.item_color_selector_white);
            tag.setText(((Printer)o).getName());
        }
        return v;
        }
}
