/*
 * Warns that a file is too large to download and lets the user go ahead with OK or back out.
 * newInstance() stores the record in the arguments and makes the caller the target fragment.
 * onCreateDialog() reads the record into a local variable and hands it to the OK listener's
 * constructor. OK reports RESULT_OK with the record under "RequestInfo". Cancel, back press and an
 * outside touch report RESULT_CANCELED with the activity intent as it stands.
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
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

import java.io.Serializable;

public final class OfflineUpdateLargeDialogFragment extends DialogFragment {

    public static OfflineUpdateLargeDialogFragment newInstance(Fragment parent, int requestCode, final OfflineFileRecord requestInfo) {
        FragmentUtils.removeFragment(parent.getFragmentManager(), "OfflineUpdateLargeDlgFragment");

        Bundle args = new Bundle();
        // This key must match the one read back in onCreateDialog().
        args.putSerializable("RequestInfo", (Serializable) requestInfo);

        OfflineUpdateLargeDialogFragment fragment = new OfflineUpdateLargeDialogFragment();
        fragment.setTargetFragment(parent, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A final local is enough, because only OfflineUpdateLargeOkListener needs the record; the
        // cancel paths never read it.
        final OfflineFileRecord requestInfo = (OfflineFileRecord) getArguments().getSerializable("RequestInfo");

        // Cancelable, so back press ends in onCancel() with RESULT_CANCELED.
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(AppConfig.withFullProductName(getString(R.string.app_name)));
        builder.setMessage(R.string.err_download_file_size_too_large);
        builder.setPositiveButton(getString(R.string.ok), new OfflineUpdateLargeOkListener(this, requestInfo));
        builder.setNegativeButton(getString(R.string.cancel), new OfflineUpdateLargeCancelListener(this));

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
        	// An outside touch also cancels and reaches onCancel(). The null check covers the case
        	// where the fragment is not shown as a dialog.
        	getDialog().setCanceledOnTouchOutside(true);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // No record is attached here; the intent goes to the target with whatever extras it
        // already carries.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
