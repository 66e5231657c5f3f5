/*
 * Login result dispatcher that logs each notify code and then either fetches user info with the
 * stored SyncProvider or reports a login error.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync.core.dispatch.NotifyDispatcher;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class LoginCallbackImpl extends NotifyDispatcher
{
	final LoginActivity activity;
	final SyncProvider provider;

	LoginCallbackImpl( LoginActivity activity, SyncProvider provider )
	{
		this.activity = activity;
		this.provider = provider;
	}
	
	@Override
	public void onNotify( String tag, int message )
	{
		SafeSyncLog.logDebug( "LoginActivity", String.format( "LoginCallback message(%d)", message ) );

		// Only the exact code 10001 proceeds; every other value, including unknown ones, goes to
		// handleLoginError.
		if ( message == 10001 )
		{
			activity.fetchUserInfo( provider );
		}
		else
		{
			activity.handleLoginError( message );
		}
	}
}
