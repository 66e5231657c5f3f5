/*
 * Dialog-button handler that ignores which dialog and button fired it. It passes the owning
 * ConfirmDialogFragment's confirmId to that fragment's listener through onPositionCleared.
 */
package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

class ShareSettingApplyListener implements android.content.DialogInterface.OnClickListener {
	final ConfirmDialogFragment owner;
	
	ShareSettingApplyListener(ConfirmDialogFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.listener.onPositionCleared(owner.confirmId);
	}
}
