/*
 * Search action-view listener for SubActivity. Expanding the search item hides the action menu and
 * shows the search view in the main block layout. Collapsing it hides the block and may bring the
 * menu back.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.online.OnlineListFragment;

class SubActivitySearchMenuListener implements MenuItemCompat.OnActionExpandListener
{
	final SubActivity activity;

	SubActivitySearchMenuListener( SubActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemActionExpand( MenuItem item )
	{
		activity.actionMenu.hideMenu( true );
		// show gets the search background drawable, false, and the refresh layout's current
		// enabled state.
		activity.mainBlockLayout.show( activity.searchView, ContextCompat.getDrawable( activity, R.drawable.main_block_search_bg ), false, activity.refreshLayout.isEnabled() );
		// Returning true lets the menu item expand.
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse( MenuItem item )
	{
		// Assumes the current fragment is an OnlineListFragment; any other type throws
		// ClassCastException. With no fragment, the button stays hidden.
		Fragment fragment = activity.getCurrentFragment();
		if ( fragment != null )
		{
			if ( ( (OnlineListFragment) fragment ).shareNextUri() )
			{
				activity.actionMenu.showMenu( true );
			}
		}
		// The block is hidden whether or not a fragment exists; returning true lets the item
		// collapse.
		activity.mainBlockLayout.hide();
		return true;
	}
}
