/*
 * Tells the user that an image preview failed and asks a yes/no question. newInstance() stores the
 * node under "RequestNode" and makes the caller the target fragment. onCreateDialog() reads the
 * node and gives it to PreviewFailYesListener, which reports RESULT_OK with the node. No, back
 * press and an outside touch report RESULT_CANCELED without it.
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

import java.io.Serializable;

public final class PreviewFailDialogFragment extends DialogFragment {

    public static PreviewFailDialogFragment newInstance(Fragment parent, int requestCode, final HumyoNode node) {
        FragmentUtils.removeFragment(parent.getFragmentManager(), "PreviewFailDlgFragment");

        Bundle args = new Bundle();
        args.putSerializable("RequestNode", (Serializable) node);

        PreviewFailDialogFragment fragment = new PreviewFailDialogFragment();
        fragment.setTargetFragment(parent, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The node is read only to pass to the Yes listener; the No path and onCancel() do not use
        // it.
        HumyoNode node = (HumyoNode) getArguments().getSerializable("RequestNode");

        // Cancelable, so back press reaches onCancel().
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.image_preview_fail_title);
        builder.setMessage(R.string.image_preview_fail_msg);
        builder.setPositiveButton(getString(R.string.yes), new PreviewFailYesListener(this, node));
        builder.setNegativeButton(getString(R.string.no), new PreviewFailCancelListener(this));
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
        	// An outside touch also cancels; the null check covers use without a dialog.
        	getDialog().setCanceledOnTouchOutside(true);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Same result as No: RESULT_CANCELED with the activity intent unchanged.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
