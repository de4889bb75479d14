/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: only what this app
 * calls, so that its code runs. It draws no map.
 */
package com.google.android.maps;

/** Something a MapView holds in its overlay list. */
public abstract class Overlay {
}
