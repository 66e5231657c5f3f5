/*
 * Receives the result of a thumbnail-file request started for one node and image view. On code
 * 12021 it hands the downloaded fileHolder.file, with the node and its URI, to the loader's
 * loadImage. Any other code goes to handleGetFileError, which reports a load-state change to the
 * same listener.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import android.widget.ImageView;

import com.pelsavio.safesync.core.response.FileHolder;
import com.pelsavio.safesync.core.dispatch.BookmarkDispatcher;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.base.LoadStateListener;

class LoadCallback extends BookmarkDispatcher {
	final OnlineViewerLoader loader;
	final HumyoNode file;
	final ImageView imageView;
	final LoadStateListener callback;
	LoadCallback(
			OnlineViewerLoader loader, 
			HumyoNode file, 
			ImageView imageView, 
			LoadStateListener callback) {
		this.loader = loader;
		this.file = file;
		this.imageView = imageView;
		this.callback = callback;
	}
	@Override
	public void onBookmark(String id, int message, FileHolder fileHolder) {
		// Handle the request.
		if (message == 12021) {
			// download file successfully
			loader.loadImage(file, file.getUri(), fileHolder.file, imageView, callback);
		} else {
			loader.handleGetFileError(callback, message);
		}
	}
}
