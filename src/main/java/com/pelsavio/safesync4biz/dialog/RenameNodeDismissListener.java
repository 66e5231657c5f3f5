package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.support.v7.app.q;
import android.view.View;
import android.view.View.OnClickListener;

class RenameNodeDismissListener implements OnClickListener {
    final RenameNodeDialogFragment fragment;
    final q dialog;

    RenameNodeDismissListener(RenameNodeDialogFragment parent, q dialog) {
        this.fragment = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // dismiss
        dialog.dismiss();
        // Dismissing does not reach onCancel, so RESULT_CANCELED is reported here explicitly.
        fragment.j().a(fragment.k(), Activity.RESULT_CANCELED, fragment.m().getIntent());
    }
}
