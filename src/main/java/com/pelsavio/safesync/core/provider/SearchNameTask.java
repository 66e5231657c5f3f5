/*
 * Runs a name search with a GET on url and sends the parsed HumyoPage with 10161. Unlike
 * ListNodesTask, it does not cache the result page. A 404 gives 11109, and any other status except
 * 200 gives 10162.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;

import org.json.JSONException;

public class SearchNameTask extends BaseTask {
    final WebApiProvider context;
    
    SearchNameTask(final WebApiProvider context, final String account, final String url, final Handler handler, final EventListener listener) {
        super(account, url, handler, listener);
        this.context = context;
    }
    
    @Override
    final void execute() throws ErrorException, JSONException {
        // No Accept-Language header is sent here, unlike the listing request.
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.GET, this.account, this.url, 60 * 1000, 60 * 1000);
        int hStatus = hresponse.getStatusCode();
        if (hStatus == 404) {
            throw new ErrorException(11109);
        }
        if (hStatus != 200) {
            throw new ErrorException(10162);
        }
        
        HumyoPage info = HumyoPage.parse(hresponse.getBody());
        SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) search name success", this.account));
        this.setResultAndSend(10161, info);
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10162);
    }
}
