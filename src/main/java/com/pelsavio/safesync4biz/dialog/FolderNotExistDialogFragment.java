/*
 * Tells the user a folder is not on the server, with a single OK button. It carries no arguments;
 * newInstance only clears any earlier instance by tag and sets the target fragment and request
 * code. OK reports RESULT_OK through FolderNotExistListener and any cancel reports
 * RESULT_CANCELED. Both go to the target's onActivityResult along with the activity's intent.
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

public final class FolderNotExistDialogFragment extends DialogFragment {

    //===============================
    // Static Methods
    //===============================
    public static FolderNotExistDialogFragment newInstance(Fragment target, 
            int requestCode) {
        FragmentUtils.removeFragment(target.getFragmentManager(), "FolderNotExistDlgFragment");
        
        FolderNotExistDialogFragment fragment = new FolderNotExistDialogFragment();
        
        // Both onCancel and the OK listener dereference this target, so instances must be created
        // through newInstance.
        fragment.setTargetFragment(target, requestCode);
        return fragment;    
    }
 
    //===============================
    // Override Methods
    //===============================
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //create dialog
        setCancelable(true);
        AlertDialog.Builder builder = new AlertDialog
                .Builder(getActivity())
                .setMessage(getString(R.string.folder_not_on_server))
                .setPositiveButton(getString(R.string.ok), new FolderNotExistListener(this));
        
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
        // The target can tell a cancel from OK only by the result code, since neither adds extras.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
    
}
