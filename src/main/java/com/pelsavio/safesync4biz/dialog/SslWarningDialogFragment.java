/*
 * Shows an SSL warning and passes the user's choice to the context the fragment is attached to.
 * onAttach() casts that context to SslWarningListener and keeps it. Continue calls
 * onSslContinue(). Close, back press and an outside touch each call onSslCancel(). A button click
 * dismisses the dialog without canceling it, so each choice makes one callback.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;

public final class SslWarningDialogFragment extends DialogFragment {
	/**
	 * Null until onAttach(Context) runs; the callbacks below dereference it without a check.
	 */
	SslWarningListener listener = null;

	@Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time if the context does not implement SslWarningListener,
            // before any dialog is built.
            listener = (SslWarningListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the context's string form so the error names the class that does not
            // implement the interface.
            throw new ClassCastException(activity.toString() + " must implement SSLListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.ssl_warning_title));
        // The message string is parsed as HTML, so markup in it is shown as formatted text.
        builder.setMessage(Html.fromHtml(getString(R.string.ssl_warning_msg)));
        builder.setPositiveButton(getString(R.string.ssl_btn_continue), new SslWarningContinueListener(this));
        builder.setNegativeButton(getString(R.string.ssl_btn_close), new SslWarningCancelListener(this));
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // An outside touch cancels the dialog and leads to onCancel(); the null check covers
            // use without a dialog.
            getDialog().setCanceledOnTouchOutside(true);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Note: when touch outside and want to close dialog, will trigger onCancel event
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Same callback as the Close button, so the listener handles every way of declining in one
        // place.
        listener.onSslCancel();
    }
}
