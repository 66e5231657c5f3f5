/*
 * Receives the answer to the metadata request that OfflineFragment.openItem makes for sbox files,
 * and either opens the resulting file or shows a failure dialog. It shares two fields with the
 * fragment. ignoreDecryptResult is set when the waiting dialog is cancelled and makes this
 * callback drop the answer. openingPath records the file handed to the external viewer.
 */
package com.pelsavio.safesync4biz.offline;

import com.pelsavio.safesync.core.dispatch.BackupDispatcher;
import com.pelsavio.safesync.core.response.StringValue;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;

import java.io.File;

class DecryptCallback extends BackupDispatcher {
    final OfflineFragment fragment;

    DecryptCallback(OfflineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBackup(String path, int code, StringValue stringValue) {
        // After a cancelled wait, a result with code 10197 is still passed to
        // FileUtils.startFileTask, but nothing opens and no dialog changes. The flag is reset so
        // the next result is handled normally.
        if (fragment.ignoreDecryptResult) {
            fragment.ignoreDecryptResult = false;
            if (code == 10197) {
                FileUtils.startFileTask(stringValue.value);
            }
            return;
        }

        FragmentUtils.removeFragment(fragment.fragmentManager, "WaitingDialogFragment");
        if (code == 10197) {
            File file = new File(stringValue.value);
            if (file.exists()) {
                fragment.openingPath = stringValue.value;
                fragment.openFile(file);
            }
        } else {
            // Any code other than 10197 ends here. Request code 8 matches the onActivityResult
            // case that only removes this dialog.
            MessageDialogFragment sfragment = MessageDialogFragment.newInstance(
                    fragment, 8,
                    fragment.getString(R.string.sbox_decrypt_fail_title),
                    fragment.getString(R.string.sbox_decrypt_fail_msg));
            FragmentUtils.showFragment(fragment.fragmentManager, sfragment, "MessageDlgFragment");
        }
    }
}
