/*
 * Dialog button handler for the crash screen that cancels any upload first and then finishes the
 * activity.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.DialogInterface;

class CrashExitClickListener implements DialogInterface.OnClickListener
{
	final CrashActivity activity;

	CrashExitClickListener( CrashActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		activity.cancelUpload();
		activity.finish();
	}
}
