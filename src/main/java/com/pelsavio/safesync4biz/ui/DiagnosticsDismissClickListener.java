/*
 * View click handler that closes the AlertDialog given at construction and does nothing else to
 * the diagnostics activity.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v7.app.AlertDialog;
import android.view.View;

class DiagnosticsDismissClickListener implements android.view.View.OnClickListener
{
	final DiagnosticsActivity activity;
	final AlertDialog dialog;

	DiagnosticsDismissClickListener( DiagnosticsActivity activity, AlertDialog dialog )
	{
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick( View view )
	{
		dialog.dismiss();
	}
}
