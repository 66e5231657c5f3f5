package com.pelsavio.safesync4biz.ui;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Dismisses the dialog, then runs stopLogging, shows progress and starts archiving, in that order.
 */
class DiagnosticsConfirmClickListener implements android.view.View.OnClickListener
{
	final DiagnosticsActivity activity;
	final AlertDialog dialog;

	DiagnosticsConfirmClickListener( DiagnosticsActivity activity, AlertDialog dialog )
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick( View view )
	{
		dialog.dismiss();
		activity.stopLogging();
		activity.showProgress();
		activity.startArchive();
	}
}
