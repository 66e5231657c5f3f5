/*
 * Negative-button handler for the share dialog. It closes the dialog itself, because the button's
 * default handling is replaced, and reports RESULT_CANCELED to the target fragment with the
 * activity's intent, adding no extras.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;

class ShareSettingDismissListener implements View.OnClickListener {
	private final AlertDialog alertDialog;
	final ShareSettingDlgFragment dialog;
	
	ShareSettingDismissListener(final ShareSettingDlgFragment dialog, AlertDialog alertDialog) {
		this.dialog = dialog;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		alertDialog.dismiss();
		dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_CANCELED, dialog.getActivity().getIntent());
	}
}
