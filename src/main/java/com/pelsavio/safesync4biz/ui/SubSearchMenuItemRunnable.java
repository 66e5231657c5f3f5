/*
 * Deferred task that hands a floating-menu item position to the stored fragment's
 * onUploadMenuSelected; the cast requires that fragment to be an OnlineListFragment.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.online.OnlineListFragment;

class SubSearchMenuItemRunnable implements Runnable
{
	final SubSearchFloatingMenuListener outer;
	final Fragment fragment;
	final int position;
	
	SubSearchMenuItemRunnable( SubSearchFloatingMenuListener l, Fragment f, int pos )
	{
		outer = l;
		fragment = f;
		position = pos;
	}
	
	@Override
	public void run()
	{
		( (OnlineListFragment) fragment ).onUploadMenuSelected( position );
	}
}
