/*
 * Both setters are synchronized and end in the same check, so reports from the image views and
 * from the memory cache are applied one at a time.
 */
package com.welreno.rcc.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Counts the RecyclingImageViews showing it and whether MemoryCache holds it. Once it has been
 * shown, its bitmap is recycled as soon as neither holds it any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int displayCount = 0;
    /**
     * Keeps a new bitmap alive before its first display: cached and then uncached without ever
     * being shown, it is not recycled.
     */
    private boolean hasBeenDisplayed = false;
    private boolean cached = false;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void setDisplayed(boolean displayed) {
        if (displayed) {
            displayCount++;
            hasBeenDisplayed = true;
        } else {
            displayCount--;
        }
        checkState();
    }

    public synchronized void setCached(boolean cached) {
        this.cached = cached;
        checkState();
    }

    private void checkState() {
        Bitmap b = getBitmap();
        // Example: shown by one view (count 1), evicted from the cache, then that view changes
        // image (count 0), so the bitmap is recycled here.
        if (!cached && displayCount <= 0 && hasBeenDisplayed && b != null && !b.isRecycled()) {
            b.recycle();
        }
    }
}
