/*
 * Handles the two actions of an offline item's popup menu built in OfflineFragment.showItemMenu:
 * updating an out-of-date file and removing its offline record. Both actions work through the
 * fragment. An update is queued with addToTransferTask, either directly or after a confirmation
 * dialog. Removal always goes through a dialog, whose answer OfflineFragment.onActivityResult
 * handles under the request code passed here.
 */
package com.pelsavio.safesync4biz.offline;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.DeleteOfflineDialogFragment;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.OfflineUpdateLargeDialogFragment;
import com.pelsavio.safesync4biz.util.AppUtils;

class ItemMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final OfflineFragment fragment;
    final OfflineItem item;

    ItemMenuClickListener(OfflineFragment fragment, OfflineItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        // Stays false for any other menu id, which tells PopupMenu the click was not consumed.
        boolean handled = false;

        switch (menuItem.getItemId()) {
            case R.id.offline_item_update: {
                if (!fragment.isNetworkAvailable()) {
                    AppUtils.showToastById(fragment.getActivity(), R.string.can_not_do_action,
                            Toast.LENGTH_SHORT);
                    // The click counts as handled even though only a toast is shown.
                    handled = true;
                } else {
                    OfflineFileRecord info = (OfflineFileRecord) item.getSource();

                    // Large updates without Wi-Fi ask for confirmation first
                    if (!fragment.sboxSettings.isWifi()
                            && info.getRemoteContentLength() >= 10485760L) {
                        // The check is inclusive, so a remote length of exactly 10485760 already
                        // asks. Request code 10 matches the onActivityResult case that queues the
                        // download only on RESULT_OK.
                        OfflineUpdateLargeDialogFragment sfragment = OfflineUpdateLargeDialogFragment.newInstance(
                                fragment, 10, info);
                        FragmentUtils.showFragment(fragment.fragmentManager, sfragment, "OfflineUpdateLargeDlgFragment");
                    } else {
                        fragment.addToTransferTask(info);
                    }
                    handled = true;
                }
                break;
            }
            case R.id.offline_item_remove: {
                OfflineFileRecord info = (OfflineFileRecord) item.getSource();
                // Request code 13 matches the onActivityResult case that deletes the record and
                // reloads the list, but only on RESULT_OK.
                DeleteOfflineDialogFragment sfragment = DeleteOfflineDialogFragment.showDialog(
                        fragment, 13, info);
                FragmentUtils.showFragment(fragment.fragmentManager, sfragment, "DeleteOfflineDlgFragment");
                handled = true;
                break;
            }
        }

        return handled;
    }
}
