/*
 * Handles the finish result of a status request during login. On message 10031 it asks the
 * activity's sboxProvider whether it is logged in. If so, login continues with startSboxLogin; if
 * not, login completes through onLoginSucceeded. In both cases the SyncProvider given at
 * construction is passed on, and any other code goes to handleLoginError.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync.core.dispatch.FinishDispatcher;
import com.pelsavio.safesync.core.provider.SyncProvider;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class LoginSboxStatusCallback extends FinishDispatcher {

    final LoginActivity activity;
    final SyncProvider provider;

    LoginSboxStatusCallback(LoginActivity activity, SyncProvider provider) {
        super();
        this.activity = activity;
        this.provider = provider;
    }

    @Override
    public void onFinish(String requestType, int message) {
        SafeSyncLog.logDebug(
                "LoginActivity",
                String.format("SboxStatusCallback message(%d)", message)
        );
        if (message == 10031) {
            // The check reads activity.sboxProvider, not the provider field; the field is only
            // handed on to the next step.
            boolean canLoginSbox = activity.sboxProvider.isLoggedIn();
            SafeSyncLog.logDebug(
                    "LoginActivity",
                    String.format("canLoginSbox(%s)", String.valueOf(canLoginSbox))
            );
            if (canLoginSbox) {
                /**
                 * Continue to handle sbox service login.
                 */
                activity.startSboxLogin(provider);
            }
            else {
                activity.onLoginSucceeded(provider);
            }
        }
        else {
            activity.handleLoginError(message);
        }
    }

}
