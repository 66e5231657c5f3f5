/*
 * Passes touch-down and single-tap-up on a FloatingActionLabel to the label first and then to its
 * attached button, if any, so both react to the same gesture.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class LabelGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final FloatingActionLabel label;
	
	LabelGestureListener(FloatingActionLabel l) {
		label = l;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		label.onActionDown();
		if (label.fab != null) {
			label.fab.onActionDown();
		}
		return super.onDown(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		label.onActionUp();
		if (label.fab != null) {
			label.fab.onActionUp();
		}
		return super.onSingleTapUp(e);
	}
}
