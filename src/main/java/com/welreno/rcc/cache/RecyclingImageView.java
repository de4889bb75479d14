/*
 * Overrides the image setter to count displays on RecyclingBitmapDrawable and clears itself on
 * detach; other drawables pass through unchanged.
 */
package com.welreno.rcc.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Tells a RecyclingBitmapDrawable when it starts and stops being shown here, so a bitmap on
 * screen is never recycled.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        // The new drawable is counted before the old one is released, so setting the same drawable
        // again goes 1, 2, 1 and never reaches 0.
        notifyDrawable(drawable, true);
        notifyDrawable(previous, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the image on detach releases its count, so the bitmap can be recycled once the
        // cache lets go of it too.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    private static void notifyDrawable(Drawable drawable, boolean displayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setDisplayed(displayed);
        }
    }
}
