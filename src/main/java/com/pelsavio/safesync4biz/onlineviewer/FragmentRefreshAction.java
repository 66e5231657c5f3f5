/*
 * A page action that makes a viewer fragment retry loading its content, used when connectivity
 * returns.
 */
package com.pelsavio.safesync4biz.onlineviewer;

class FragmentRefreshAction implements FragmentAction {
    final ConnectivityReceiver receiver;

    FragmentRefreshAction(ConnectivityReceiver connectivityReceiver) {
        receiver = connectivityReceiver;
    }

    @Override
    public void apply(OnlineViewerFragment viewerFragment) {
        viewerFragment.retryLoad();
    }
}
