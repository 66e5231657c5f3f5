package com.pelsavio.safesync4biz.onlineviewer;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.base.BaseViewerLoader;
import com.pelsavio.safesync4biz.base.BaseViewerLoader.ViewerLoaderState;
import com.pelsavio.safesync4biz.base.LoadStateListener;
import com.pelsavio.safesync4biz.data.NetworkHelper;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads remote images into viewer pages, from the drawable cache when present, otherwise by
 * requesting the file from the sync provider.
 */
public class OnlineViewerLoader extends BaseViewerLoader {

	private Handler handler = null;
	/**
	 * HumyoNode to request id; wrapped in a synchronized map so each put and lookup is atomic on
	 * its own.
	 */
	private Map pendingRequests;

	OnlineViewerLoader() {
		// Bound to the looper of the thread that constructs the loader, and passed to every file
		// request.
		handler = new Handler();
		pendingRequests = Collections.synchronizedMap(new HashMap());
	}

	void loadImage(
			final HumyoNode file, 
			final ImageView imageView, 
			LoadStateListener pageStateCallback) {
		// LOADING is reported before the cache check, so listeners always see it ahead of SUCC or
		// an error state.
		pageStateCallback.onLoadStateChanged(ViewerLoaderState.LOADING);
		BitmapDrawable drawable = getCachedDrawable(file.getUri());
		// Get bitmap from local cache.
		if (drawable != null) {
			imageView.getLayoutParams().width = width;
			imageView.getLayoutParams().height = height;
			setImageWithTransition(imageView, drawable);
			pageStateCallback.onLoadStateChanged(ViewerLoaderState.SUCC);
		} else {
			// Download file from the server
			cancelPending(file); // Ensure there is only one request to the same file.
			boolean networkAvailable = NetworkHelper.getInstance().isNetworkAvailable(true);
			String reqId = CoreFacade.getInstance().getSyncProvider().getThumbnailFile(
					file, true, networkAvailable, handler, 
					new LoadCallback(this, file, imageView, pageStateCallback));
			// Put the requested file into the map.
			pendingRequests.put(file, reqId);
		}
	}

	/**
	 * Drops any outstanding download for the file and the load tied to the view.
	 */
	void showImage(HumyoNode file, ImageView imageView) {
		cancelPending(file);
		cancelLoad(imageView);
	}

	private void cancelPending(HumyoNode file) {
		// Only cancels; the entry stays in the map until the next put for the same file overwrites
		// it.
		if (pendingRequests.containsKey(file)) {
			CoreFacade.getInstance().getSyncProvider().cancelTask((String)pendingRequests.get(file));
		}
	}

	/**
	 * @param pageStateCallback
	 * 		handle the result of file request
	 * @param message
	 * 		the result of file request
	 */
	void handleGetFileError(
			LoadStateListener pageStateCallback, 
			int message) {
		SafeSyncLog.logError("OnlineViewerLoader", 
				String.format("handleGetFileError(%d)", message));
		// Every message, listed or not, is reported as NO_NETWORK; the code itself is only logged.
		switch (message) {
		case 11085:
			pageStateCallback.onLoadStateChanged(ViewerLoaderState.NO_NETWORK);
			break;
		case 11108:
			pageStateCallback.onLoadStateChanged(ViewerLoaderState.NO_NETWORK);
			break;
		default:
			pageStateCallback.onLoadStateChanged(ViewerLoaderState.NO_NETWORK);
			break;
		}
	}
}
