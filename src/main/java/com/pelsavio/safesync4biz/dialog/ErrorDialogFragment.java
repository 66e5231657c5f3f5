/*
 * Shows an error title and message taken from its arguments. When the user closes it, by the Close
 * button or by cancelling, it tells the hosting activity through ErrorListener.onDismissError.
 * onAttach binds the host as the listener, and ErrorOkListener reads it from the package-visible
 * field.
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

public final class ErrorDialogFragment extends DialogFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ErrorListener; otherwise attaching fails at once with a message
        // naming the host.
        try {
            errorListener = (ErrorListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ErrorListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must set arguments holding "Title" and "Message" strings before the dialog is
        // shown.
        Bundle args = getArguments();
        String title = args.getString("Title");
        String msg = args.getString("Message");
        setCancelable(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.close), new ErrorOkListener(this))
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key or outside tap notifies the host the same way as the Close button.
        errorListener.onDismissError();
    }

    /**
     * Package-visible so ErrorOkListener can call it; set in onAttach.
     */
    ErrorListener errorListener = null;
}
