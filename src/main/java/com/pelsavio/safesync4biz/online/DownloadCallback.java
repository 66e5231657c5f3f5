/*
 * Receives the events of the download task whose id is held in owner.currentTaskId, and drops
 * events for any other id or when no task is current. onDone replaces the waiting dialog with a
 * progress dialog, and onFile updates its percentage. The remaining events clear currentTaskId and
 * remove that dialog. onError receives the downloaded item: a plain file is opened directly, while
 * an item flagged by isEnabled is first decrypted through mediaState with DecryptResultCallback,
 * and a thrown SboxException posts DecryptFailTask instead.
 */
package com.pelsavio.safesync4biz.online;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync.core.response.IntHolder;
import com.pelsavio.safesync.core.response.ItemInfo;
import com.pelsavio.safesync.core.dispatch.DispatchDispatcher;
import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.data.NamedItem;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.ProgressDialogFragment;

import java.io.File;

class DownloadCallback extends DispatchDispatcher {

    final OnlineBaseFragment owner;

    DownloadCallback(OnlineBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDone(String taskId, int errCode) {
        // Stale or foreign task ids end here, so a late event from an earlier task cannot touch
        // the current dialogs.
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.dismissWaitingDialog();
        ProgressDialogFragment prgDialog = ProgressDialogFragment.newInstance(owner,
                9, owner.getString(R.string.download_progress));
        FragmentUtils.showFragment(owner.fragmentManager, prgDialog,
                "ProgressDlgFragment");
        // The dialog is there at once, so a result that comes right after finds and closes it.
        owner.fragmentManager.executePendingTransactions();
    }

    @Override
    public void onFile(String taskId, int errCode, IntHolder progress) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        // Negative progress values are skipped. The dialog is looked up by tag on each event
        // because an ending event may already have removed it.
        if (progress.value >= 0) {
            Fragment prgDialog = owner.fragmentManager.findFragmentByTag("ProgressDlgFragment");
            if (prgDialog != null && prgDialog instanceof ProgressDialogFragment)
                ((ProgressDialogFragment) prgDialog).updateProgress(progress.value);
        }
    }

    @Override
    public void onError(String taskId, int errCode, ItemInfo info) {
        ((OnlineBaseFragment) owner).returnFromPicker = false;
        // The picker flag was reset just above, before this id check, so it is cleared even by
        // another task's event.
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.currentTaskId = null;
        FragmentUtils.removeFragment(owner.fragmentManager, "ProgressDlgFragment");
        owner.dismissWaitingDialog();
        NamedItem result = info.info;
        String path = result.getName();
        String Name = result.getLabel();
        boolean isMedia = result.isEnabled();
        // With no path, the dialogs are already closed but nothing opens and no error is shown.
        if (path == null)
            return;
        if (!isMedia) {
            File file = new File(path);
            owner.openFileWith(file, Name);
            return;
        }
        // Protected file: decrypt it first, reporting failure on the main thread
        try {
            owner.showWaitingDialog();
            owner.mediaState.requestMetadata(path, false, owner.mainHandler,
                    new DecryptResultCallback(this));
        } catch (SboxException e) {
            e.printStackTrace();
            // The failure dialog is shown 100 ms later through the main handler, not inside this
            // catch block.
            owner.mainHandler.postDelayed(new DecryptFailTask(this), 100);
        }
    }

    @Override
    public void onUnknown(String taskId, int errCode) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        // onUnknown, onRetry and onCancel end the same way: clear the id, remove the progress
        // dialog, reset the view and show the core error for errCode.
        owner.currentTaskId = null;
        FragmentUtils.removeFragment(owner.fragmentManager, "ProgressDlgFragment");
        owner.resetView();
        owner.showCoreError(errCode);
    }

    @Override
    public void onRetry(String taskId, int errCode) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.currentTaskId = null;
        FragmentUtils.removeFragment(owner.fragmentManager, "ProgressDlgFragment");
        owner.resetView();
        owner.showCoreError(errCode);
    }

    @Override
    public void onCancel(String taskId, int errCode) {
        if (owner.currentTaskId == null || !taskId.equals(owner.currentTaskId))
            return;
        owner.currentTaskId = null;
        FragmentUtils.removeFragment(owner.fragmentManager, "ProgressDlgFragment");
        owner.resetView();
        owner.showCoreError(errCode);
    }

}
