/*
 * Dialog button handler that closes the crash screen by finishing the given CrashActivity,
 * whichever button was pressed.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.DialogInterface;

class CrashCloseClickListener implements DialogInterface.OnClickListener
{
	final CrashActivity activity;

	CrashCloseClickListener( CrashActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		activity.finish();
	}
}
