/*
 * Broadcast receiver that reacts to connectivity-change intents by rechecking network availability
 * through the activity's appSettings and storing the result in its hasSavedAccount field.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.safesync4biz.dialog.FragmentUtils;

class LoginConnectivityReceiver extends BroadcastReceiver
{
	final LoginActivity activity;

	LoginConnectivityReceiver( LoginActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();
		if ( action.equals( "android.net.conn.CONNECTIVITY_CHANGE" ) )
		{
			boolean hasSaveedAccount = activity.appSettings.isNetworkAvailable( false );

			// Only a change from the stored value acts, so repeated broadcasts with the same state
			// do nothing; regaining network removes the NoNetworkDlgFragment, while losing it only
			// updates the flag.
			if ( hasSaveedAccount != activity.hasSavedAccount )
			{
				activity.hasSavedAccount = hasSaveedAccount;

				if ( activity.hasSavedAccount )
				{
					FragmentUtils.removeFragment( activity.fragmentManager, "NoNetworkDlgFragment" );
				}
			}
		}
	}
}
