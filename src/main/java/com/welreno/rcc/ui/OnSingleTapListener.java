/*
 * A callback that receives a single-tap MotionEvent and returns a boolean result.
 */
package com.welreno.rcc.ui;

import android.view.MotionEvent;

public interface OnSingleTapListener {
	boolean onSingleTap(MotionEvent e);
}
