/*
 * Handles the popup menu for one HumyoNode. Each click is first gated by owner.createFooterView;
 * when that returns false, a long toast refuses the action. Otherwise each known menu id either
 * opens a dialog with its own request code and tag, starts the share-link flow through
 * setUiCallback, or downloads the node for offline use. Unknown ids return false.
 */
package com.pelsavio.safesync4biz.online;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.DeleteNodeDialogFragment;
import com.pelsavio.safesync4biz.dialog.DeleteOfflineDialogFragment;
import com.pelsavio.safesync4biz.dialog.DownloadLargeDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.RenameNodeDialogFragment;
import com.pelsavio.safesync4biz.dialog.StopShareDlgFragment;
import com.pelsavio.safesync4biz.util.AppUtils;

class PopupMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    final OnlineBaseFragment owner;
    final HumyoNode node;

    PopupMenuClickListener(OnlineBaseFragment owner, HumyoNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Returning true here marks the click as handled although no action ran.
        if (!owner.createFooterView()) {
            AppUtils.showToastById(owner.getActivity(), R.string.can_not_do_action,
                    Toast.LENGTH_LONG);
            return true;
        }

        switch (item.getItemId()) {
            case R.id.online_get_share:
                owner.showWaitingDialog();
                // ShareLinkAction receives this listener, which gives it access to both the
                // fragment and the node.
                owner.setUiCallback(new ShareLinkAction(this));
                break;
            case R.id.share_stop_link:
                // If the node is not marked shared, the current page is reloaded and a toast asks
                // the user to try again, instead of opening the stop dialog.
                if (node.isShared()) {
                    StopShareDlgFragment stopDialog = StopShareDlgFragment.newInstance(owner,
                            23, node);
                    FragmentUtils.showFragment(owner.fragmentManager, stopDialog,
                            "StopShareDlgFragment");
                } else {
                    owner.requestListDir(owner.currentNode.getUri(), owner.currentPage, true);
                    AppUtils.showToastById(owner.getActivity(), R.string.unshare_fail_again,
                            Toast.LENGTH_LONG);
                }
                break;
            case R.id.online_save_offline:
                // Without mounted external storage, a short toast is shown and no download or
                // dialog follows.
                if (!StorageUtils.isExternalStorageMounted()) {
                    AppUtils.showToastById(owner.getActivity(), R.string.no_sdcard,
                            Toast.LENGTH_SHORT);
                    break;
                }
                // Files of 10 MB or more off Wi-Fi need confirmation first
                if (!owner.networkState.isWifi() && node.getSize() >= 10485760L) {
                    // A 12 MB file off Wi-Fi reaches this confirmation. On Wi-Fi, or for a 5 MB
                    // file off Wi-Fi, downloadNode below runs at once.
                    DownloadLargeDialogFragment offlineConfirm = DownloadLargeDialogFragment.showDialog(owner,
                            14, node);
                    FragmentUtils.showFragment(owner.fragmentManager, offlineConfirm,
                            "DownloadLargeDlgFragment");
                    break;
                }
                owner.downloadNode(node);
                break;
            case R.id.online_remove_offline:
                // The offline record is looked up by the node's remote uri and passed to the
                // dialog without a null check here.
                OfflineFileRecord record = owner.offlineProvider.getByRemotePath(node.getUri());
                DeleteOfflineDialogFragment confirmDialog = DeleteOfflineDialogFragment.showDialog(owner,
                        13, record);
                FragmentUtils.showFragment(owner.fragmentManager, confirmDialog,
                        "DeleteOfflineDlgFragment");
                break;
            case R.id.online_rename:
                RenameNodeDialogFragment renameDialog = RenameNodeDialogFragment.newInstance(owner,
                        3, node);
                FragmentUtils.showFragment(owner.fragmentManager, renameDialog,
                        "RenameNodeDlgFragment");
                break;
            case R.id.online_delete:
                DeleteNodeDialogFragment deleteDialog = DeleteNodeDialogFragment.showDialog(owner,
                        4, node);
                FragmentUtils.showFragment(owner.fragmentManager, deleteDialog,
                        "DeleteNodeDlgFragment");
                break;

            default:
                // Only this branch returns false; every handled id, including the ones that stop
                // early with a toast, returns true below.
                return false;
        }
        return true;
    }
}
