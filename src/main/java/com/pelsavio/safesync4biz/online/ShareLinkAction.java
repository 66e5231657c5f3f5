package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;

/**
 * Runs once the sync chain started for a get-share-link menu action has refreshed the mobile
 * settings and the share policy.
 */
class ShareLinkAction implements HumyoSession {

    final PopupMenuClickListener owner;

    ShareLinkAction(PopupMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {
        // Dismissed first because the menu action showed it before the chain started.
        owner.owner.dismissWaitingDialog();

        // Lockdown is checked before sharing state, so a node that is already shared only gets
        // the lockdown message too.
        if (owner.owner.settings.isShareLinkLockdown()) {
            MessageDialogFragment dialog = MessageDialogFragment.newInstance(owner.owner, 8,
                    owner.owner.getString(R.string.share_link_lockdown_title),
                    owner.owner.getString(R.string.share_link_lockdown_msg));
            FragmentUtils.showFragment(owner.owner.fragmentManager, dialog, "MessageDlgFragment");
        } else if (owner.node.isShared()) {
            // The link info comes back to ShareCallback, which opens the share settings.
            owner.owner.showWaitingDialog();
            owner.owner.syncProvider.cancelTask(owner.owner.currentTaskId);
            owner.owner.currentTaskId = owner.owner.syncProvider.getShareLinkInfo(owner.node,
                    owner.owner.mainHandler, owner.owner.renameCallback);
        } else {
            // The chosen settings come back as request 6, which calls shareLink.
            owner.owner.showShareSettings(owner.node);
        }
    }
}
