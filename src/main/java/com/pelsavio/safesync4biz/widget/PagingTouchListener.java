/*
 * Touch listener for MainViewPager that keeps the pager's SwipeRefreshLayout disabled while a
 * gesture is in progress and enables it again when the gesture ends.
 */
package com.pelsavio.safesync4biz.widget;

import android.view.MotionEvent;
import android.view.View;

class PagingTouchListener implements View.OnTouchListener
{
	final MainViewPager pager;
	
	PagingTouchListener(MainViewPager pager)
	{
		this.pager = pager;
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event)
	{
		//disable the refresh layout while the pager is touched, enable it again on release.
        if (pager.refreshLayout != null) {
            // Disabled on every event, DOWN and MOVE included, so the enable below on UP or CANCEL
            // is the only way it comes back. The event is never consumed.
            pager.refreshLayout.setEnabled(false);
        }
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pager.refreshLayout != null) {
                    pager.refreshLayout.setEnabled(true);
                }
                break;
        }
        
		return false;
    }
}
