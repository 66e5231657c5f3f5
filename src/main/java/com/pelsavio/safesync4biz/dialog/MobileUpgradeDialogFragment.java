/*
 * Offers an app update. The hosting activity must implement MobileUpgradeListener, which is
 * captured on attach. The download URL comes from the "MobileDownloadUrl" argument, which the
 * caller must supply. The Download button passes it to onDownload, while the Cancel button, a back
 * press and an outside touch all call onCancel.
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

import com.pelsavio.safesync4biz.R;

public final class MobileUpgradeDialogFragment extends DialogFragment {
        
    //===============================
    // Attributes
    //===============================

    MobileUpgradeListener listener = null;

    //===============================
    // Override Methods
    //===============================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        
        try {
            listener = (MobileUpgradeListener) context;
            
        } catch (ClassCastException e) {
            // An incompatible host fails as soon as the dialog attaches.
            throw new ClassCastException(context.toString() + " must implement MobileUpgrateListener");
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        
        // Missing arguments throw NullPointerException; a missing key gives a null URL, which is
        // then forwarded to onDownload.
        String url = args.getString("MobileDownloadUrl");
        setCancelable(true);
        
        // The product name is formatted into the message string.
        String message = getString(R.string.update_dlg_message, 
                getString(R.string.product_name));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.update_dlg_title))
            .setMessage(message)
            .setPositiveButton(getString(R.string.download), new MobileUpgradeDownloadListener(this, url))
            .setNegativeButton(getString(R.string.cancel), new MobileUpgradeCancelListener(this));
        
        return builder.create();        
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
        listener.onCancel();
    }

 
}
