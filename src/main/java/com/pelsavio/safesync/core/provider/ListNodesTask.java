/*
 * Fetches one page of a directory listing from the server and parses it into a HumyoPage. It
 * stores the raw body in the directory cache under the page's uri and current page number, then
 * sends the page with 10051. A 404 gives 11109, and any other status except 200 gives 10052.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ListNodesTask extends BaseTask {
    final WebApiProvider context;
    private String url2 = null;
    
    ListNodesTask(final WebApiProvider context, final String account, final String url, final String authToken,
            final Handler handler, final EventListener listener) {
        super(account, url, authToken, handler, listener);
        this.context = context;
        // url2 keeps the constructor's url for the success log.
        this.url2 = url;
    }
    
    @Override
    final void execute() throws ErrorException, JSONException {
        Map<String, String> headers = new HashMap<String, String>();
        // Asks the server for English text in the response.
        headers.put("Accept-Language", "en");
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.GET, this.account, this.url, headers, 60 * 1000, 60 * 1000);
        int hStatus = hresponse.getStatusCode();
        if (hStatus == 404) {
            throw new ErrorException(11109);
        }
        if (hStatus != 200) {
            throw new ErrorException(10052);
        }
        
        String responseBody = hresponse.getBody();
        HumyoPage info = HumyoPage.parse(responseBody);
        int currentPage = info.getCurrentPage();
        // The cache key comes from the parsed page's own uri and page number, not from the request
        // url, so two request urls that return the same page share one entry.
        CacheEntry entry = context.cache.createEntryWithOffset(info.getUri(), currentPage, CacheManager.CACHE_TYPE.DIR, responseBody);
        // When no entry can be created, caching is skipped but the page is still sent.
        if (entry != null) {
            context.cache.putEntryWithOffset(info.getUri(), currentPage, entry);
        }
        SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) list nodes success url(%s)", this.account, this.url2));
        this.setResultAndSend(10051, info);
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10052);
    }
}
