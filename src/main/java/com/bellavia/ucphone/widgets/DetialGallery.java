/*
 * Replaces Gallery's momentum scrolling with a single page step in the direction of the fling.
 */
package com.bellavia.ucphone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Full-screen page gallery: a fling moves exactly one page.
 */
public class DetialGallery extends Gallery {

	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without the down event the direction can't be found, so the fling is ignored. Velocity
		// is never used; only which way the finger moved counts.
		if (e1 == null) {
			return false;
		}
		// A finger moving right shows the previous page, moving left the next one.
		if (e2.getX() > e1.getX()) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}
}
