/*
 * Confirmation dialog for deleting a HumyoNode. It reports back through the target fragment's
 * onActivityResult, not to an activity. showDialog removes any fragment tagged
 * "DeleteNodeDlgFragment", puts the node in the arguments and sets the target, then returns the
 * dialog without showing it. A button click dismisses the dialog rather than cancelling it, so
 * only back or an outside touch reaches onCancel, and each path delivers one result.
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

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.R;

import java.io.Serializable;

public final class DeleteNodeDialogFragment extends DialogFragment {
    // a DeleteNodeDialogFragment with target DestinedFragment
    public static DeleteNodeDialogFragment showDialog(Fragment destined, int requestCode, HumyoNode requestNode) {
        FragmentUtils.removeFragment(destined.getFragmentManager(), "DeleteNodeDlgFragment");
        Bundle argument = new Bundle();
        argument.putSerializable("RequestNode", (Serializable) requestNode);
        
        DeleteNodeDialogFragment dialog = new DeleteNodeDialogFragment();
        dialog.setTargetFragment(destined, requestCode);
        dialog.setArguments(argument);
        
        return dialog;
    }
    
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        HumyoNode requestNode = (HumyoNode) getArguments().getSerializable("RequestNode");

        int resourceTitle = R.string.delete_file;
        String msg = null;

        // Folders get their own title. The message is the same for both, with the node's short
        // name filled in.
        if (requestNode.isContainer()) {
            resourceTitle = R.string.delete_folder;
            msg = getString(R.string.delete_msg, requestNode.getShortName());
        } else {
            msg = getString(R.string.delete_msg, requestNode.getShortName());
        }
        setCancelable(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(resourceTitle)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.delete), new DeleteNodeConfirmListener(this, requestNode))
                .setNegativeButton(getString(R.string.cancel), new DeleteNodeCancelListener(this))
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is used as an embedded view, so the outside-touch
        // rule applies only when it is shown as a dialog.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside touch reports RESULT_CANCELED, the same result as the cancel button.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }
}
