/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: only what this app
 * calls, so that its code runs. It draws no map.
 */
package com.google.android.maps;

import android.content.Context;
import android.location.Location;

/** Keeps the last fix it is given. */
public class MyLocationOverlay extends Overlay {
    private Location last;

    public MyLocationOverlay(Context context, MapView mapView) {
    }

    /**
     * This always returns true and starts no location updates, unlike the add-on, so only
     * onLocationChanged ever sets a fix.
     */
    public boolean enableMyLocation() {
        return true;
    }

    public void disableMyLocation() {
    }

    public void disableCompass() {
    }

    public void onLocationChanged(Location location) {
        last = location;
    }

    /** The last fix in microdegrees, or null before any fix. */
    public GeoPoint getMyLocation() {
        if (last == null) {
            return null;
        }
        return new GeoPoint((int) (last.getLatitude() * 1E6), (int) (last.getLongitude() * 1E6));
    }
}
