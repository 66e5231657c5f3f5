/*
 * Close-button handler of the transfer-result dialog. It puts the dialog's transferType on the
 * activity's intent as RequestType and reports RESULT_OK to the target fragment under the dialog's
 * request code.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class TransferResultCloseListener implements android.content.DialogInterface.OnClickListener {
	final TransferResultDlgFragment dialog;
	
	TransferResultCloseListener(TransferResultDlgFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getActivity().getIntent().putExtra("RequestType", this.dialog.transferType);
		this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), Activity.RESULT_OK, this.dialog.getActivity().getIntent());
	}
}
