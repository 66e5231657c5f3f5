/*
 * Tracks connectivity for SubSearchActivity. On each connectivity-change broadcast it rechecks
 * availability through networkSettings and acts only when the result differs from the activity's
 * connected flag. Going online removes the no-network dialog fragment; going offline collapses the
 * search item, hides the main block and shows the no-network dialog.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.RefreshListener;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class SubSearchNetworkReceiver extends BroadcastReceiver
{
	final SubSearchActivity activity;

	SubSearchNetworkReceiver( SubSearchActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();
		if( action.equals( "android.net.conn.CONNECTIVITY_CHANGE" ) )
		{
			boolean online = activity.networkSettings.isNetworkAvailable( true );
			if( online != activity.connected )
			{
				activity.connected = online;
				SafeSyncLog.logInfo( "SubSearchActivity", String.format( "onReceive networkChanged mIsOnline(%s)", String.valueOf( activity.connected ) ) );

				if( activity.connected )
				{
					FragmentUtils.removeFragment( activity.fragmentManager, "NoNetworkDlgFragment" );
				}
				else
				{
					activity.handleMenuItem( activity.searchMenuItem );
					activity.mainBlockLayout.hide();
					activity.showNoNetworkDialog();
				}

				// After either transition, the current fragment is told to refresh, but only if it
				// implements RefreshListener.
				Fragment fragment = activity.currentFragment();
				if( fragment != null && ( fragment instanceof RefreshListener ) )
				{
					( (RefreshListener) fragment ).onRefresh();
				}
			}
		}
	}
}
