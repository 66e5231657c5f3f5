/*
 * Asks whether to stop sharing one HumyoNode and returns the answer to the fragment passed to
 * newInstance, with confirmId as the request code. The node rides in the arguments bundle and is
 * handed to the confirm listener, which returns it as the RequestNode extra with RESULT_OK. The
 * cancel button returns RESULT_CANCELED, and so does any cancel by back press or outside touch.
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

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.R;

import java.io.Serializable;

public final class StopShareDlgFragment extends android.support.v4.app.DialogFragment {
	static public StopShareDlgFragment newInstance(Fragment owner, int confirmId, HumyoNode shareNode) {
		FragmentUtils.removeFragment(owner.getFragmentManager(), "StopShareDlgFragment");
		
		Bundle args = new Bundle();
		args.putSerializable("RequestNode", (Serializable) shareNode);
		StopShareDlgFragment df = new StopShareDlgFragment();
		df.setTargetFragment(owner, confirmId);
		df.setArguments(args);
		
		return df;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		HumyoNode shareNode = (HumyoNode) getArguments().getSerializable("RequestNode");
		// Being cancelable, together with the outside-touch setting in onCreateView, routes back
		// presses and outside touches to onCancel. The buttons dismiss rather than cancel, so each
		// path reports only once.
		setCancelable(true);
        return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.share_stop_dlg_title)
				.setMessage(R.string.share_stop_dlg_msg)
		   		.setPositiveButton(getString(R.string.share_stop_link), new StopShareConfirmListener(this, shareNode))
				.setNegativeButton(getString(R.string.cancel), new StopShareCancelListener(this))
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
		// RESULT_CANCELED goes back with the activity's intent as it is, adding no extras.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
	}
}
