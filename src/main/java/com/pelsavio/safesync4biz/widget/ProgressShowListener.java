/*
 * Relays the start and end of an UploadProgressbarLayout's show animation to its listener as
 * onShowStart and onShowEnd, checking for a null listener on each call and ignoring repeats.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.animation.Animation;

class ProgressShowListener implements Animation.AnimationListener {
	
	final UploadProgressbarLayout layout;
	
	ProgressShowListener(UploadProgressbarLayout l) {
		layout = l;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		if (layout.eventListener != null) {
			layout.eventListener.onShowStart(layout);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (layout.eventListener != null) {
			layout.eventListener.onShowEnd(layout);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}

}
