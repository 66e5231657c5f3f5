/*
 * Confirmation dialog for removing an offline file record, which reports back to a target
 * fragment's onActivityResult. showDialog clears any fragment tagged "DeleteOfflineDlgFragment",
 * stores the record and the target, and returns the dialog without showing it. A button click
 * dismisses the dialog without cancelling it, so the cancel callback runs only for back or an
 * outside touch.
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

import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

import java.io.Serializable;

public final class DeleteOfflineDialogFragment extends DialogFragment {
    // a DeleteOfflineDialogFragment with target DestinedFragment
    public static DeleteOfflineDialogFragment showDialog(Fragment destined, int requestCode, OfflineFileRecord requestInfo) {
        FragmentUtils.removeFragment(destined.getFragmentManager(), "DeleteOfflineDlgFragment");
        Bundle argument = new Bundle();
        argument.putSerializable("RequestInfo", (Serializable) requestInfo);
        
        DeleteOfflineDialogFragment dialog = new DeleteOfflineDialogFragment();
        dialog.setTargetFragment(destined, requestCode);
        dialog.setArguments(argument);
        
        return dialog;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The record is not shown in the message; it is only passed to the confirm listener.
        OfflineFileRecord requestInfo = (OfflineFileRecord) getArguments().getSerializable("RequestInfo");

        String msg = getString(R.string.remove_offline_dlg_msg);
        // The short product name is filled into the message by AppConfig before it is displayed.
        msg = AppConfig.withShortProductName(msg);
        setCancelable(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove_offline_dlg_title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.remove), new DeleteOfflineConfirmListener(this, requestInfo))
                .setNegativeButton(getString(R.string.cancel), new DeleteOfflineCancelListener(this))
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside touch reports RESULT_CANCELED, the same result as the cancel button.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
