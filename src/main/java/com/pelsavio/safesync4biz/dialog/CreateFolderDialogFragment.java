/*
 * Prompts for a new folder name and returns it to a target fragment. onCreateDialog inflates the
 * name field and builds the AlertDialog with placeholder button handlers. onStart then sets
 * CreateFolderValidateListener and CreateFolderDismissListener directly on the buttons. This
 * replaces AlertDialog's own handling, which would dismiss on any click, so an invalid name can
 * keep the dialog open with an error. Those listeners read nameInput and send the result
 * themselves.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.widget.MaterialEditText;

public final class CreateFolderDialogFragment extends DialogFragment {
    public static CreateFolderDialogFragment newInstance(Fragment target, int requestCode) {
        // Removal is by the tag "CreateFolderDialogFragment", so it only finds an earlier prompt
        // if the caller shows this one under that same tag.
        FragmentUtils.removeFragment(target.getFragmentManager(), "CreateFolderDialogFragment");

        CreateFolderDialogFragment fragment = new CreateFolderDialogFragment();
        fragment.setTargetFragment(target, requestCode);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.create_folder, null);
        nameInput = (MaterialEditText) view.findViewById(R.id.name);

        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(R.string.new_folder));
        // These listeners are placeholders. onStart() below replaces both buttons' click handlers.
        builder.setPositiveButton(getString(R.string.create), new CreateFolderNoopListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new CreateFolderCancelNoopListener(this));
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // onCreateDialog has already run by this point; getDialog() is null when the fragment is
        // not shown as a dialog.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Replace the button handlers so an invalid name keeps the dialog open
        AlertDialog dialog = (AlertDialog) getDialog();
        // The buttons can only be fetched once the dialog has been shown, which is why the swap
        // happens in onStart and not in onCreateDialog.
        if (dialog != null) {
            Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positive.setOnClickListener(new CreateFolderValidateListener(this, dialog));

            Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negative.setOnClickListener(new CreateFolderDismissListener(this, dialog));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key or outside tap reports RESULT_CANCELED, the same as the Cancel button.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }

    /**
     * Set in onCreateDialog and read by CreateFolderValidateListener for both the entered text and
     * the error display, so it must stay package-visible.
     */
    MaterialEditText nameInput = null;
}
