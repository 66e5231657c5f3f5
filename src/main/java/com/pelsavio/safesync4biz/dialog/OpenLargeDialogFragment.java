/*
 * Warns that an online file is too large to open and lets the user go ahead with OK or cancel.
 * newInstance() stores the node in the arguments under "RequestNode" and makes the caller the
 * target fragment. onCreateDialog() reads the node back and passes it to OpenLargeOkListener,
 * which returns it with RESULT_OK. Cancel, back press and an outside touch report RESULT_CANCELED
 * without the node.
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
import com.pelsavio.safesync4biz.info.AppConfig;

import java.io.Serializable;

public final class OpenLargeDialogFragment extends DialogFragment {

    public static OpenLargeDialogFragment newInstance(Fragment parent, int requestCode, final HumyoNode node) {
        FragmentUtils.removeFragment(parent.getFragmentManager(), "OpenLargeDlgFragment");

        Bundle args = new Bundle();
        // onCreateDialog() reads the node back under this same key.
        args.putSerializable("RequestNode", (Serializable) node);

        OpenLargeDialogFragment fragment = new OpenLargeDialogFragment();
        fragment.setTargetFragment(parent, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept as a local and passed only to the OK listener; the cancel paths never need it.
        HumyoNode node = (HumyoNode) getArguments().getSerializable("RequestNode");

        // Cancelable, so back press goes to onCancel().
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(AppConfig.withFullProductName(getString(R.string.app_name)));
        builder.setMessage(R.string.err_open_online_file_size_too_large);
        builder.setPositiveButton(getString(R.string.ok), new OpenLargeOkListener(this, node));
        builder.setNegativeButton(getString(R.string.cancel), new OpenLargeCancelListener(this));

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
        	// An outside touch cancels the dialog as well; getDialog() is null when the fragment
        	// is not shown as a dialog.
        	getDialog().setCanceledOnTouchOutside(true);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Same result as the Cancel button: RESULT_CANCELED with the activity intent and no node
        // added.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
