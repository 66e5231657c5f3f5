/*
 * Generic confirmation dialog whose title, message and two button labels all come from its
 * arguments, and any of them may be left out. The host activity must implement PositionCallback;
 * it is captured on attach and is told the confirmation's ID when the dialog is cancelled. The
 * positive and negative buttons are handled by SubmitListener and ShareSettingApplyListener, each
 * given this fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ConfirmDialogFragment extends DialogFragment {
    
    //===============================
    // Attributes
    //===============================
    int confirmId;
    
    /**
     * Set in onAttach; onCancel assumes it is non-null.
     */
    PositionCallback listener = null;

    //===============================
    // Override Methods
    //===============================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        try {
            listener = (PositionCallback) context;
        
        } catch (ClassCastException e) {
            // A host that is not a PositionCallback fails at attach time rather than later, when
            // the dialog is cancelled.
            throw new ClassCastException(context.toString() + " must implement ConfirmListener");
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Requires arguments: a missing bundle throws NullPointerException, and a missing
        // "ConfirmID" yields 0.
        confirmId = args.getInt("ConfirmID");
        
        String strTitle = args.getString("Title");
        String strMessage  = args.getString("Message");
        String strOkBtn = args.getString("PositiveBtn");
        String strCancelBtn = args.getString("NegativeBtn");
       
        setCancelable(true);
        
        AlertDialog.Builder builder = 
                new AlertDialog.Builder(getActivity());
        
        // Each part is added only when its argument is present, so a bundle with just a message
        // produces a dialog with no buttons.
        if (strTitle != null) {
            builder.setTitle(strTitle);
        }
        
        if (strMessage != null) {
            builder.setMessage(strMessage);
        }
        
        if (strOkBtn != null) {
            builder.setPositiveButton(strOkBtn, new SubmitListener(this));
        }
        
        if (strCancelBtn != null) {
            builder.setNegativeButton(strCancelBtn, new ShareSettingApplyListener(this));
        }
        
        return builder.create();
      
    }   
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        } 
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    /**
     * A back press or outside touch reports the ID that onCreateDialog stored.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onPositionCleared(confirmId);
    }
    
}
