package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;

/**
 * On OK, adds the transfer type chosen when the dialog was built as the RequestType extra.
 */
class StopTransferConfirmListener implements android.content.DialogInterface.OnClickListener {
	final StopTransferDlgFragment dialog;
	final TransferType transferType;
	
	StopTransferConfirmListener(StopTransferDlgFragment dialog, TransferType type) {
		this.dialog = dialog;
		this.transferType = type;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.m().getIntent().putExtra("RequestType", transferType);
		this.dialog.j().a(this.dialog.k(), Activity.RESULT_OK, this.dialog.m().getIntent());
	}
}
