/*
 * Keeps SubSearchActivity's swipe refresh and options menu in step with the main block overlay.
 * Adding a block disables refresh, toggling sets refresh to the block's active flag, and removing
 * the floating menu block closes that menu.
 */
package com.pelsavio.safesync4biz.ui;

import android.view.View;

import com.pelsavio.safesync4biz.widget.MainBlockLayout;
import com.pelsavio.safesync4biz.widget.MainBlockListener;

class SubSearchMainBlockListener implements MainBlockListener
{
	final SubSearchActivity activity;

	SubSearchMainBlockListener( SubSearchActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onBlockAdded( MainBlockLayout mainBlockLayout, View view )
	{
		activity.swipeRefreshLayout.setEnabled( false );
		// When the added block is the search view, every options menu item is hidden; a null
		// optionsMenu skips this.
		if ( view == activity.searchView && activity.optionsMenu != null )
		{
			for ( int i = 0; i < activity.optionsMenu.size(); i++ )
			{
				activity.optionsMenu.getItem( i ).setVisible( false );
			}
		}
	}

	@Override
	public void onBlockToggled( MainBlockLayout mainBlockLayout, View view, boolean isActive )
	{
		activity.swipeRefreshLayout.setEnabled( isActive );
		// Toggling the search view makes all options items visible again; toggling the floating
		// menu instead closes it with animation.
		if ( view == activity.searchView && activity.optionsMenu != null )
		{
			for ( int i = 0; i < activity.optionsMenu.size(); i++ )
			{
				activity.optionsMenu.getItem( i ).setVisible( true );
			}

		}
		else if ( view == activity.floatingActionMenu )
		{
			activity.floatingActionMenu.close( true );
		}
	}

	@Override
	public void onBlockRemoved( MainBlockLayout mainBlockLayout, View view )
	{
		if ( view == activity.floatingActionMenu )
		{
			activity.floatingActionMenu.close( true );
		}
	}
}
