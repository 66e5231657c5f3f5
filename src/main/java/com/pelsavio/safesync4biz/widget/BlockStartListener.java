/*
 * Tracks the animation that adds a block to a MainBlockLayout: active is true while it runs, and
 * at the end the flag clears and any listener gets onBlockAdded with the target view.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.animation.Animation;

class BlockStartListener implements Animation.AnimationListener {
	
	final MainBlockLayout layout;
	
	BlockStartListener(MainBlockLayout l) {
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
			layout.eventListener.onBlockAdded(layout, layout.targetView);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}

}
