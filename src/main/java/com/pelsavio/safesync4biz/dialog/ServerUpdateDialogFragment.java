/*
 * Shows a server-update notice whose only button is Sign out. Back press and outside touches
 * cannot close the dialog. The user's way out is Sign out, which ServerUpdateSignOutListener
 * reports to the target fragment as RESULT_OK.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.info.AppConfig;

public final class ServerUpdateDialogFragment extends DialogFragment {

    /**
     * Unlike the other dialogs, no argument bundle is built; onCreateDialog() reads no arguments.
     */
    public static ServerUpdateDialogFragment newInstance(Fragment parent, int requestCode) {
        // Called before the fragment is created, using the parent's fragment manager.
        FragmentUtils.removeFragment(parent.getFragmentManager(), "ServerUpdateDlgFragment");

        ServerUpdateDialogFragment fragment = new ServerUpdateDialogFragment();
        fragment.setTargetFragment(parent, requestCode);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancel disabled, the back key does not close the dialog, which leaves the Sign out
        // button as the way out.
        setCancelable(false); // prevent cancel

        // The message string, not the title, goes through withShortProductName; the variable holds
        // the message text.
        String shortName = AppConfig.withShortProductName(getString(R.string.server_update_msg));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.server_update_title));
        builder.setMessage(shortName);
        builder.setPositiveButton(getString(R.string.sign_out), new ServerUpdateSignOutListener(this));
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
        	// Outside touches are ignored as well, matching setCancelable(false).
        	getDialog().setCanceledOnTouchOutside(false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reports RESULT_CANCELED if the dialog is canceled; setCancelable(false) keeps back press
        // from doing so.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
