/*
 * Lets the user pick a picture quality from a list of labels supplied by the caller. newInstance
 * stores the labels and sets the target fragment and request code. onCreateDialog wraps a
 * QualityAdapter in a plain ListView and makes it the dialog's only content, with no buttons. The
 * choice is reported by a QualityClickListener on each adapter row, and the row matching the
 * stored preference is shown checked.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelsavio.safesync4biz.R;

public final class ImageQualityDialogFragment extends DialogFragment {

    //===============================
    // Static Methods
    //===============================
    public static ImageQualityDialogFragment newInstance(Fragment target, 
            int requestCode, String[] qualityItems) {
        FragmentUtils.removeFragment(target.getFragmentManager(), "ImageQualityDlgFragment");
        
        //return argument
        Bundle args = new Bundle();
        // Label order matters: each row's position is compared with the stored quality code and
        // sent back as the chosen index.
        args.putStringArray("QualityItems", qualityItems);
        
        ImageQualityDialogFragment fragment = new ImageQualityDialogFragment();
        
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
        String[] qualityItems = args.getStringArray("QualityItems");
        
        //get layout
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        //list
        QualityAdapter qualityAdapter = 
                new QualityAdapter(this, inflater, qualityItems);
        
        // The list is built in code rather than inflated, and its divider is removed.
        ListView listView = new ListView(getActivity());
        listView.setDivider(null);
        listView.setAdapter(qualityAdapter);
              
        //create dialog
        setCancelable(true);
        AlertDialog.Builder builder = new AlertDialog
                .Builder(getActivity())
                .setView(listView)
                .setTitle(R.string.setting_general_image_quality);
        
        return builder.create();        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Touching outside cancels the dialog; this class does not override onCancel, so no
            // result is sent for that case.
            getDialog().setCanceledOnTouchOutside(true);
        }
        
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    
}
