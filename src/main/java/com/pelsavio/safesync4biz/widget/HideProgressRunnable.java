/*
 * When run, sets an UploadProgressbarLayout to GONE, so it is hidden and takes no layout space.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.View;

class HideProgressRunnable implements Runnable {
	
	final UploadProgressbarLayout layout;
	
	HideProgressRunnable(UploadProgressbarLayout l) {
		layout = l;
	}

	@Override
	public void run() {
		layout.setVisibility(View.GONE);
	}

}
