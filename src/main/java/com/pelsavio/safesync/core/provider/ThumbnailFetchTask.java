/*
 * Delivers a node's thumbnail as a File from the file cache, refreshing it from the server on
 * request. With fetchFromServer false it only checks the cache and sends 12022 on a miss. With it
 * true, a HEAD on the node's server url supplies Content-Length, Last-Modified and ETag; the
 * cached file is reused while its saved ETag matches, and otherwise the thumbnail is downloaded
 * into a new cache entry. Cache lookups and putEntry use uri, while the download and the entry
 * creation use url, which the constructor passes to the base class from the same uri argument.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.FileUtils;

import java.io.File;
import java.util.Map;

public class ThumbnailFetchTask extends BaseTask {
    final WebApiProvider context;
    private final String uri;
    private final HumyoNode node;
    private final boolean fetchFromServer;
    
    ThumbnailFetchTask(final WebApiProvider context, final String email, final String uri,
            final HumyoNode node, final boolean fetchFromServer, final Handler handler, final EventListener listener) {
        super(email, uri, handler, listener);
        this.context = context;
        this.uri = uri;
        this.node = node;
        this.fetchFromServer = fetchFromServer;
    }
    
    @Override
    final void execute() throws ErrorException {
        CacheEntry entry = context.cache.getEntry(uri, CacheManager.CACHE_TYPE.FILE);
        if (!this.fetchFromServer) {
            // A cached entry is used without checking that its file still exists on disk.
            if (entry != null && entry.getFile() != null) {
                SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) get from cache", this.account));
                this.setResultAndSend(12021, new File(entry.getFile().getAbsolutePath()));
            } else {
                SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) no cache data", this.account));
                this.sendErrorNotHttp(12022);
            }
        } else {
            // The HEAD goes to the server url plus the node's uri, not to this task's url.
            Map<String, String> headers = fetchHeaders(this.account, this.node);
            // Long.parseLong throws NumberFormatException, not ErrorException, when Content-Length
            // is missing or not a number.
            long fileSizeNew = Long.parseLong((String) headers.get("Content-Length"));
            // An epoch Last-Modified makes eTagNew null, which the check below treats as fresh, so
            // any existing entry is served; with no entry, the download proceeds and stores a null
            // ETag.
            String eTagNew = FileUtils.isEpochTime(((String) headers.get("Last-Modified"))) ? null : (String)headers.get("ETag");
            if (entry != null) {
                String eTag = entry.getUrl();
                // Fresh means either no new ETag or one equal to the ETag saved in the entry's url
                // field.
                if (eTagNew == null || eTagNew.equals(eTag)) {
                    SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) get from cache, cache data is up-to-date", this.account));
                    if (entry.getFile() != null) {
                        this.setResultAndSend(12021, new File(entry.getFile().getAbsolutePath()));
                    } else {
                        SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) get from cache, no cache file", this.account));
                        this.sendErrorNotHttp(12022);
                    }
                    return;
                } else {
                    SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) get from server, cache data is out-of-date", this.account));
                    context.cache.removeEntry(uri, CacheManager.CACHE_TYPE.FILE);
                }
            } else {
                SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) get from server, no cache data", this.account));
            }
            // Unlike FileDownloadTask, this reserves the space directly, and a false result gives
            // 11083.
            if (!context.cache.reserveSpace(fileSizeNew)) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) cache has no enough space to download thumb", this.account));
                throw new ErrorException(11083);
            }
            CacheEntry entryNew = context.cache.createEntryWithOffset(this.url, 0L, CacheManager.CACHE_TYPE.FILE, null);
            if (entryNew == null) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) create new cache fail", this.account));
                throw new ErrorException(12023);
            }
            File fileNew = entryNew.getFile();
            if (fileNew == null) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) cache output file is null", this.account));
                throw new ErrorException(12023);
            }
            // No progress callback is passed, so no progress updates are posted during this
            // download.
            this.http.requestWithFile(HttpManager.METHOD.BO_GET, this.account, this.url, null, entryNew.getFile(), null);
            entryNew.setSize(fileSizeNew);
            entryNew.setUrl(eTagNew);
            // The checksum field holds a MIME type here as well, fixed to image/jpeg whatever type
            // the server sends.
            entryNew.setChecksum("image/jpeg");
            context.cache.putEntry(uri, entryNew);
            SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) get thumbnail success", this.account));
            this.setResultAndSend(12021, fileNew);
        }
    }
    
    private Map<String, String> fetchHeaders(String email, HumyoNode node) {
        StringBuilder builder = new StringBuilder();
        builder.append(this.context.appConfig.getServerUrl()).append(node.getUri());
        return this.http.request(HttpManager.METHOD.HEAD, email, builder.toString()).getHeaders();
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 12023);
    }
}
