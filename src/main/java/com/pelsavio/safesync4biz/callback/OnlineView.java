/*
 * Extends OnlineViewerCallback with access to the online viewer loader, plus refresh, page reload
 * and selection-change hooks.
 */
package com.pelsavio.safesync4biz.callback;

import com.pelsavio.safesync4biz.onlineviewer.OnlineViewerLoader;

public interface OnlineView extends OnlineViewerCallback {

    OnlineViewerLoader getOnlineViewer();

    void refresh();

    void reloadPage();

    void onSelectionChanged();

}
