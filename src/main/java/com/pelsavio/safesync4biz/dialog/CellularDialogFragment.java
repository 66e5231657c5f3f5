/*
 * Asks whether to go on over cellular data and returns the answer to a target fragment by calling
 * its onActivityResult directly, as if it were an activity result. newInstance clears an earlier
 * prompt by tag and records the target and request code. CellularOkListener sends RESULT_OK and
 * CellularCancelListener sends RESULT_CANCELED. A cancel by back key or outside tap also sends
 * RESULT_CANCELED.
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

import com.pelsavio.safesync4biz.R;

public final class CellularDialogFragment extends DialogFragment {
    public static CellularDialogFragment newInstance(Fragment target, int requestCode) {
        // Removal is by the tag "CellularDlgFragment", so it only finds an earlier prompt if the
        // caller shows this one under that same tag.
        FragmentUtils.removeFragment(target.getFragmentManager(), "CellularDlgFragment");

        CellularDialogFragment fragment = new CellularDialogFragment();
        fragment.setTargetFragment(target, requestCode);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.use_cellular_data)
                .setMessage(R.string.use_cellular_data_msg)
                .setPositiveButton(getString(R.string.ok), new CellularOkListener(this))
                .setNegativeButton(getString(R.string.cancel), new CellularCancelListener(this))
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // onCreateDialog has already run by this point, so the dialog can be configured here;
        // getDialog() is null when the fragment is not shown as a dialog.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key or outside tap counts the same as the Cancel button.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
