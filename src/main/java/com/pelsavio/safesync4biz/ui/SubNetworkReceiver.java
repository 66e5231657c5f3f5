/*
 * Tracks connectivity for SubActivity, acting on a connectivity broadcast only when availability
 * differs from the activity's connected flag. Going online removes the no-network dialog. Going
 * offline closes the search menu item, hides the block layout and shows that dialog. After either
 * change the current fragment is refreshed if it implements RefreshListener.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;

import com.pelsavio.safesync4biz.callback2.RefreshListener;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class SubNetworkReceiver extends BroadcastReceiver {
    final SubActivity activity;

    SubNetworkReceiver(SubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isOnline = activity.settings.isNetworkAvailable(true);

            // The flag is set before the UI work, so a second broadcast with the same state is
            // ignored.
            if (isOnline != activity.connected) {
                activity.connected = isOnline;
                SafeSyncLog.logInfo("SubActivity", String.format("onReceive networkChanged mIsOnline(%s)", String.valueOf(activity.connected)));

                if (activity.connected) {
                    FragmentUtils.removeFragment(activity.fragmentManager, "NoNetworkDlgFragment");
                } else {
                    activity.handleMenuItem(activity.searchMenuItem);
                    activity.mainBlockLayout.hide();
                    activity.showNoNetworkDialog();
                }

                // Only the current fragment is refreshed; a null fragment or one that is not a
                // RefreshListener is skipped.
                Fragment fragment = activity.getCurrentFragment();
                if (fragment != null && fragment instanceof RefreshListener) {
                    ((RefreshListener) fragment).onRefresh();
                }
            }
        }
    }
}
