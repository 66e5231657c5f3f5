/*
 * Search action-view listener for SubSearchActivity. Expanding hides the floating action menu and
 * shows the search view in the main block with the search background. Collapsing hides the block
 * and shows the floating menu again only when the current fragment allows it.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.online.OnlineListFragment;

class SubSearchMenuItemListener implements MenuItemCompat.OnActionExpandListener
{
	final SubSearchActivity activity;

	SubSearchMenuItemListener( SubSearchActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onMenuItemActionExpand( MenuItem item )
	{
		activity.floatingActionMenu.hideMenu( true );
		// Passes the swipe refresh layout's current enabled state into show.
		activity.mainBlockLayout.show( activity.searchView, ContextCompat.getDrawable( activity, R.drawable.main_block_search_bg ), false, activity.swipeRefreshLayout.isEnabled() );
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse( MenuItem item )
	{
		// The button comes back only if shareNextUri returns true. The fragment must be an
		// OnlineListFragment.
		Fragment fragment = activity.currentFragment();
		if ( fragment != null )
		{
			if ( ( (OnlineListFragment) fragment ).shareNextUri() )
			{
				activity.floatingActionMenu.showMenu( true );
			}
		}

		// Runs even when there is no current fragment; returning true lets the collapse proceed.
		activity.mainBlockLayout.hide();
		return true;
	}
}
