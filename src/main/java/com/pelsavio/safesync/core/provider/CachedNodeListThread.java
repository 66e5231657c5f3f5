/*
 * Serves a directory page from the local cache on its own thread instead of the network. It asks
 * the provider's loadPage for the stored page of url and page number, then posts either the page
 * or an error code through the handler to the listener. The Parcel it sends is built once in the
 * constructor, keyed by the caller's key and tagged with the url, so every outcome carries the
 * same key and tag.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.dispatch.EventListener;

import org.json.JSONException;

public class CachedNodeListThread extends Thread {
    final WebApiProvider context;
    private final String tag;
    private final String url;
    private final int page;
    private final Handler handler;
    private final EventListener listener;
    private final Parcel response;
    
    CachedNodeListThread(final WebApiProvider context, final String key, final String url, final int page,
            final Handler handler, final EventListener listener) {
        super();
        this.context = context;
        this.tag = key;
        this.url = url;
        this.page = page;
        this.handler = handler;
        this.listener = listener;
        // createParams builds the parcel from the key, and setTag then stores the url so the
        // receiver can tell which listing the reply belongs to.
        this.response = RandomUtil.createParams(key);
        this.response.setTag(url);
    }
    
    @Override
    public void run() {
        try {
            HumyoPage humyoPage = context.loadPage(this.url, this.page);
            if (humyoPage != null) {
                this.response.setValue(humyoPage);
                SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) list nodes from cache success url(%s)", this.tag, this.url));
                // Posts the same code that ListNodesTask sends after a network listing, so a
                // listener can handle cached and fetched pages alike.
                RandomUtil.postCallback(this.handler, this.listener, 10051, this.response);
            } else {
                SyncLog.warn(BaseSyncProvider.logTag, String.format("(%s) cache doesn't contain uri(%s)", this.tag, this.url));
                // A cache miss is turned into an ErrorException so that it reaches the shared
                // catch below and is posted as 10053.
                throw new ErrorException(10053);
            }
        } catch (JSONException jsone) {
            RandomUtil.postCallback(this.handler, this.listener, 11081, this.response);
        } catch (ErrorException err) {
            RandomUtil.postCallback(this.handler, this.listener, err.getCode(), this.response);
        }
    }
}
