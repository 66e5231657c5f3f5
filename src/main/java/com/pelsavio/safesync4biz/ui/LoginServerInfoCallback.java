/*
 * Handles the server-settings reply during login. On code 10021 it logs the settings and stores
 * the server and API versions in the activity's settingsStore. When the server reports a different
 * host, it also updates the global server host URL and rebuilds the login parameters. It then
 * starts the SSFE login. Any other code goes to handleLoginError.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync.core.dispatch.CalendarDispatcher;
import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync.core.response.ServerSettings;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class LoginServerInfoCallback extends CalendarDispatcher
{
	final LoginActivity activity;

	LoginServerInfoCallback( LoginActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onCalendar( String tag, int message, ServerSettings serverInfo )
	{
		SafeSyncLog.logDebug( "LoginActivity", String.format( "ServerInfoCallback message(%d)", message ) );

		if ( message == 10021 )
		{
			SafeSyncLog.logDebug( "LoginActivity",
				String.format( "serverHostUrl(%s), serverVersion(%s), apiVersion(%s), canFavorite(%s), canNotification(%s)",
				serverInfo.serverHostUrl, String.valueOf( serverInfo.serverVersion ), serverInfo.apiVersion, serverInfo.canFavorite, serverInfo.canNotification ) );

			activity.settingsStore.setServerVersion( serverInfo.serverVersion );
			activity.settingsStore.setApiVersion( serverInfo.apiVersion );

			// The provider is fetched before the host check and passed to startSsfeLogin either
			// way.
			SyncProvider syncProvider = activity.syncProvider.getSyncProvider();

			// maybe need to change server url
			if ( !serverInfo.serverHostUrl.equalsIgnoreCase( HumyoConstant.serverHostUrl ) )
			{
				SafeSyncLog.logDebug( "LoginActivity", "change server url!" );

				String user = activity.loginNameEdit.getText().toString();
				String password = activity.passwordEdit.getText().toString();
				boolean rememberMe = activity.rememberSwitch.isChecked();
				// The static host is overwritten before the new EnterpriseLoginParam is built, so
				// the parameters and later readers of the constant both see the reported host;
				// user, password and remember-me are reread from the form.
				HumyoConstant.serverHostUrl = serverInfo.serverHostUrl;
				activity.loginParam = new EnterpriseLoginParam( HumyoConstant.serverHostUrl, user, password, rememberMe );
			}

			activity.startSsfeLogin( syncProvider );
		}
		else
		{
			activity.handleLoginError( message );
		}
	}
}
