/*
 * Draws its bitmap clipped to a rounded rectangle that fills the view, with an optional outline
 * drawn in the same paint. The corner radius comes from the first styleable attribute as a
 * percentage of the screen width and defaults to RADIUS. The border width comes from the second
 * attribute, in pixels. Drawables that are not a BitmapDrawable are drawn unchanged.
 */
package com.welreno.rcc.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.welreno.rcc.R;
import com.welreno.rcc.cache.RecyclingImageView;

public class RoundedImage extends RecyclingImageView {
	/**
	 * Default radius in percent, used when the attribute is missing or negative; it is public and
	 * mutable, so a change affects views created after it.
	 */
	public static float RADIUS = 5.0f;
	private float radius;
    private int border;
 
    public RoundedImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedImage);
        radius = typedArray.getInt(0, -1);
        if (radius < 0) {
        	radius = RADIUS;
        }
        // A missing border stays -1, which skips the outline in onDraw.
        border = typedArray.getInt(1, -1);
        // With a screen 1080 px wide and the default 5, the radius becomes 1080 / 100 * 5 = 54 px.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // radius is given in percent of the screen width
        radius = dm.widthPixels/100f*radius;
        typedArray.recycle();
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
        	BitmapDrawable b = (BitmapDrawable) drawable;
            Paint paint = b.getPaint();

            final RectF rectF = new RectF(0f, 0f, getWidth(), getHeight());

            // An offscreen layer lets SRC_IN combine the bitmap with the rounded shape alone, not
            // with what is already on the canvas; restoreToCount merges the layer back.
            int saveCount = canvas.saveLayer(rectF, null, Canvas.MATRIX_SAVE_FLAG
                    | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            Matrix m = getImageMatrix();
            m.mapRect(rectF);

            paint.setAntiAlias(true);
            paint.setColor(0xffeeeeff);
            
            RectF rectF1 = new RectF(0f, 0f, getWidth(), getHeight());
            // The rounded rect is drawn first as the mask, using the bitmap's own paint.
            canvas.drawRoundRect(rectF1, radius, radius, paint);

            // draw the image only inside the rounded rectangle
            Xfermode xfermode = paint.getXfermode();
            // The BitmapDrawable draws with this same paint during super.onDraw, so setting SRC_IN
            // here is what keeps the image inside the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            super.onDraw(canvas);

            // The previous xfermode is put back before the outline because the paint belongs to
            // the drawable and is reused on later draws.
            paint.setXfermode(xfermode);
            if (border > 0) {
                Paint.Style s = paint.getStyle();
            	paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(border);
                // The rect is inset by 1 px so the stroke is not cut off at the view edges.
                RectF rectF2 = new RectF(1f, 1f, getWidth()-1, getHeight()-1);
                canvas.drawRoundRect(rectF2, radius, radius, paint);
                paint.setStyle(s);
            }

            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }
}
