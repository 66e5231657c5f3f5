/*
 * Floating action menu listener for SubSearchActivity. Closing the menu hides the main block.
 * Toggling it while neither the block nor the menu is active lets the current OnlineListFragment
 * show the menu. An item click closes the menu and defers the item to the fragment.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.online.OnlineListFragment;
import com.pelsavio.safesync4biz.widget.FabMenuListener;
import com.pelsavio.safesync4biz.widget.FloatingActionMenu;

class SubSearchFloatingMenuListener implements FabMenuListener
{
	final SubSearchActivity activity;

	SubSearchFloatingMenuListener( SubSearchActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onMenuOpened( FloatingActionMenu menu )
	{
	}

	@Override
	public void onMenuClosed( FloatingActionMenu menu )
	{
		activity.mainBlockLayout.hide();
	}

	@Override
	public void onMenuToggled( FloatingActionMenu menu )
	{
		if ( !activity.mainBlockLayout.isActive() && !activity.floatingActionMenu.isOpened() )
		{
			Fragment fragment = activity.currentFragment();
			if ( fragment != null )
			{
				( (OnlineListFragment) fragment ).showFloatingMenu( menu, activity.mainBlockLayout );
			}
		}
	}

	@Override
	public void onMenuItemClicked( int position )
	{
		activity.floatingActionMenu.close( true );
		
		Fragment fragment = activity.currentFragment();
		if ( fragment != null )
		{
			// The item action is posted after the main block's animation duration, so
			// onUploadMenuSelected runs once the close animation time has passed; with no
			// fragment, the click only closes the menu.
			activity.handler.postDelayed( new SubSearchMenuItemRunnable( this, fragment, position ), activity.mainBlockLayout.getAnimDuringTime() );
		}
	}
}
