/*
 * Handles the reply to the encryption step that UploadShareFolderCallback starts for an encrypted
 * target folder. On success, unless the user cancelled, it uploads the encrypted output to
 * HumyoConstant.logDirectory and stores the new task ID in the fragment's currentTaskId. On
 * failure it closes the waiting dialog and shows the encryption-failure message.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.dispatch.RestoreDispatcher;
import com.pelsavio.safesync.core.response.StringLabel;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

class UploadEncryptCallback extends RestoreDispatcher
{
    /**
     * Reached as owner.owner, the OnlineBaseFragment stores the shared cancel flag, task ID,
     * handlers and dialogs.
     */
    final UploadShareFolderCallback owner;

    UploadEncryptCallback(UploadShareFolderCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void onRestore(String requestUri, int message, StringLabel result)
    {
        SafeSyncLog.logDebug("OnlineFragment",
                String.format("uploadFile encrypt message(%d), mIsStopFileEncrypt(%s)", message,
                        String.valueOf(owner.owner.uploadCancelled)));

        if (message == 10195)
        {
            if (!owner.owner.uploadCancelled)
            {
                // The upload name is customName when set, otherwise the source file's name, with
                // SafeSyncApplication.getDownloadPath() appended.
                String sboxName = null;
                if (owner.customName != null)
                {
                    sboxName = owner.customName + SafeSyncApplication.getDownloadPath();
                }
                else
                {
                    sboxName = owner.file.getName() + SafeSyncApplication.getDownloadPath();
                }
                SafeSyncLog.logDebug("OnlineFragment",
                        String.format("uploadFile encrypted sboxName(%s)", sboxName));
                // Storing the new ID in currentTaskId lets uploadCallback match this upload's
                // replies. The fourth argument here is always true, where the unencrypted path in
                // UploadShareFolderCallback passes deleteSource.
                owner.owner.currentTaskId = owner.owner
                        .syncProvider.uploadFile(result.label,
                                HumyoConstant.logDirectory, sboxName, true, owner.owner.mainHandler,
                                owner.owner.uploadCallback);
            }
            else
            {
                // When the user cancelled during encryption, the encrypted output path goes to
                // FileUtils.startFileTask instead of being uploaded.
                FileUtils.startFileTask(result.label);
            }
        }
        else
        {
            owner.owner.dismissWaitingDialog();
            MessageDialogFragment df = MessageDialogFragment.newInstance(owner.owner,
                    8, null, owner.owner.getString(R.string.sbox_encrypt_fail_msg));
            FragmentUtils.showFragment(owner.owner.fragmentManager, df, "MessageDlgFragment");
        }
        // Reset after every reply, so one cancel affects only the upload in progress.
        owner.owner.uploadCancelled = false;
    }
}
