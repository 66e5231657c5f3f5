/*
 * Reacts to system connectivity broadcasts for the online viewer, acting only when availability
 * flips against the flag the activity keeps. On regaining a network it removes the no-network
 * dialog and makes the pages near the current one retry loading. On losing it, the activity shows
 * that dialog.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelsavio.safesync4biz.dialog.FragmentUtils;

class ConnectivityReceiver extends BroadcastReceiver {
    final OnlineViewerActivity activity;

    ConnectivityReceiver(OnlineViewerActivity onlineViewerActivity) {
        activity = onlineViewerActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean shouldTryMobile = true;
            boolean networkOn = activity.networkStatus.isNetworkAvailable(shouldTryMobile);
            // Comparing with the stored flag means repeated broadcasts with an unchanged result do
            // nothing.
            if (activity.networkAvailable != networkOn) {
                activity.networkAvailable = networkOn;
                if (activity.networkAvailable) {
                    FragmentUtils.removeFragment(activity.fragmentManager,
                            "NoNetworkDlgFragment");
                    activity.applyToNearbyFragments(new FragmentRefreshAction(this));
                } else {
                    activity.onWaitingCancelled();
                }
            }
        }
    }
}
