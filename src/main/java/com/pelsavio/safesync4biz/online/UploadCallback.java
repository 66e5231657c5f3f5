/*
 * Tracks the upload task named by owner.currentTaskId and drives its progress dialog. onTick
 * replaces the waiting dialog with the progress dialog, onFileEvent updates its percentage, and
 * onWarn, onFail and onOther end the task. Each ending clears the id, passes pendingCachePath to
 * FileUtils.startFileTask and removes the dialog. onWarn reloads the folder and shows a
 * share-success message only when no upload uris remain; the other two show the core error.
 */
package com.pelsavio.safesync4biz.online;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync.core.response.IntHolder;
import com.pelsavio.safesync.core.dispatch.WarningDispatcher;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;
import com.pelsavio.safesync4biz.dialog.ProgressDialogFragment;

class UploadCallback extends WarningDispatcher {

    final OnlineBaseFragment owner;

    UploadCallback(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTick(String taskId, int errCode) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.dismissWaitingDialog();
        ProgressDialogFragment prgDialog = ProgressDialogFragment.newInstance(owner,
                9, owner.getString(R.string.upload_progress));
        FragmentUtils.showFragment(owner.fragmentManager, prgDialog,
                "ProgressDlgFragment");
        // Added at once: the outcome of a quick upload may come before a posted commit.
        owner.fragmentManager.executePendingTransactions();
    }

    @Override
    public void onFileEvent(String taskId, int errCode, IntHolder progress) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        // Negative values are ignored. The dialog is found by tag each time, since an ending event
        // may already have removed it.
        if (progress.value >= 0) {
            Fragment prgDialog = owner.fragmentManager.findFragmentByTag("ProgressDlgFragment");
            if (prgDialog != null && prgDialog instanceof ProgressDialogFragment)
                ((ProgressDialogFragment) prgDialog).updateProgress(progress.value);
        }
    }

    @Override
    public void onWarn(String taskId, int errCode) {
        // The ending methods test only equals. With a null currentTaskId the call returns false,
        // so the event is ignored just as in the methods above.
        if (taskId.equals(owner.currentTaskId)) {
            owner.currentTaskId = null;
            FileUtils.startFileTask(((OnlineBaseFragment) owner).pendingCachePath);
            FragmentUtils.removeFragment(owner.fragmentManager,
                    "ProgressDlgFragment");
            // While more uris are queued, the message is held back, so it is not shown after each
            // single upload.
            if (owner.pendingUploadUris.isEmpty()) {
                String shareText = owner.getString(R.string.share_upload_success, "Share");
                MessageDialogFragment message = MessageDialogFragment.newInstance(owner,
                        8, null, shareText);
                FragmentUtils.showFragment(owner.fragmentManager, message,
                        "MessageDlgFragment");
            }
            owner.resetView();
            owner.requestListDir(owner.currentNode.getUri(), owner.currentPage, true);
        }
    }

    @Override
    public void onFail(String taskId, int errCode) {
        if (taskId.equals(owner.currentTaskId)) {
            owner.currentTaskId = null;
            FileUtils.startFileTask(((OnlineBaseFragment) owner).pendingCachePath);
            FragmentUtils.removeFragment(owner.fragmentManager,
                    "ProgressDlgFragment");
            owner.resetView();
            owner.showCoreError(errCode);
        }
    }

    @Override
    public void onOther(String taskId, int errCode) {
        if (taskId.equals(owner.currentTaskId)) {
            owner.currentTaskId = null;
            FileUtils.startFileTask(((OnlineBaseFragment) owner).pendingCachePath);
            FragmentUtils.removeFragment(owner.fragmentManager,
                    "ProgressDlgFragment");
            owner.resetView();
            owner.showCoreError(errCode);
        }
    }

}
