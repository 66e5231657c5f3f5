/*
 * Dialog warning that a file is too large to download, which reports back to a target fragment.
 * showDialog clears any fragment tagged "DownloadLargeDlgFragment", stores the node and the
 * target, and returns the dialog without showing it. The OK and cancel buttons are handled by
 * SaveRequestListener and HostHolder, both given this fragment. Back or an outside touch reaches
 * onCancel, which reports RESULT_CANCELED.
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

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

import java.io.Serializable;

public final class DownloadLargeDialogFragment extends DialogFragment {
    // a DownloadLargeDialogFragment with target DestinedFragment
    public static DownloadLargeDialogFragment showDialog(Fragment destined, int requestCode, HumyoNode requestNode) {
        FragmentUtils.removeFragment(destined.getFragmentManager(), "DownloadLargeDlgFragment");
        Bundle argument = new Bundle();
        argument.putSerializable("RequestNode", (Serializable) requestNode);
        
        DownloadLargeDialogFragment dialog = new DownloadLargeDialogFragment();
        dialog.setTargetFragment(destined, requestCode);
        dialog.setArguments(argument);
        
        return dialog;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The node is only passed on to the OK button's listener; the message does not name the
        // file.
        HumyoNode requestNode = (HumyoNode) getArguments().getSerializable("RequestNode");

        setCancelable(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(AppConfig.withFullProductName(getString(R.string.app_name)))
                .setMessage(R.string.err_download_file_size_too_large)
                .setPositiveButton(getString(R.string.ok), new SaveRequestListener(this, requestNode))
                .setNegativeButton(getString(R.string.cancel), new HostHolder(this))
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Lets a touch outside the dialog cancel it, which runs onCancel. getDialog is null
            // when the fragment is used as an embedded view.
            getDialog().setCanceledOnTouchOutside(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
