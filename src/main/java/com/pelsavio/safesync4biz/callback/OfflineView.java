/*
 * Contract for an offline screen exposing its image viewer, refresh and network-change hooks.
 */
package com.pelsavio.safesync4biz.callback;

import com.pelsavio.safesync4biz.offlineviewer.ViewerImageLoader;

public interface OfflineView {

    ViewerImageLoader getOfflineViewer();

    void refresh();

    void onNetworkChanged();

}
