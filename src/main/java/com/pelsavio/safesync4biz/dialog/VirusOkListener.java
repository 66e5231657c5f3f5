/*
 * Close button handler for VirusDialogFragment: reports RESULT_OK to the target fragment under its
 * request code, with the host activity's own intent as the result data.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class VirusOkListener implements DialogInterface.OnClickListener {
    VirusOkListener(VirusDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, fragment.getActivity().getIntent());
    }

    private final VirusDialogFragment fragment;
}
