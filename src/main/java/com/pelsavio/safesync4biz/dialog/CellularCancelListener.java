/*
 * Cancel button handler for CellularDialogFragment: reports RESULT_CANCELED to the fragment that
 * opened the prompt, under its request code, with the host activity's own intent as the result
 * data.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class CellularCancelListener implements DialogInterface.OnClickListener {
    CellularCancelListener(CellularDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, fragment.getActivity().getIntent());
    }

    private final CellularDialogFragment fragment;
}
