/*
 * Asks whether to stop transfers of one TransferType, showing a message text supplied by the
 * caller. The type and message ride in the arguments bundle so they survive recreation. The OK
 * button returns the type as the RequestType extra with RESULT_OK. The cancel button and any
 * cancel by back or outside touch return RESULT_CANCELED without setting that extra.
 */
package com.pelsavio.safesync4biz.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;

public final class StopTransferDlgFragment extends android.support.v4.app.DialogFragment {
	static public StopTransferDlgFragment newInstance(Fragment owner, int confirmId, TransferType transferType, String msg) {
		FragmentUtils.removeFragment(owner.getFragmentManager(), "StopTransferDlgFragment");
		
		Bundle args = new Bundle();
		args.putSerializable("RequestType", transferType);
		args.putString("RequestMessage", msg);
		StopTransferDlgFragment df = new StopTransferDlgFragment();
		df.setTargetFragment(owner, confirmId);
		df.setArguments(args);
		
		return df;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		TransferType type = (TransferType) bundle.getSerializable("RequestType");
		// The message is shown as given; only the title and button labels come from resources.
		String msg = bundle.getString("RequestMessage");
		// The buttons dismiss rather than cancel, so onCancel runs only for back presses and
		// outside touches, and each path reports once.
		setCancelable(true);
        return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.ready_to_stop_title))
        		.setMessage(msg)
				.setPositiveButton(getString(R.string.ok), new StopTransferConfirmListener(this, type))
				.setNegativeButton(getString(R.string.cancel), new StopTransferCancelListener(this))
				.create();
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
		// Unlike the confirm path, no RequestType is written here.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
	}
}
