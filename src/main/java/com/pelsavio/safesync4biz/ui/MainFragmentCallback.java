/*
 * Refreshes the MainActivity's pages when a transfer starts. It walks every fragment of type
 * TransferCallback with a FragmentRefresher, which calls onLoaded on each one that is added. Stop,
 * resume and pause events do nothing.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync.core.dispatch.TransferStopDispatcher;
import com.pelsavio.safesync.core.response.ProviderEntry;
import com.pelsavio.safesync4biz.callback2.TransferCallback;

class MainFragmentCallback extends TransferStopDispatcher {

    final MainActivity activity;

    MainFragmentCallback(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onStart(String requestType, int message, ProviderEntry data) {
        activity.forEachFragment(TransferCallback.class, new FragmentRefresher(this));
    }

    @Override
    public void onStop(String requestType, int message) {
    }

    @Override
    public void onResume(String requestType, int message, ProviderEntry data) {
    }

    @Override
    public void onPause(String requestType, int message, ProviderEntry data) {
    }
}
