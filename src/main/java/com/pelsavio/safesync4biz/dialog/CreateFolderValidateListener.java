/*
 * Create button handler installed by CreateFolderDialogFragment.onStart. It trims the entered name
 * and checks it with FileNameValidator. An invalid name leaves the dialog open with an error;
 * otherwise the dialog closes and the result goes to the target fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelsavio.safesync4biz.util.FileNameValidator;

class CreateFolderValidateListener implements View.OnClickListener {
    CreateFolderValidateListener(CreateFolderDialogFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String name = fragment.nameInput.getText().toString().trim();
        boolean canClose = true;

        // A name that is empty after trimming skips validation and closes as a cancel; for example
        // "  " trims to "" and gives RESULT_CANCELED.
        if (name.length() > 0) {
            String error = FileNameValidator.getNameError(fragment.getActivity(), name);
            if (error != null) {
                // canClose stays false, so the dialog remains open and the user can edit the name.
                fragment.nameInput.setError(error);
                canClose = false;
            }
        }

        if (canClose) {
            dialog.dismiss();
            if (name.length() > 0) {
                // The name is stored in the host activity's own intent under "NewName", and that
                // same intent is passed as the result data.
                fragment.getActivity().getIntent().putExtra("NewName", name);
                fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, fragment.getActivity().getIntent());
            } else {
                fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, fragment.getActivity().getIntent());
            }
        }
    }

    private final CreateFolderDialogFragment fragment;
    private final AlertDialog dialog;
}
