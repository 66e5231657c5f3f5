/*
 * Asks for a new name for a file or folder and returns it to the target fragment. newInstance()
 * stores the node in the arguments. onCreateDialog() reads the node, inflates a name field
 * prefilled with its short name, and builds Rename and Cancel buttons. onStart() wires the real
 * button handling, which reads node and nameField from this fragment to validate the name and
 * report the result. Back press and an outside touch go to onCancel() and report RESULT_CANCELED.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.widget.MaterialEditText;

import java.io.Serializable;

public final class RenameNodeDialogFragment extends DialogFragment {
    /**
     * Package-private so RenameNodeConfirmListener can read it; null until onCreateDialog() runs.
     */
    HumyoNode node = null;
    /**
     * Read by RenameNodeConfirmListener for the typed text and for showing a validation error.
     */
    MaterialEditText nameField = null;

    public static RenameNodeDialogFragment newInstance(Fragment parent, int requestCode, HumyoNode node) {
        FragmentUtils.removeFragment(parent.getFragmentManager(), "RenameNodeDlgFragment");

        Bundle args = new Bundle();
        args.putSerializable("RequestNode", (Serializable) node);

        RenameNodeDialogFragment fragment = new RenameNodeDialogFragment();
        fragment.setTargetFragment(parent, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read back when the dialog is built, so the node is set again after the fragment is
        // recreated from its arguments.
        node = (HumyoNode) getArguments().getSerializable("RequestNode");

        View view = getActivity().getLayoutInflater().inflate(R.layout.create_folder, null);
        nameField = (MaterialEditText) view.findViewById(R.id.name);
        // Prefilled with getShortName(), while the confirm listener compares against a name
        // derived from getFullName().
        nameField.setText(node.getShortName());
        // The title depends on isContainer(), whereas the confirm listener checks whether
        // getType() ends in "folder".
        int titleResId = node.isContainer() ? R.string.rename_folder : R.string.rename_file;

        // Cancelable, so back press reaches onCancel().
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(titleResId);
        // These no-op listeners are replaced in onStart() by view listeners that decide when to dismiss.
        builder.setPositiveButton(getString(R.string.rename), new RenameNodeRenameListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new RenameNodeCancelListener(this));
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
        	// An outside touch cancels as well; the null check covers use without a dialog.
        	getDialog().setCanceledOnTouchOutside(true);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // override this function to avoid auto dismiss when click the button
    @Override
    public void onStart() {
        // super.onStart() shows the dialog, and getButton() returns the buttons only after that.
        super.onStart();

        // When d is null, no view listeners are attached and clicks run only the no-op listeners
        // from onCreateDialog().
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            View confirmButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            // The listener gets the dialog so it can dismiss it itself, and only when the name
            // passes its checks.
            confirmButton.setOnClickListener(new RenameNodeConfirmListener(this, d));
            View cancelButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The Cancel button now dismisses the dialog rather than canceling it, so onCancel()
            // does not run and this listener reports RESULT_CANCELED itself.
            cancelButton.setOnClickListener(new RenameNodeDismissListener(this, d));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached through back press or an outside touch; the button paths report through their
        // own listeners.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
