/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: only what this app
 * calls, so that its code runs. It draws no map: it keeps the centre, the zoom level and the
 * overlays, and holds child views such as a balloon.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    /**
     * This is ignored here, where the add-on shows or hides its zoom buttons.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    /**
     * This is ignored here, where the add-on switches to satellite imagery.
     */
    public void setSatellite(boolean on) {
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    /**
     * A child placed at a point. With no projection to draw by, the point and alignment are not
     * kept: the child is laid out in the middle of the view, where the point is once the map has
     * been moved to it.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int BOTTOM_CENTER = 81;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height, Gravity.CENTER);
        }
    }
}
