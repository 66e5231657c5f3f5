/*
 * Shows a caller-supplied title and message with one Close button. newInstance clears any earlier
 * instance by tag, stores both texts in the arguments, and records the target fragment and request
 * code. Close sends RESULT_OK through MessageCloseListener, while a back press or outside touch
 * sends RESULT_CANCELED, so the target tells the two apart by result code alone.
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

public final class MessageDialogFragment extends DialogFragment {

    //===============================
    // Static Methods
    //===============================
    public static MessageDialogFragment newInstance(Fragment target, 
            int requestCode, String title, String message) {
        FragmentUtils.removeFragment(target.getFragmentManager(), "MessageDlgFragment");
        
        //return argument
        Bundle args = new Bundle();
        // Either text may be null; the builder receives it unchanged in onCreateDialog.
        args.putString("Title", title);
        args.putString("Message", message);
        
        MessageDialogFragment fragment = new MessageDialogFragment();
        
        // Both result paths need this target; a fragment made without newInstance has nowhere to
        // report.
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
        String title = args.getString("Title");
        String message = args.getString("Message");
               
        //create dialog
        setCancelable(true);
        AlertDialog.Builder builder = new AlertDialog
                .Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.close), new MessageCloseListener(this));
        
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
        // This dialog adds no extras to the activity's intent before passing it.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
    
}
