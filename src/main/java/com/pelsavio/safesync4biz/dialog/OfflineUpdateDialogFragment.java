/*
 * Asks the user whether to download a newer copy of an offline file, or to cancel. newInstance()
 * puts the record in the argument bundle and makes the caller the target fragment.
 * onCreateDialog() reads the record into requestInfo and builds the message from the file's name.
 * Both button listeners and onCancel() then copy requestInfo into the activity intent before
 * calling onActivityResult. Download gives RESULT_OK; Cancel, back press and an outside touch give
 * RESULT_CANCELED.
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

import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.R;

import java.io.Serializable;

/**
 * Asks whether to download a newer copy of an offline file. Every outcome reports through
 * getTargetFragment().onActivityResult with the record attached.
 */
public final class OfflineUpdateDialogFragment extends DialogFragment {
    /**
     * Package-private so the two button listeners can read it when clicked; null until
     * onCreateDialog() assigns it.
     */
    OfflineFileRecord requestInfo;

    /**
     * requestInfo must be non-null and Serializable at runtime. Otherwise the cast throws, or
     * onCreateDialog() fails when it dereferences it.
     */
    public static OfflineUpdateDialogFragment newInstance(Fragment parent, int requestCode, final OfflineFileRecord requestInfo) {
        FragmentUtils.removeFragment(parent.getFragmentManager(), "OfflineUpdateDlgFragment");

        Bundle args = new Bundle();
        args.putSerializable("RequestInfo", (Serializable) requestInfo);

        OfflineUpdateDialogFragment fragment = new OfflineUpdateDialogFragment();
        fragment.setTargetFragment(parent, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The record is read back from the arguments each time the dialog is built, so requestInfo
        // is set again when the fragment is recreated from its saved arguments.
        requestInfo = (OfflineFileRecord) bundle.getSerializable("RequestInfo");

        // Cancelable, so back press ends in onCancel() and reports RESULT_CANCELED like the Cancel
        // button.
        setCancelable(true);

        String displayName = FileUtils.getBaseName(requestInfo.getLocalPath(), false);
        // The file's display name fills the format argument of the message string.
        String message = getString(R.string.offline_update_message, new Object[]{displayName});

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.offline_update_title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.download), new OfflineUpdateDownloadListener(this));
        builder.setNegativeButton(getString(R.string.cancel), new OfflineUpdateCancelListener(this));

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
        	// Outside touches cancel the dialog too and go through onCancel(). getDialog() is null
        	// when the fragment is not shown as a dialog, hence the check.
        	getDialog().setCanceledOnTouchOutside(true);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Uses the same extra key and result code as OfflineUpdateCancelListener, so the target
        // sees one cancel outcome whichever way the user leaves.
        getActivity().getIntent().putExtra("RequestInfo", (Serializable) requestInfo);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
