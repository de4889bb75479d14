/*
 * A cursor adapter for a category list that draws a check mark on each row whose category id is in
 * a selection set. Tapping a row toggles that id and redraws the list. The set is passed in by the
 * caller and kept, not copied, so the caller sees every toggle and clear.
 */
package com.welreno.rcc.ui;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

import com.welreno.rcc.L;
import com.welreno.rcc.R;
import com.welreno.rcc.model.Category;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FilterCategoryAdapter extends SimpleCursorAdapter {

	private HashSet<Integer> selected = null;

	public FilterCategoryAdapter(Activity context, int layout, Cursor c, String[] from, int[] to, HashSet<Integer> sel) {
		super(context, layout, c, from, to);
		selected = sel;
	}

	@Override
	public View getView(final int pos, final View inView, final ViewGroup parent) {
		// The superclass moves the cursor to pos, so the cursor row read next is the row being
		// drawn.
		final View v = super.getView(pos, inView, parent);
		Category ca = Category.toObject(getCursor());
		final Integer t = ca.getId();
		ImageView img = (ImageView) v.findViewById(R.id.check);
		LinearLayout ll = (LinearLayout)v.findViewById(R.id.item);
		img.setVisibility(selected.contains(t) ? View.VISIBLE : View.INVISIBLE);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category id is captured per row, so each click toggles the row's own id,
				// even after views are recycled.
				click(t);
			}
		});
		return v;
	}

	public void click(Integer id) {
		if (selected.contains(id)) {
			L.d("uncheck "+id);
			selected.remove(id);
		} else {
			L.d("check "+id);
			selected.add(id);
		}
		// Redraws the rows so that the check marks match the updated set.
		notifyDataSetChanged();
	}

	public void clearSelections() {
		selected.clear();
		notifyDataSetChanged();
	}

	/**
	 * Walks the whole cursor and returns only ids that are both selected and present, in cursor
	 * order. With rows 4, 7, 9 and a selection of {9, 4, 12}, it returns [4, 9]. It moves the
	 * adapter's cursor, so the position is left at the end afterwards.
	 */
	public List<Integer> getSelectedIds() {
		List<Integer> l = new ArrayList<Integer>(selected.size());
		Cursor c = this.getCursor();
		if (c.moveToFirst()) {
			do {
				int id = Category.toObject(c).getId();
				if (selected.contains(id)) l.add(id);
			} while (c.moveToNext());
		}
		return l;
	}
}
