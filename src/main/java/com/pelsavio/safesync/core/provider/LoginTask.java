/*
 * Logs in by having the HTTP manager save the account, url and login parameters, then stores those
 * parameters in prefs and copies their server host url into appConfig. Prefs and config are only
 * updated when saveLogin returns without throwing, and any ErrorException falls back to 11106.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.loginparam.AbstractLoginParam;

public class LoginTask extends BaseTask {
    final WebApiProvider context;
    private AbstractLoginParam loginParam = null;
    
    LoginTask(final WebApiProvider context, final String account, final String url, final AbstractLoginParam loginParam, final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.context = context;
        this.loginParam = loginParam;
    }
    
    @Override
    final void execute() throws ErrorException {
        this.http.saveLogin(this.account, this.url, this.loginParam);
        context.prefs.setLoginParam(this.loginParam);
        context.appConfig.setServerHostUrl(this.loginParam.getServerHostUrl());
        SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) login success", this.account));
        // The success code carries no payload.
        this.setResultAndSend(10001, null);
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 11106);
    }
}
