/*
 * Handles MainActivity's upgrade package request: both callbacks clear the pending task id, and a
 * non-empty download URL in the result replaces any open upgrade dialog with a new one carrying
 * that URL.
 */
package com.pelsavio.safesync4biz.ui;

import android.os.Bundle;

import com.pelsavio.safesync.core.response.TextResult;
import com.pelsavio.safesync.core.dispatch.ProgressDispatcher;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MobileUpgradeDialogFragment;

class UpgradeCallback extends ProgressDispatcher {
    final MainActivity activity;

    UpgradeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(String requestId, int status, TextResult result) {
        activity.packageTaskId = null;
        String url = result != null ? result.text : null;
        // A null result, null text or empty text leaves the dialog untouched.
        if (url != null && url.length() > 0) {
            // Removing any dialog under the same tag first means the new one is not stacked on an
            // old one.
            FragmentUtils.removeFragment(activity.fragmentManager, "MobileUpgrateDlgFragment");

            Bundle arg = new Bundle();
            arg.putString("MobileDownloadUrl", url);
            MobileUpgradeDialogFragment dlg = new MobileUpgradeDialogFragment();
            dlg.setArguments(arg);
            FragmentUtils.showFragment(activity.fragmentManager, dlg, "MobileUpgrateDlgFragment");
        }
    }

    @Override
    public void onAck(String requestId, int status) {
        activity.packageTaskId = null;
    }
}
