/*
 * Tracks a MainBlockLayout toggle animation: it sets active while the animation runs, then clears
 * it, reports the toggle to any listener and resets the layout.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.animation.Animation;

class BlockEndListener implements Animation.AnimationListener {
	
	final MainBlockLayout layout;
	
	BlockEndListener(MainBlockLayout l) {
		layout = l;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		layout.active = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		layout.active = false;
		if (layout.eventListener != null) {
			layout.eventListener.onBlockToggled(layout, layout.targetView, layout.interactive);
		}
		// This runs after the callback, so the listener still sees the layout's state from before
		// the reset.
		layout.reset();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}
	
}
