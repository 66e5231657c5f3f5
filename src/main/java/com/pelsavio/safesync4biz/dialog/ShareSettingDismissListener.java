package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.support.v7.app.q;
import android.view.View;

/**
 * Dismisses and reports RESULT_CANCELED without adding any extras.
 */
class ShareSettingDismissListener implements View.OnClickListener {
	private final q alertDialog;
	final ShareSettingDlgFragment dialog;
	
	ShareSettingDismissListener(final ShareSettingDlgFragment dialog, q alertDialog) {
		this.dialog = dialog;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		alertDialog.dismiss();
		dialog.j().a(dialog.k(), Activity.RESULT_CANCELED, dialog.m().getIntent());
	}
}
