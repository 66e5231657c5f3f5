/*
 * Dialog button handler that shows the diagnostics progress indicator and then starts archiving,
 * in that order.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.DialogInterface;

class DiagnosticsResetClickListener implements DialogInterface.OnClickListener
{
	final DiagnosticsActivity activity;

	DiagnosticsResetClickListener( DiagnosticsActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		activity.showProgress();
		activity.startArchive();
	}
}
