/*
 * A list adapter for partner entries that shows an icon for each delegate's type, the delegate's
 * name and a "city, address" subtitle.
 */
package com.welreno.rcc.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welreno.rcc.R;
import com.welreno.rcc.model.Delegate;
import com.welreno.rcc.screen.PartnersActivity;

import java.util.List;

public class PartnersAdapter extends ArrayAdapter<PartnersActivity.DelegateOverlayItem> {
	private final Context cnt;
	private final List<PartnersActivity.DelegateOverlayItem> values;
	/**
	 * Indexed by delegate type: 0 is a generic platform icon, and types 1 to 3 have their own
	 * drawables.
	 */
	private int[] icon = {android.R.drawable.ic_menu_myplaces, R.drawable.diller_icon, R.drawable.distributor, R.drawable.service_icon};

	public PartnersAdapter(Context cnt, List<PartnersActivity.DelegateOverlayItem> values) {
        super(cnt, R.layout.item_list, values);
        this.cnt = cnt;
        this.values = values;
    }

	@Override
    public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
	        LayoutInflater inflater = (LayoutInflater) cnt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_list, parent, false);
        }
        TextView sub = (TextView)v.findViewById(R.id.sub);
        ImageView img = (ImageView)v.findViewById(R.id.img);
        TextView tag = (TextView)v.findViewById(R.id.tag);
        // The row's data comes from the delegate wrapped by the list item at this position.
        Delegate deleg = values.get(position).getDeleg();
		int id = deleg.getIdType();
		// unknown delegate types fall back to the generic icon
		if (id < 1 || id > 3) id = 0;
		// Type 2 picks the distributor drawable; type 7 or 0 becomes index 0, the generic icon.
		img.setImageResource(icon[id]);
        tag.setText(deleg.getName());
        // A city of "Lyon" and an address of "1 Rue X" give "Lyon, 1 Rue X".
        sub.setText(deleg.getCity()+", "+deleg.getAddress());
        return v;
        }
}
