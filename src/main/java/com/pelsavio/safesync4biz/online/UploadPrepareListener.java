/*
 * Acts on the result of the pre-upload file check, after closing the waiting dialog. Large files
 * take priority: with cancelled set they open the large-file dialog, otherwise the uploads are
 * queued at once. Without large files, size-exceeding or type-blocked files open the block dialog,
 * which is given both groups. If no list triggers an action, only an error is logged.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.LargeFileDialogFragment;
import com.pelsavio.safesync4biz.dialog.UploadBlockDialogFragment;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.util.ArrayList;

class UploadPrepareListener implements UploadCheckListener {

    final OnlineBaseFragment owner;

    UploadPrepareListener(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemsLoaded(ArrayList largeFiles, ArrayList normalFiles,
                              ArrayList exceedFiles, ArrayList blockedFiles, boolean cancelled) {
        owner.dismissWaitingDialog();
        if (largeFiles.size() > 0) {
            if (cancelled) {
                LargeFileDialogFragment hugeFileDialog = LargeFileDialogFragment.newInstance(owner,
                        17);
                FragmentUtils.showFragment(owner.fragmentManager, hugeFileDialog,
                        "UploadLargeDlgFragment");
            } else {
                owner.enqueueUploads();
            }
        } else if ((exceedFiles != null && exceedFiles.size() > 0)
                || (blockedFiles != null && blockedFiles.size() > 0)) {
            // A null exceedFiles or blockedFiles counts as empty in the test above. Either list
            // can still reach the dialog setters as null when the other one is non-empty.
            UploadBlockDialogFragment uploadBlockDialog = UploadBlockDialogFragment.newInstance(owner,
                    18);
            ((UploadBlockDialogFragment) uploadBlockDialog).setSizeBlockedFiles(exceedFiles);
            ((UploadBlockDialogFragment) uploadBlockDialog).setTypeBlockedFiles(blockedFiles);
            FragmentUtils.showFragment(owner.fragmentManager, uploadBlockDialog,
                    "UploadBlockDlgFragment");
        } else {
            SafeSyncLog.logError("OnlineFragment",
                    "prepareUploadFile no new upload transfer files and error!");
        }
    }
}
