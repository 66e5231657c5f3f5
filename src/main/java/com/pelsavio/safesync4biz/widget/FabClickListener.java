/*
 * Forwards clicks to the button's own clickListener, passing the FloatingActionButton rather than
 * the clicked view, and does nothing when none is set.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.View;

class FabClickListener implements View.OnClickListener {
	
	final FloatingActionButton fab;
		
	FabClickListener(FloatingActionButton b) {
		fab = b;
	}

	@Override
	public void onClick(View v) {
		if (fab.clickListener != null) {
			fab.clickListener.onClick(fab);
		}
	}

}
