/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: only what this app
 * calls, so that its code runs. It draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * This is a bare Activity, where the add-on's class also runs the map's services.
 */
public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
