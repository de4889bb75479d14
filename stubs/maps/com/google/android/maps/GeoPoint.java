/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: only what this app
 * calls, so that its code runs. It draws no map.
 */
package com.google.android.maps;

/** A point in microdegrees. */
public class GeoPoint {
    private final int latitudeE6;
    private final int longitudeE6;

    /**
     * Unlike the add-on's GeoPoint, this one has no equals, so equal coordinates don't make equal
     * points.
     */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
