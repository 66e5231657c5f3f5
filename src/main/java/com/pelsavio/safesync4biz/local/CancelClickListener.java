/*
 * Handles the cancel button: it calls SyncItemRegistry.clear(), reports RESULT_CANCELED to the
 * caller and then finishes the host activity of the given LocalFileFragment.
 */
package com.pelsavio.safesync4biz.local;

import android.app.Activity;
import android.view.View;

import com.pelsavio.safesync4biz.info.SyncItemRegistry;

class CancelClickListener implements View.OnClickListener {

    final LocalFileFragment fragmentRef;

    CancelClickListener(final LocalFileFragment fragmentRef) {
        this.fragmentRef = fragmentRef;
    }

    @Override
    public void onClick(View view) {
        SyncItemRegistry.clear();
        fragmentRef.getActivity().setResult(Activity.RESULT_CANCELED);
        fragmentRef.getActivity().finish();
    }
}
