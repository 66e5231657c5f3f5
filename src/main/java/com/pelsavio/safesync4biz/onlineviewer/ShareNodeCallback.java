/*
 * Final step of the share action, run after settings and policy have been refreshed. Using the
 * freshly stored lockdown flag and the node's shared state, it shows either a lockdown message, a
 * request for the existing share link, or the dialog for creating a new link.
 */
package com.pelsavio.safesync4biz.onlineviewer;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;
import com.pelsavio.safesync4biz.dialog.ShareSettingDlgFragment;

class ShareNodeCallback implements Action {

    final OnlineViewerFragment owner;

    ShareNodeCallback(OnlineViewerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void execute() {
        // The waiting dialog shown by handleMenuAction is closed first; only the already-shared
        // branch opens a new one.
        owner.dismissWaitingDialog();

        MessageDialogFragment msgDlg = null;

        // Lockdown wins over everything else, so no link request is made while it is set.
        if (owner.policyStore.isShareLinkLockdown()) {
            msgDlg =
                MessageDialogFragment.newInstance(owner, OnlineViewerFragment.REQUEST_MESSAGE_DLG,
                    owner.getString(R.string.share_link_lockdown_title),
                    owner.getString(R.string.share_link_lockdown_msg));

            FragmentUtils.showFragment(owner.fragmentManager, msgDlg, "MessageDlgFragment");
        } else if (owner.node.isShared()) {
            // Show waiting dialog.
            owner.showWaitingDialog();

            // Cancel core working task.
            owner.syncProvider.cancelTask(owner.pendingTaskId);

            // To get share link.
            owner.pendingTaskId = owner.syncProvider.getShareLinkInfo(owner.node, owner.handler, owner.shareStatusCallback);
        }
        else {
            // The settings chosen in this dialog return through REQUEST_FILE_L_SHARE_SETTINGS,
            // where shareLink is called.
            ShareSettingDlgFragment dlg = ShareSettingDlgFragment.newInstance(
                owner, OnlineViewerFragment.REQUEST_FILE_L_SHARE_SETTINGS,
                owner.node);

            FragmentUtils.showFragment(owner.fragmentManager, dlg, "ShareSettingDlgFragment");
        }
    }
}
