/*
 * Applies the result of an OfflineLoadTask to OfflineFragment. It replaces the shared item list in
 * place, redraws it and stops the progress indicators. It then sets the tab badge and finally runs
 * the optional follow-up LoadCallback.
 */
package com.pelsavio.safesync4biz.offline;

import com.pelsavio.safesync4biz.dialog.FragmentUtils;

import java.util.ArrayList;

class ListLoadCallback implements OfflineLoadListener {
    final OfflineFragment fragment;
    final boolean showProgress;
    final LoadCallback callback;

    ListLoadCallback(OfflineFragment fragment, boolean showProgress, LoadCallback callback) {
        this.fragment = fragment;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    public void onLoaded(ArrayList items, int count) {
        // Locks the same list that OfflineFragment.loadItems locks when storage is missing, so the
        // two never rewrite it at the same time.
        synchronized (fragment.extraItems) {
            fragment.extraItems.clear();
            fragment.extraItems.addAll(items);
            fragment.hideFooter();
            fragment.notifyDataChanged();

            if (showProgress) {
                FragmentUtils.removeFragment(fragment.fragmentManager, "WaitingDialogFragment");
            }
            fragment.swipeRefreshLayout.setRefreshing(false);

            // A count of 3 shows "3" on the tab. Zero or less passes null instead.
            if (count > 0) {
                fragment.tabBar.setTabNotifyText(fragment, String.valueOf(count));
            } else {
                fragment.tabBar.setTabNotifyText(fragment, null);
            }

            if (callback != null) {
                callback.onComplete();
            }
        }
    }
}
