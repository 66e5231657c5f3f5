/*
 * Reacts to connectivity broadcasts for MainActivity by comparing current availability with the
 * activity's online flag and acting only on a change. Going online removes the no-network dialog.
 * Going offline closes the search item, hides the block layout and shows that dialog. After either
 * change each RefreshListener fragment is refreshed through OnlineStateRefresher.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelsavio.safesync4biz.callback2.RefreshListener;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class NetworkChangeReceiver extends BroadcastReceiver {
    final MainActivity activity;

    NetworkChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isOnline = activity.prefs.isNetworkAvailable(true);

            // The flag is compared and updated before any UI work, so a repeated broadcast with
            // the same state does nothing.
            if (isOnline != activity.online) {
                activity.online = isOnline;
                SafeSyncLog.logInfo("MainActivity", String.format("onReceive networkChanged mIsOnline(%s)", String.valueOf(activity.online)));

                if (activity.online) {
                    FragmentUtils.removeFragment(activity.fragmentManager, "NoNetworkDlgFragment");
                } else {
                    activity.handleMenuItem(activity.searchItem);
                    activity.blockLayout.hide();
                    activity.showNoNetworkDialog();
                }
                activity.forEachFragment(RefreshListener.class, new OnlineStateRefresher(this));
            }
        }
    }
}
