/*
 * Handles the result of MainActivity's root directory request: on success it loads the listed
 * nodes and builds the tabs, otherwise it only logs an error.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync.core.response.NamedPage;
import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class RootDirCallback extends StatusDispatcher {
    final MainActivity activity;

    RootDirCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(String requestId, int status, NamedPage nameItem) {
        SafeSyncLog.logDebug("MainActivity", String.format("initRootDir ListDirCallback message(%d)", status));
        // The waiting dialog is removed before the status check, so it goes away on failure as
        // well as on success.
        FragmentUtils.removeFragment(activity.fragmentManager, "ActivityWaitingDlgFragment");

        // 10051: the root directory was listed
        if (status == 10051) {
            activity.loadNodes(nameItem.item);
            activity.initTabs();
        } else {
            SafeSyncLog.logError("MainActivity", "initRootDir listDir fail!");
        }
    }
}
