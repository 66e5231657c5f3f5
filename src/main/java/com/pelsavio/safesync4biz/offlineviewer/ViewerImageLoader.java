/*
 * Starts loading the image of an offline file record into an ImageView through BaseViewerLoader,
 * using the record's local path.
 */
package com.pelsavio.safesync4biz.offlineviewer;

import android.widget.ImageView;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync4biz.base.BaseViewerLoader;
import com.pelsavio.safesync4biz.base.BaseViewerLoader.ViewerLoaderState;
import com.pelsavio.safesync4biz.base.LoadStateListener;

import java.io.File;

public class ViewerImageLoader extends BaseViewerLoader {

    void loadThumbnail(OfflineFileRecord viewerInfo, ImageView imageView,
                       LoadStateListener loadListener) {
        // LOADING is reported before the base loader runs, so the page shows its progress bar at
        // once.
        loadListener.onLoadStateChanged(ViewerLoaderState.LOADING);

        final File decodedFile = new File(viewerInfo.getLocalPath());
        // The same path serves as both the file and the cache key, so records that share a path
        // share a cache entry.
        final String cacheKey = viewerInfo.getLocalPath();
        super.loadImage(viewerInfo,
                        cacheKey,
                        decodedFile,
                        imageView,
                        loadListener);
    }
}
