/*
 * Methods the activity hosting the folder list must provide: open, cancel, action bar, thumbnail
 * loader and folders.
 */
package com.pelsavio.safesync4biz.photo;

import com.pelsavio.safesync4biz.widget.AppActionBar;

import java.util.ArrayList;

// interface for the callback
interface PhotoFolderCallback {

    void openFolder(int position);
    void onCancel();

    AppActionBar getAppActionBar();
    ThumbnailLoader getImageLoader();

    ArrayList getFolders();

}
