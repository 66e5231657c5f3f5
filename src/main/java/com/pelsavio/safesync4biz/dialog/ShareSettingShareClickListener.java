package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

/**
 * Confirming is handled by ShareSettingConfirmListener, which onStart() attaches to the positive button.
 */
class ShareSettingShareClickListener implements android.content.DialogInterface.OnClickListener {
	final ShareSettingDlgFragment dialog;
	
	ShareSettingShareClickListener(ShareSettingDlgFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
