/*
 * Negative-button handler of the stop-transfer dialog. It reports RESULT_CANCELED under the
 * dialog's request code to the target fragment, passing the activity's intent without adding
 * extras.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class StopTransferCancelListener implements android.content.DialogInterface.OnClickListener {
	final StopTransferDlgFragment dialog;
	
	StopTransferCancelListener(StopTransferDlgFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, this.dialog.getActivity().getIntent());
	}
}
