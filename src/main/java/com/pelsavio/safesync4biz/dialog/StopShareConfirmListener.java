/*
 * Positive-button handler of the stop-share dialog. It puts the node given at construction on the
 * activity's intent as RequestNode and reports RESULT_OK to the target fragment under the dialog's
 * request code.
 */
package com.pelsavio.safesync4biz.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelsavio.safesync.core.provider.HumyoNode;

import java.io.Serializable;

class StopShareConfirmListener implements android.content.DialogInterface.OnClickListener {
	final StopShareDlgFragment dialog;
	private final HumyoNode node;
	
	StopShareConfirmListener(StopShareDlgFragment dialog, HumyoNode node) {
		this.dialog = dialog;
		this.node = node;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getActivity().getIntent().putExtra("RequestNode", (Serializable) node);
		this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), Activity.RESULT_OK, this.dialog.getActivity().getIntent());
	}
}
