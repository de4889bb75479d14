/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: only what this app
 * calls, so that its code runs. It draws no map.
 */
package com.google.android.maps;

/** Moves and zooms its MapView, which keeps the centre and zoom level. */
public class MapController {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void setCenter(GeoPoint point) {
        map.center = point;
    }

    /**
     * This jumps to the point at once, where the add-on animates the move.
     */
    public void animateTo(GeoPoint point) {
        map.center = point;
    }

    public int setZoom(int level) {
        map.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        return map.zoom;
    }

    public boolean zoomIn() {
        int old = map.zoom;
        return setZoom(old + 1) != old;
    }

    public boolean zoomOut() {
        int old = map.zoom;
        return setZoom(old - 1) != old;
    }
}
