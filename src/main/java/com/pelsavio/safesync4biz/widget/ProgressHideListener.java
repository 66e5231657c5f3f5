/*
 * Relays the start and end of an UploadProgressbarLayout's hide animation to its listener as
 * onHideStart and onHideEnd, checking for a null listener on each call and ignoring repeats.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.animation.Animation;

class ProgressHideListener implements Animation.AnimationListener {
	
	final UploadProgressbarLayout layout;
	
	ProgressHideListener(UploadProgressbarLayout l) {
		layout = l;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		if (layout.eventListener != null) {
			layout.eventListener.onHideStart(layout);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (layout.eventListener != null) {
			layout.eventListener.onHideEnd(layout);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {		
	}

}
