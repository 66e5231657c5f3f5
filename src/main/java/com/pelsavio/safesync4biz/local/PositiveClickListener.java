/*
 * Handles the OK button. If storage is mounted and files are selected, it passes their
 * TransferFile values to SyncItemRegistry and reports RESULT_OK. If storage is gone, it clears the
 * registry and reports RESULT_CANCELED. With nothing selected, no result is set here, but the
 * activity finishes in every case.
 */
package com.pelsavio.safesync4biz.local;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.SyncItemRegistry;
import com.pelsavio.safesync4biz.util.AppUtils;

class PositiveClickListener implements View.OnClickListener {

    final LocalFileFragment fragmentRef;

    PositiveClickListener(final LocalFileFragment fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void onClick(View view) {
        if (!StorageUtils.isExternalStorageMounted()) {
            AppUtils.showToastById(fragmentRef.getActivity(), R.string.no_sdcard, Toast.LENGTH_SHORT);
            SyncItemRegistry.clear();
            fragmentRef.getActivity().setResult(Activity.RESULT_CANCELED);
        } else {
            if (!fragmentRef.selectedFiles.isEmpty()) {
                SyncItemRegistry.addItems(fragmentRef.selectedFiles.values());
                fragmentRef.getActivity().setResult(Activity.RESULT_OK);
            }
        }
        fragmentRef.getActivity().finish();
    }
}
