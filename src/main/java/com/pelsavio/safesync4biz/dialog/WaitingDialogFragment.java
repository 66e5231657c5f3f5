/*
 * Shows a tinted, indeterminate loading spinner for a target fragment. An outside tap does not
 * dismiss it, but because setCancelable(true) is set, the back key still cancels it. That cancel
 * is reported to the target as RESULT_CANCELED. newInstance clears an earlier spinner by tag and
 * records the target and request code.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;

public final class WaitingDialogFragment extends DialogFragment {
    public static WaitingDialogFragment newInstance(Fragment target, int requestCode) {
        // Removal is by the tag "WaitingDialogFragment", so it only finds an earlier spinner if
        // the caller shows this one under that same tag.
        FragmentUtils.removeFragment(target.getFragmentManager(), "WaitingDialogFragment");

        WaitingDialogFragment fragment = new WaitingDialogFragment();
        fragment.setTargetFragment(target, requestCode);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        ProgressDialog dlg = new TintedProgressDialog(getActivity());
        dlg.setMessage(getString(R.string.loading));
        dlg.setCanceledOnTouchOutside(false);
        dlg.setIndeterminate(true);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Unlike the other dialogs here, the result data is null rather than the activity's
        // intent.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
    }
}
