/*
 * Handles the share dialog's positive button. It reads the chosen password and expiry and closes
 * the dialog itself. It then writes the four Request extras onto the activity's intent and hands
 * that intent to the target fragment as RESULT_OK under the dialog's request code.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;

import java.io.Serializable;
import java.util.GregorianCalendar;

class ShareSettingConfirmListener implements View.OnClickListener {
	private final AlertDialog alertDialog;
	final ShareSettingDlgFragment dialog;
	
	ShareSettingConfirmListener(ShareSettingDlgFragment dialog, AlertDialog alertDialog) {
		this.dialog = dialog;
		this.alertDialog = alertDialog;
	}
	
	@Override
	public void onClick(View v) {
		// GregorianCalendar(year, month, day) lands on local midnight of the picked date.
		GregorianCalendar cal = new GregorianCalendar(dialog.expiryPicker.getYear(), dialog.expiryPicker.getMonth(), dialog.expiryPicker.getDayOfMonth());
		
		boolean isPasswordUpdate = dialog.passwordWatcher.isEdited();
		// A null password means the field was not edited; the RequestPasswordChange flag lets the
		// receiver tell that case from a real password.
		String password = isPasswordUpdate? dialog.passwordEdit.getText().toString(): null;
		// Expiry goes out as epoch seconds one day after the picked midnight: a midnight at
		// 1,000,000,000,000 ms gives (1,000,000,000,000 + 86,400,000)/1000 = 1,000,086,400. When
		// the box is unticked an empty string is sent, and onCreateDialog subtracts the same day
		// when reading the value back.
		String expireTime = dialog.expiresCheckBox.isChecked()? String.valueOf((cal.getTimeInMillis() + DateUtils.DAY_IN_MILLIS)/1000): "";
		
		// This listener replaces the button's own handling, so the dialog stays open unless it is
		// dismissed here.
		alertDialog.dismiss();
		
		dialog.getActivity().getIntent().putExtra("RequestNode", (Serializable) dialog.shareNode);
		dialog.getActivity().getIntent().putExtra("RequestPasswordChange", isPasswordUpdate);
		dialog.getActivity().getIntent().putExtra("RequestPassword", password);
		dialog.getActivity().getIntent().putExtra("RequestExpireTime", expireTime);
		dialog.getTargetFragment().onActivityResult(dialog.getTargetRequestCode(), Activity.RESULT_OK, dialog.getActivity().getIntent());
	}
}
