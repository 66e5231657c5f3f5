/*
 * Shows a hint that the user is not logged in, with AppConfig applying the short product name to
 * the text. Its only button has no listener, so pressing it just closes the dialog. No result is
 * reported to any host or target.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

public final class NoLoginDialogFragment extends DialogFragment {

    //===============================
    // Override Methods
    //===============================
    @Override
    public void onAttach(Context context) {
        // Only defers to the superclass; unlike the other dialogs here, it requires no host
        // interface.
        super.onAttach(context);    
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(AppConfig
                        .withShortProductName(getString(R.string.no_login_hint)))
                .setPositiveButton(getString(R.string.ok), null);
        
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
    
}
