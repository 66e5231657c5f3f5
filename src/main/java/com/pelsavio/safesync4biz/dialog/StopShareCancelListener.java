/*
 * Negative-button handler of the stop-share dialog. It reports RESULT_CANCELED under the dialog's
 * request code to the target fragment, passing the activity's intent unchanged.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

class StopShareCancelListener implements android.content.DialogInterface.OnClickListener
{
	final StopShareDlgFragment dialog;
	
	StopShareCancelListener(StopShareDlgFragment dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, this.dialog.getActivity().getIntent());
	}
}
