/*
 * Builds a stream URL. It gets a login token for the user's base URL and appends that token to the
 * command URL as the _auth query parameter, then sends the result.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.loginparam.AbstractLoginParam;

public class StreamUrlCommand extends BaseTask {
    final HumyoProvider manager;

    StreamUrlCommand(final HumyoProvider manager, final String account, final String url, final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.manager = manager;
    }

    @Override
    final void execute() throws ErrorException {
        final AbstractLoginParam loginParam = this.manager.prefs.getLoginParam();
        final String baseUrl = loginParam.getServerHostUrl() + this.manager.getUserEmail();
        final String token = this.http.saveLogin(this.account, baseUrl, loginParam);
        final String streamUrl;
        // The separator depends on whether a query string already exists. For example, /a?x=1
        // becomes /a?x=1&_auth=T and /a becomes /a?_auth=T.
        if (this.url.contains("?")) {
            streamUrl = this.url + "&_auth=" + token;
        } else {
            streamUrl = this.url + "?_auth=" + token;
        }
        SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get stream url success", this.account));
        this.setResultAndSend(10121, streamUrl);
    }

    @Override
    final void onException(final ErrorException e) {
        this.handleException(e, 10122);
    }
}
