/*
 * Receives the result of a sync request made during login and reports it back to the LoginActivity
 * it was built with. It also passes on the SyncProvider it holds, so the activity can finish login
 * or show the error.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync.core.dispatch.SyncDispatcher;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class LoginSboxCallback extends SyncDispatcher {

    final LoginActivity activity;
    final SyncProvider provider;

    LoginSboxCallback(LoginActivity activity, SyncProvider provider) {
        super();
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void onSync(String tag, int message) {
        SafeSyncLog.logDebug(
                "LoginActivity",
                String.format("LoginSboxCallback message(%d)", message)
        );

        // Only message 10191 counts as success; every other code, including unknown ones, goes to
        // handleLoginError.
        if (message == 10191) {
            activity.onLoginSucceeded(provider);
        }
        else {
            activity.handleLoginError(message);
        }
    }
}
