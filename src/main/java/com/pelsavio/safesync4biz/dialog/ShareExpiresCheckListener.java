/*
 * Ties the share dialog's expiry check box to its date picker. Ticking it shows and enables the
 * picker. Unticking removes the picker from the layout (GONE) and disables it.
 */
package com.pelsavio.safesync4biz.dialog;

import android.view.View;
import android.widget.CompoundButton;

class ShareExpiresCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ShareSettingDlgFragment dialog;
	
	ShareExpiresCheckListener(ShareSettingDlgFragment dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			dialog.expiryPicker.setVisibility(View.VISIBLE);
		} else {
			dialog.expiryPicker.setVisibility(View.GONE);
		}
		dialog.expiryPicker.setEnabled(isChecked);
	}
}
