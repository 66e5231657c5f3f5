package com.pelsavio.safesync4biz.ui;

import android.support.v7.app.q;
import android.view.View;

/**
 * Only closes the given dialog.
 */
class DiagnosticsDismissClickListener implements android.view.View.OnClickListener
{
	final DiagnosticsActivity activity;
	final q dialog;

	DiagnosticsDismissClickListener( DiagnosticsActivity activity, q dialog )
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
