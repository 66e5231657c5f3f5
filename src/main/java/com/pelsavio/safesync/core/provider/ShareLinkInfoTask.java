/*
 * Reads a node's share link settings from a GET on url, copies the password-protected flag and the
 * expiry onto the node, and sends the node with 10091. A 404 is reported as a missing folder
 * (10103) or file (10102), the same codes CreateShareLinkTask uses; any other status except 200
 * gives 10092.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;

import org.json.JSONException;

public class ShareLinkInfoTask extends BaseTask {
    final WebApiProvider context;
    private HumyoNode node = null;
    
    ShareLinkInfoTask(final WebApiProvider context, final String account, final String url, final HumyoNode node,
            final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.context = context;
        this.node = node;
    }
    
    @Override
    final void execute() throws ErrorException, JSONException {
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.GET, this.account, this.url);
        int hStatus = hresponse.getStatusCode();
        if (hStatus == 404) {
            if (node.isContainer()) {
                throw new ErrorException(10103);
            } else {
                throw new ErrorException(10102);
            }
        }
        if (hStatus != 200) {
            throw new ErrorException(10092);
        }
        HumyoPage info = HumyoPage.parse(hresponse.getBody());
        // The node is updated in place, so the caller's object already holds these values when the
        // result arrives; the casts assume a HumyoNodeImplV1.
        boolean isPasswordProtected = info.isPasswordProtected();
        long expires = info.getExpires();
        ((HumyoNodeImplV1) node).setPasswordProtected(isPasswordProtected);
        ((HumyoNodeImplV1) node).setExpires(expires);
        SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get sharelink info success", this.account));
        this.setResultAndSend(10091, node);
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10092);
    }
}
