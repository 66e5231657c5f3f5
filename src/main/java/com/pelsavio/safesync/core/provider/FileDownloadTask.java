/*
 * Downloads a file into the file cache, reusing the cached copy when the server reports it
 * unchanged. A HEAD request carries the cached ETag as If-None-Match. A 304 with a cached file
 * still on disk returns that path at once; otherwise the old entry is dropped, space is checked, a
 * new entry is created and the body is streamed into its file while FileDownloadListener reports
 * progress. The result is a NamedItem whose name is the local path and whose label is the MIME
 * type; it is enabled when the url ends in the configured file suffix.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.data.NamedItem;
import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileDownloadTask extends BaseTask {
    final WebApiProvider context;
    
    FileDownloadTask(final WebApiProvider context, final String key, final String url, final Handler handler, final EventListener listener) {
        super(key, url, handler, listener);
        this.context = context;
    }
    
    @Override
    final void execute() throws ErrorException {
        CacheEntry entry = context.cache.getEntry(this.url, CacheManager.CACHE_TYPE.FILE);
        String eTag = null;
        Map<String, String> headers = null;
        if (entry != null && entry.getUrl() != null) {
            // The entry's url field holds the ETag saved by the previous download (setUrl(eTagNew)
            // below), not a url.
            eTag = entry.getUrl();
            headers = new HashMap<String, String>();
            headers.put("If-None-Match", eTag);
        }
        
        NamedItem ni = new NamedItem();
        // The suffix is removed before the MIME lookup, so a name made of report.pdf plus the
        // suffix is typed as report.pdf; replace removes every occurrence, not just a trailing
        // one.
        ni.setLabel(FileUtils.getMimeType(this.url.replace(context.appConfig.getFileSuffix(), "")));
        if (this.url.endsWith(context.appConfig.getFileSuffix())) {
            ni.setEnabled(true);
        }
        
        HttpResponse hresponse = this.http.request(HttpManager.METHOD.HEAD, this.account, this.url, headers);
        int hStatus = hresponse.getStatusCode();
        // When isLimited is false, a 304 is not served from the cache and falls through to a full
        // download, as does a 304 whose cached file is gone.
        boolean cacheEnabled = context.cache.isLimited();
        // not modified: serve the cached copy if it is still on disk
        if (hStatus == 304 && cacheEnabled && entry != null) {
            File tmpFile = entry.getFile();
            if (tmpFile != null && tmpFile.exists()) {
                ni.setName(tmpFile.getAbsolutePath());
                SyncLog.debug(BaseSyncProvider.logTag, String.format("(%s) get file from cache", this.account));
                this.setResultAndSend(10073, ni);
                return;
            } else {
                SyncLog.warn(BaseSyncProvider.logTag, String.format("(%s) not modified but file doesn't exist now", this.account));
            }
        } else if (hStatus == 404) {
            throw new ErrorException(11108);
        } else if (hStatus != 200 && hStatus != 304) {
            throw new ErrorException(10074);
        }
        
        String lastModifiedDate = (String) hresponse.getHeaders().get("Last-Modified");
        // A Last-Modified at epoch time is rejected with 11096 before any change is made to the
        // cache.
        if (FileUtils.isEpochTime(lastModifiedDate)) {
            throw new ErrorException(11096);
        } else {
            // The old entry is removed before the new one is created, so a download that fails
            // after this point leaves no cached copy for this url.
            context.cache.removeEntry(url, CacheManager.CACHE_TYPE.FILE);
            
            String eTagNew = (String) hresponse.getHeaders().get("ETag");
            long contentLength = 0;
            // A missing or non-numeric Content-Length leaves contentLength at 0, which is then
            // passed to checkSpace and stored as the entry size.
            try {
                String contentLengthStr = (String) hresponse.getHeaders().get("Content-Length");
                contentLength = Long.parseLong(contentLengthStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // checkSpace's two failure codes are rethrown as they are; any other value counts as
            // enough room.
            int ret = context.cache.checkSpace(contentLength);
            if (ret == 11082) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) cache has no enough cache to download file", this.account));
                throw new ErrorException(11082);
            } else if (ret == 11083) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) cache has no enough space to download file", this.account));
                throw new ErrorException(11083);
            }
            
            CacheEntry entryNew = context.cache.createEntry(this.url, CacheManager.CACHE_TYPE.FILE, null);
            if (entryNew == null) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) create new cache fail", this.account));
                throw new ErrorException(10074);
            }
            if (entryNew.getFile() == null) {
                SyncLog.error(BaseSyncProvider.logTag, String.format("(%s) cache output file is null", this.account));
                throw new ErrorException(10074);
            }
            
            // Code 10071 is posted before the transfer starts, followed by 10072 progress from
            // FileDownloadListener and finally 10073 with the result.
            if (this.handler != null && this.listener != null) {
                Parcel params;
                params = new Parcel();
                params.setKey(this.account);
                RandomUtil.postCallback(this.handler, this.listener, 10071, params);
            }
            
            // The entry is only registered by putEntry after this returns, so an exception during
            // the transfer leaves the new entry unregistered.
            this.http.requestWithFile(HttpManager.METHOD.BO_GET, this.account, this.url, null, entryNew.getFile(), new FileDownloadListener(this));
            ni.setName(entryNew.getFile().getAbsolutePath());
            
            // The new ETag goes into the url field, which the next run sends as If-None-Match; the
            // MIME type goes into the checksum field.
            entryNew.setUrl(eTagNew);
            entryNew.setSize(contentLength);
            entryNew.setChecksum(ni.getLabel());
            context.cache.putEntry(this.url, entryNew);
            
            SyncLog.info(BaseSyncProvider.logTag, String.format("(%s) download file success", this.account));
            this.setResultAndSend(10073, ni);
        }
    }
    
    @Override
    final void onException(ErrorException e) {
        this.handleException(e, 10074);
    }
}
