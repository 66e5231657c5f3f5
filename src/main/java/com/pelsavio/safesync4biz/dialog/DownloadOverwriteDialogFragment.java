/*
 * Asks whether an existing local file should be overwritten by a download. newInstance packs the
 * requested node and target path into arguments and binds the dialog to a target fragment and
 * request code. onCreateDialog rebuilds the prompt from those arguments. Every outcome reaches the
 * target through onActivityResult with the activity's intent: OK goes through
 * OverwriteConfirmListener with RESULT_OK, while the Cancel button and any cancel give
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

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.R;

import java.io.Serializable;

public final class DownloadOverwriteDialogFragment extends DialogFragment {

    //===============================
    // Static Methods
    //===============================
    public static DownloadOverwriteDialogFragment newInstance(Fragment target, int requestCode, 
            HumyoNode requestNode, String downloadPath) {
        // Passes this dialog's tag to FragmentUtils.removeFragment before a new instance is built.
        FragmentUtils.removeFragment(target.getFragmentManager(), "DownloadOverwriteDlgFragment");
        
        //return argument
        Bundle args = new Bundle();
        // The cast throws ClassCastException unless the node's runtime class implements
        // Serializable.
        args.putSerializable("RequestNode", (Serializable) requestNode);
        args.putString("RequestDownloadPath", downloadPath);
        
        DownloadOverwriteDialogFragment fragment = 
                new DownloadOverwriteDialogFragment();
        
        // The target fragment and request code are the only route results take back; the fragment
        // has no other listener.
        fragment.setTargetFragment(target, requestCode);
        fragment.setArguments(args);
        return fragment;
    
    }

    //===============================
    // Override Methods
    //===============================
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        
        //get argument
        HumyoNode requestNode = (HumyoNode) args.getSerializable("RequestNode");
        // The path fills the message's format argument and is handed unchanged to the confirm
        // listener.
        String downloadPath = args.getString("RequestDownloadPath");
                
        //create dialog
        setCancelable(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.file_exists_dlg))
                .setMessage(getString(R.string.download_file_exists, downloadPath))
                .setPositiveButton(getString(R.string.ok), new OverwriteConfirmListener(this, requestNode, downloadPath))
                .setNegativeButton(getString(R.string.cancel), new OverwriteCancelListener(this));
        
        return builder.create();        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back press or outside touch reports the same RESULT_CANCELED as the Cancel
        // button.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
    
}
