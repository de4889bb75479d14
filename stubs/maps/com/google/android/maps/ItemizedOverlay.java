/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: only what this app
 * calls, so that its code runs. It draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Holds the items a subclass creates; populate() reads them again after every change. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final List<Item> items = new ArrayList<Item>();

    /** Draws nothing, so the default marker is not kept. */
    public ItemizedOverlay(Drawable defaultMarker) {
    }

    /** The marker's bounds put the bottom centre of the drawable on the point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight(), d.getIntrinsicWidth() / 2, 0);
        return d;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    /**
     * Nothing in this stub calls onTap, unlike the add-on, where tapping an item's marker does.
     */
    protected boolean onTap(int index) {
        return false;
    }
}
