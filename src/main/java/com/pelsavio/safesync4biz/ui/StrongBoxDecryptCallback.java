/*
 * Receives the result of a strong box decryption for StrongBoxActivity. The waiting dialog is
 * removed first, then the decrypted file is opened if the status reports success and the returned
 * path exists. A failed status and a missing file both show the same decrypt-failure dialog.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync.core.response.StringValue;
import com.pelsavio.safesync.core.dispatch.BackupDispatcher;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;

import java.io.File;

class StrongBoxDecryptCallback extends BackupDispatcher {
    final StrongBoxActivity activity;

    StrongBoxDecryptCallback(StrongBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackup(String requestId, int status, StringValue v) {
        FragmentUtils.removeFragment(activity.fragmentManager, "ActivityWaitingDlgFragment");
        // 10197: decryption finished, the value is the path of the decrypted file
        if (status == 10197) {
            File file = new File(v.value);
            // A success status alone is not enough; the file at the returned path must exist
            // before it is opened.
            if (file.exists()) {
                activity.openDecryptedFile(file);
            } else {
                activity.showDecryptFailDialog(activity.getString(R.string.sbox_decrypt_fail_title), activity.getString(R.string.sbox_decrypt_fail_msg));
            }
        } else {
            activity.showDecryptFailDialog(activity.getString(R.string.sbox_decrypt_fail_title), activity.getString(R.string.sbox_decrypt_fail_msg));
        }
    }
}
