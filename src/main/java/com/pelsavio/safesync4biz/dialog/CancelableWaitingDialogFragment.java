/*
 * Shows an indeterminate loading spinner, tinted through TintedProgressDialog, that the hosting
 * activity controls through WaitingListener. onAttach binds the host as that listener.
 * onCreateView asks it whether an outside tap may cancel the dialog. Any cancel is reported back
 * through onWaitingCancelled.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync4biz.R;

public final class CancelableWaitingDialogFragment extends DialogFragment {
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement WaitingListener; otherwise attaching fails at once with a
        // message naming the host, rather than failing later on the first callback.
        try {
            waitingListener = (WaitingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WaitingListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        ProgressDialog dlg = new TintedProgressDialog(getActivity());
        dlg.setMessage(getString(R.string.loading));
        dlg.setIndeterminate(true);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog already exists here when the fragment is shown as a dialog, so the host's
        // isCancelable answer can be applied; getDialog() is null when it is not.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(waitingListener.isCancelable());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back key or outside tap, the latter only if the host allowed it.
        waitingListener.onWaitingCancelled();
    }

    private WaitingListener waitingListener = null;
}
