/*
 * Warns that a file is too large to upload and returns the user's choice to a target fragment
 * through its onActivityResult. newInstance clears an earlier warning by tag and records the
 * target and request code. The title is the app name passed through AppConfig.withFullProductName.
 * OK sends RESULT_OK, while Cancel, back key or an outside tap send RESULT_CANCELED.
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
import com.pelsavio.safesync4biz.info.AppConfig;

public final class LargeFileDialogFragment extends DialogFragment {
    public static LargeFileDialogFragment newInstance(Fragment target, int requestCode) {
        // Removal is by the tag "UploadLargeDlgFragment", so it only finds an earlier warning if
        // the caller shows this one under that same tag.
        FragmentUtils.removeFragment(target.getFragmentManager(), "UploadLargeDlgFragment");

        LargeFileDialogFragment fragment = new LargeFileDialogFragment();
        fragment.setTargetFragment(target, requestCode);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(AppConfig.withFullProductName(getString(R.string.app_name)))
                .setMessage(R.string.err_upload_file_size_too_large)
                .setPositiveButton(getString(R.string.ok), new LargeFileOkListener(this))
                .setNegativeButton(getString(R.string.cancel), new LargeFileCancelListener(this))
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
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
