/*
 * Runs when the Rename button of RenameNodeDialogFragment is pressed and decides whether the
 * dialog closes. For files, it removes the sbox suffix from both names and reduces the old name
 * through getBaseName before comparing. An empty or unchanged name, ignoring case, dismisses the
 * dialog with RESULT_CANCELED. A name the validator rejects shows the error on the field and keeps
 * the dialog open. A valid name dismisses the dialog and reports RESULT_OK with the node and
 * "NewName".
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.util.FileNameValidator;

import java.io.Serializable;

class RenameNodeConfirmListener implements OnClickListener {
    final RenameNodeDialogFragment fragment;
    final AlertDialog dialog;

    RenameNodeConfirmListener(RenameNodeDialogFragment parent, AlertDialog dialog) {
        this.fragment = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The comparison starts from the full name; the field was prefilled with getShortName().
        String oldName = fragment.node.getFullName();
        String newName = fragment.nameField.getText().toString().trim();
        // Types ending in "folder" skip the file-only steps, so folders compare the trimmed input
        // with the full name as it is.
        if (!fragment.node.getType().endsWith("folder")) {
            if (FileUtils.isSboxFile(newName)) {
                newName = FileUtils.stripSboxSuffix(newName);
            }
            if (FileUtils.isSboxFile(oldName)) {
                oldName = FileUtils.stripSboxSuffix(oldName);
            }
            FileUtils.getExtensionWithSuffix(oldName);
            // Only oldName goes through getBaseName; newName stays as it was trimmed and stripped.
            oldName = FileUtils.getBaseName(oldName, false);
        }

        // cancel without changes
        if (newName == null || newName.length() <= 0 || newName.equalsIgnoreCase(oldName)) {
            // Example: folder "Photos" with " photos " typed is trimmed to "photos" and matches
            // ignoring case, so it closes as a cancel.
            dialog.dismiss();
            fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, fragment.getActivity().getIntent());

        } else {
            String nameError = FileNameValidator.getNameError(fragment.getActivity(), newName);
            if (nameError != null) {
                // Neither dismiss() nor onActivityResult runs on this branch, so the dialog stays
                // open for the user to edit and press Rename again.
                fragment.nameField.setError(nameError);

            } else {
                // dismiss dialog after validation passed
                dialog.dismiss();

                // confirmed
                fragment.getActivity().getIntent().putExtra("RequestNode", (Serializable) fragment.node);
                // The trimmed, sbox-stripped name is sent, not the raw text of the field.
                fragment.getActivity().getIntent().putExtra("NewName", newName);
                fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, fragment.getActivity().getIntent());
            }
        }
    }
}
