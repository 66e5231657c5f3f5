/*
 * Dialog button handler for the crash screen that calls onWaitingCancelled on the activity and
 * then starts an upload of the file name given at construction.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.DialogInterface;

class CrashSendClickListener implements DialogInterface.OnClickListener
{
	final CrashActivity activity;
	final String fileName;

	CrashSendClickListener( CrashActivity activity, String fileName )
	{
		this.activity = activity;
		this.fileName = fileName;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		activity.onWaitingCancelled();
		activity.startUpload( fileName );
	}
}
