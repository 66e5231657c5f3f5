/*
 * Handles the reply to the share-folder lookup that starts an upload. It works out whether
 * HumyoConstant.logDirectory is encrypted: from the reply on code 10051, otherwise from the
 * fragment's page cache. An encrypted target goes through mediaState.requestListing with an
 * UploadEncryptCallback before uploading. A plain target is uploaded at once through
 * syncProvider.uploadFile.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.response.NamedPage;
import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.File;

class UploadShareFolderCallback extends StatusDispatcher
{
    final OnlineBaseFragment owner;
    /**
     * Passed to uploadFile on the plain path; on the encrypted path, when encryption cannot run,
     * it decides whether sboxPath goes to FileUtils.startFileTask.
     */
    final boolean deleteSource;
    final String sboxPath;
    final String customName;
    final File file;

    UploadShareFolderCallback(OnlineBaseFragment owner, boolean deleteSource, String sboxPath, String customName, File file)
    {
        this.owner = owner;
        this.deleteSource = deleteSource;
        this.sboxPath = sboxPath;
        this.customName = customName;
        this.file = file;
    }

    @Override
    public void onStatus(String requestUri, int message, NamedPage result)
    {
        // Handled only for the current task and only while the user has not cancelled; otherwise
        // the else branch just resets the cancel flag.
        if ((owner.currentTaskId != null) && (requestUri.equals(owner.currentTaskId)) && (!owner.uploadCancelled))
        {
            boolean isEncrypted = false;

            if (message == 10051)
            {
                SafeSyncLog.logDebug("OnlineFragment",
                        String.format("uploadFile get share folder message(%d)", message));
                isEncrypted = result.item.isEncrypted();
            }
            else
            {
                SafeSyncLog.logError("OnlineFragment",
                        String.format("uploadFile get share folder message(%d)", message));

                // On failure the cached node for the folder, if any, decides. With no cached node
                // the folder counts as not encrypted.
                HumyoNode node = owner.pageCache.getNode(HumyoConstant.logDirectory);
                if (node != null)
                {
                    isEncrypted = node.isEncrypted();
                }
            }
            SafeSyncLog.logDebug("OnlineFragment",
                    String.format("uploadFile isEncrypted(%s), canEncryptFile(%s)", String.valueOf(isEncrypted),
                            String.valueOf(owner.mediaState.isReady())));

            // An encrypted target needs mediaState.isReady(); if it is not ready the upload stops
            // here and the failure message is shown.
            if (isEncrypted && (!owner.mediaState.isReady()))
            {
                if (deleteSource)
                {
                    FileUtils.startFileTask(sboxPath);
                }

                owner.dismissWaitingDialog();
                MessageDialogFragment df = MessageDialogFragment.newInstance(owner,
                        8, null, owner.getString(R.string.sbox_encrypt_fail_msg));
                FragmentUtils.showFragment(owner.fragmentManager, df, "MessageDlgFragment");
            }
            else
            {
                // The check keeps a second waiting dialog from being stacked on one already shown.
                if (!FragmentUtils.hasFragment(owner.fragmentManager, "WaitingDialogFragment"))
                {
                    owner.showWaitingDialog();
                }

                if (isEncrypted)
                {
                    try
                    {
                        // The encrypted upload continues in UploadEncryptCallback, which starts
                        // the actual upload with the encrypted output.
                        owner.mediaState.requestListing(sboxPath, owner.mainHandler,
                                new UploadEncryptCallback(this));
                    }
                    catch (SboxException ex)
                    {
                        ex.printStackTrace();

                        // Resetting the flag and dismissing the dialog leaves the fragment ready
                        // for another upload after this failure.
                        owner.uploadCancelled = false;
                        owner.dismissWaitingDialog();
                        MessageDialogFragment df = MessageDialogFragment.newInstance(owner,
                                8, null, owner.getString(R.string.sbox_encrypt_fail_msg));
                        FragmentUtils.showFragment(owner.fragmentManager, df, "MessageDlgFragment");
                    }
                }
                else
                {
                    // The new task ID replaces currentTaskId, so replies for the lookup are no
                    // longer matched and uploadCallback matches the upload instead.
                    owner.currentTaskId = owner.syncProvider.uploadFile(sboxPath,
                            HumyoConstant.logDirectory, customName, deleteSource, owner.mainHandler,
                            owner.uploadCallback);
                }
            }
        }
        else
        {
            owner.uploadCancelled = false;
        }
    }
}
