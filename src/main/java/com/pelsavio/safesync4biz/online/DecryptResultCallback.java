/*
 * Handles the result of the decrypt request that DownloadCallback.onError starts for a protected
 * item. Every result first clears the busy view. Code 10197 is success: the decrypted path goes to
 * FileUtils.startFileTask when the fragment came back from the picker, or is opened through
 * openFileWith otherwise. Any other code shows the decrypt-failure dialog.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.response.StringValue;
import com.pelsavio.safesync.core.dispatch.BackupDispatcher;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;

import java.io.File;

class DecryptResultCallback extends BackupDispatcher {

    final DownloadCallback owner;

    DecryptResultCallback(DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onBackup(String taskId, int errCode, StringValue file) {
        owner.owner.resetView();
        switch (errCode) {
            case 10197:
                // The picker flag is cleared before the hand-off, so the next decrypt result takes
                // the openFileWith path.
                if (owner.owner.returnFromPicker) {
                    owner.owner.returnFromPicker = false;
                    FileUtils.startFileTask(file.value);
                    return;
                }
                File decrypted = new File(file.value);
                // If the decrypted file is missing, the method ends without opening anything and
                // without showing a dialog.
                if (!decrypted.exists())
                    return;
                // The path is kept in pendingFilePath before the file is opened.
                owner.owner.pendingFilePath = file.value;
                owner.owner.openFileWith(decrypted, null);
                break;
            default:
                MessageDialogFragment message = MessageDialogFragment.newInstance(owner.owner,
                        8,
                        owner.owner.getString(R.string.sbox_decrypt_fail_title),
                        owner.owner.getString(R.string.sbox_decrypt_fail_msg));
                FragmentUtils.showFragment(owner.owner.fragmentManager, message, "MessageDlgFragment");
                break;
        }
    }

}
