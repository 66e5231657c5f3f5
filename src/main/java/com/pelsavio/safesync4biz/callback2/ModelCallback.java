/*
 * Callback that delivers a prepared FolderSwitchView once its model is ready.
 */
package com.pelsavio.safesync4biz.callback2;

import com.pelsavio.safesync4biz.callback.FolderSwitchView;

public interface ModelCallback {
    void onModelReady(FolderSwitchView folderSwitchView);
}
