/*
 * Methods the activity hosting the photo grid must provide: action bar, thumbnail loader, upload
 * start and cancel.
 */
package com.pelsavio.safesync4biz.photo;

import com.pelsavio.safesync4biz.widget.AppActionBar;

// interface for the callback
interface PhotoFileCallback {

    AppActionBar getAppActionBar();
    ThumbnailLoader getImageLoader();

    void startUpload();
    void onFileListCancel();
}
