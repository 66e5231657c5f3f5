/*
 * Warns before opening a file flagged as a virus and reports back to a target fragment through its
 * onActivityResult. newInstance clears an earlier warning by tag and records the target and
 * request code. The single Close button sends RESULT_OK through VirusOkListener, while a back key
 * or outside tap sends RESULT_CANCELED.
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

public final class VirusDialogFragment extends DialogFragment {
    public static VirusDialogFragment newInstance(Fragment target, int requestCode) {
        // Removal is by the tag "VirusDlgFragment", so it only finds an earlier warning if the
        // caller shows this one under that same tag.
        FragmentUtils.removeFragment(target.getFragmentManager(), "VirusDlgFragment");

        VirusDialogFragment fragment = new VirusDialogFragment();
        fragment.setTargetFragment(target, requestCode);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.warning_open_virus_file))
                .setPositiveButton(getString(R.string.close), new VirusOkListener(this))
                .create();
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
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports RESULT_CANCELED, which differs from the RESULT_OK sent by the Close
        // button.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
