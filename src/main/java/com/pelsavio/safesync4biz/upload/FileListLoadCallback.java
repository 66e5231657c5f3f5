/*
 * Replaces the UploadFragment's extraItems with a freshly loaded list and refreshes the display.
 * If the load showed a waiting dialog, it removes that dialog by its tag.
 */
package com.pelsavio.safesync4biz.upload;

import com.pelsavio.safesync4biz.dialog.FragmentUtils;

import java.util.ArrayList;

class FileListLoadCallback implements FileListCallback {

    final UploadFragment fragment;
    final boolean showDialog;

    FileListLoadCallback(UploadFragment fragment, boolean showDialog) {
        this.fragment = fragment;
        this.showDialog = showDialog;
    }

    @Override
    public void onFilesLoaded(ArrayList files) {
        // Locking extraItems keeps the clear and addAll from interleaving with other code that
        // synchronizes on the same list.
        synchronized (fragment.extraItems) {
            fragment.extraItems.clear();
            fragment.extraItems.addAll(files);
            fragment.notifyDataChanged();

            if (showDialog) {
                FragmentUtils.removeFragment(fragment.fragmentManager2, "WaitingDialogFragment");
            }
        }
    }
}
