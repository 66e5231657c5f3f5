/*
 * Passes touch-down and single-tap-up gestures on a FloatingActionButton first to the label stored
 * in its R.id.fab_label tag, if there is one, and then to the button itself.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelsavio.safesync4biz.R;

class FabGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final FloatingActionButton fab;
	
	FabGestureListener(FloatingActionButton b) {
		fab = b;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		FloatingActionLabel label = (FloatingActionLabel) fab.getTag(R.id.fab_label);
		if (label != null) {
			label.onActionDown();
		}
		fab.onActionDown();
		// The base implementation returns false, so the down event is reported as not consumed.
		return super.onDown(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		FloatingActionLabel label = (FloatingActionLabel) fab.getTag(R.id.fab_label);
		if (label != null) {
			label.onActionUp();
		}
		fab.onActionUp();
		return super.onSingleTapUp(e);
	}

}
