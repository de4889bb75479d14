/*
 * An ImageView that reads a starting alpha and an optional size factor from its XML attributes.
 * Once attached to a window, it resizes itself to a share of the screen's shorter side and keeps
 * the drawable's aspect ratio.
 */
package com.welreno.rcc.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welreno.rcc.R;

public class AlfaImage extends ImageView {

    /**
     * A size factor from the layout; -1 means unset, and only a positive value triggers resizing.
     */
    private float scale = -1;

    public AlfaImage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlfaImage);
        scale = typedArray.getFloat(0, -1);
        int alfa = typedArray.getInt(1, 75);
        typedArray.recycle();
        setAlpha(alfa);
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	if (scale > 0) {
    		percentOf(scale);
    	}
    }

    /**
     * The argument is a fraction of the shorter screen side, so 0.5 means half. The view must
     * already have layout params and a drawable.
     */
    public void percentOf(final float percent){

		final DisplayMetrics dm=getContext().getResources().getDisplayMetrics();
		final float m = (float) Math.min(dm.widthPixels, dm.heightPixels);

		final ViewGroup.LayoutParams lp=this.getLayoutParams();
		lp.width=(int) (m*percent);
		// On a 720x1280 screen with factor 0.5, m*percent is 360; a 200x100 drawable then gives a
		// height of 360/200*100 = 180.
		lp.height=(int) ((m*percent)/this.getDrawable().getIntrinsicWidth()*this.getDrawable().getIntrinsicHeight());
		this.setLayoutParams(lp);
		invalidate();
	}
}
