package com.pelsavio.safesync4biz.dialog;

import android.content.DialogInterface;

/**
 * Cancelling is handled by ShareSettingDismissListener, which onStart() attaches to the negative button.
 */
class ShareSettingCancelListener implements android.content.DialogInterface.OnClickListener {
	final ShareSettingDlgFragment dialog;
	
	ShareSettingCancelListener(ShareSettingDlgFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
