/*
 * Runnable that DownloadCallback posts to the main handler when a decrypt request throws. It
 * clears the busy view, then shows the same decrypt-failure message dialog that
 * DecryptResultCallback shows for a failed result.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.dialog.FragmentUtils;
import com.pelsavio.safesync4biz.dialog.MessageDialogFragment;

class DecryptFailTask implements Runnable {

    /**
     * The download callback; its owner field is the fragment used for strings, dialogs and view
     * reset.
     */
    final DownloadCallback owner;

    DecryptFailTask(DownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.resetView();
        MessageDialogFragment message = MessageDialogFragment.newInstance(owner.owner,
                8,
                owner.owner.getString(R.string.sbox_decrypt_fail_title),
                owner.owner.getString(R.string.sbox_decrypt_fail_msg));
        FragmentUtils.showFragment(owner.owner.fragmentManager, message, "MessageDlgFragment");
    }
}
