/*
 * Lists the transfers of one TransferType that TransferManager returns and titles the dialog with
 * their count. The type comes from the arguments bundle in onCreateDialog and is kept in a field
 * that the adapter and the close listener read. Tapping a row toggles its selection. Close returns
 * RESULT_OK and cancel returns RESULT_CANCELED, both carrying RequestType on the activity's
 * intent.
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
import android.widget.ListView;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.data.TransferManager;

import java.util.ArrayList;

public final class TransferResultDlgFragment extends android.support.v4.app.DialogFragment {
	/**
	 * Valid only after onCreateDialog has run; the adapter reads it on every bind.
	 */
	TransferType transferType;
	
	static public TransferResultDlgFragment newInstance(Fragment owner, int confirmId, TransferType type) {
		FragmentUtils.removeFragment(owner.getFragmentManager(), "TransferResultDlgFragment");
		
		Bundle args = new Bundle();
		args.putSerializable("RequestType", type);
		TransferResultDlgFragment df = new TransferResultDlgFragment();
		df.setTargetFragment(owner, confirmId);
		df.setArguments(args);
		
		return df;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must be set before the adapter is built, since binding rows reads this field.
		transferType = (TransferType) getArguments().getSerializable("RequestType");
		ListView transferList;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		ArrayList transferFiles = TransferManager.getInstance().getTransfers(transferType, false);
		TransferResultAdapter transfersAdapter = new TransferResultAdapter(this, inflater, transferFiles);
		
		transferList = new ListView(getActivity());
		transferList.setAdapter(transfersAdapter);
		transferList.setOnItemClickListener(new TransferResultItemClickListener(this, transfersAdapter));
		setCancelable(true);
        return new AlertDialog.Builder(getActivity())
               .setView(transferList)
               .setTitle(getFailTitle(transferFiles.size()))
               .setPositiveButton(getString(R.string.close), new TransferResultCloseListener(this))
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
		// Cancel also returns RequestType, so the target learns the list's type whichever way the
		// dialog ended.
		getActivity().getIntent().putExtra("RequestType", transferType);
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
	}
	
	private String getFailTitle(int nrTransfers) {
    	String transferTitle = null;
    	if (transferType.equals(TransferType.Upload)) { // Upload
	        // Counts above one take the plural string; one and zero both take the singular. A type
	        // other than Upload or Offline leaves the title null.
	        if (nrTransfers > 1) {
				transferTitle = getString(R.string.upload_files_fail_result_title, nrTransfers);
			} else {
				transferTitle = getString(R.string.upload_file_fail_result_title, nrTransfers);
			}
    	} else if (transferType.equals(TransferType.Offline)) { // Download
	        if (nrTransfers > 1) {
				transferTitle = getString(R.string.offline_files_fail_result_title, nrTransfers);
			} else {
				transferTitle = getString(R.string.offline_file_fail_result_title, nrTransfers);
			}
    	}
    	return transferTitle;
    }
}
