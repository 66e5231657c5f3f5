/*
 * Receives the account query during login. On message 10011 it copies email, space usage and quota
 * from the AccountStorage into the activity's settingsStore, then asks the activity to fetch the
 * sbox status with the same provider. Any other code goes to handleLoginError.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync.core.dispatch.QueryDispatcher;
import com.pelsavio.safesync.core.response.AccountStorage;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class LoginUserInfoCallback extends QueryDispatcher {

    final LoginActivity activity;
    final SyncProvider provider;

    LoginUserInfoCallback(LoginActivity activity, SyncProvider provider) {
        super();
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void onQuery(String requestType, int message, AccountStorage data) {
        SafeSyncLog.logDebug(
                "LoginActivity",
                String.format("UserInfoCallback message(%d)", message)
        );
        // User info received: store it and go on with the sbox status.
        if (message == 10011) {
            // data is read only on this branch, and the error branch never touches it.
            activity.settingsStore.setEmail(data.email);
            activity.settingsStore.setSpaceUsage(data.spaceUsage);
            activity.settingsStore.setSpaceQuota(data.spaceQuota);
            // The next login step starts only after all three settings have been written.
            activity.fetchSboxStatus(provider);
        }
        else {
            activity.handleLoginError(message);
        }
    }
}
