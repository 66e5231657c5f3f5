/*
 * Dialog button handler on the diagnostics screen that only calls cancelArchive on the activity,
 * whatever button index is passed.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.DialogInterface;

class DiagnosticsClearClickListener implements DialogInterface.OnClickListener
{
	final DiagnosticsActivity activity;

	DiagnosticsClearClickListener( DiagnosticsActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		activity.cancelArchive();
	}
}
