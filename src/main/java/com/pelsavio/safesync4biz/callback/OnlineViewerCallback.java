package com.pelsavio.safesync4biz.callback;

import com.pelsavio.safesync4biz.onlineviewer.OnlineViewerLoader;

/**
 * What the online viewer fragment needs from its host: the shared thumbnail loader, refresh and
 * page reload, and a hook for page changes.
 */
public interface OnlineViewerCallback {

    OnlineViewerLoader getOnlineViewer();

    void refresh();

    void reloadPage();

    void onSelectionChanged();
}
