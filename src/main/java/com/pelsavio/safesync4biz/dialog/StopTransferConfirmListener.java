/*
 * Positive-button handler of the stop-transfer dialog. It puts the TransferType given at
 * construction on the activity's intent as RequestType and reports RESULT_OK to the target
 * fragment.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;

class StopTransferConfirmListener implements android.content.DialogInterface.OnClickListener {
	final StopTransferDlgFragment dialog;
	final TransferType transferType;
	
	StopTransferConfirmListener(StopTransferDlgFragment dialog, TransferType type) {
		this.dialog = dialog;
		this.transferType = type;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getActivity().getIntent().putExtra("RequestType", transferType);
		this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), Activity.RESULT_OK, this.dialog.getActivity().getIntent());
	}
}
