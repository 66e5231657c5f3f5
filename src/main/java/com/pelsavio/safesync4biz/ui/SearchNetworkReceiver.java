/*
 * Tracks connectivity for SearchActivity by comparing availability with the activity's online flag
 * on each connectivity broadcast. It removes the no-network dialog when back online and shows it
 * when offline. Unlike NetworkChangeReceiver it refreshes no fragments.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class SearchNetworkReceiver extends BroadcastReceiver {
    final SearchActivity activity;

    SearchNetworkReceiver(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isOnline = activity.prefs.isNetworkAvailable(true);
            // The flag is updated before the dialog work, so a repeated broadcast with the same
            // state is ignored.
            if (isOnline != activity.online) {
                activity.online = isOnline;
                SafeSyncLog.logInfo("SearchActivity", String.format("onReceive networkChanged mIsOnline(%s)", String.valueOf(activity.online)));
                if (activity.online) {
                    FragmentUtils.removeFragment(activity.fragmentManager, "NoNetworkDlgFragment");
                } else {
                    activity.showNoNetworkDialog();
                }
            }
        }
    }
}
