/*
 * Click handler that branches on LogService.isServiceRunning: with no log service running it calls
 * onWaitingCancelled, otherwise it asks the activity to show its stop dialog.
 */
package com.pelsavio.safesync4biz.ui;

import android.view.View;

import com.pelsavio.safesync4biz.log.LogService;

class DiagnosticsStartClickListener implements android.view.View.OnClickListener
{
	final DiagnosticsActivity activity;

	DiagnosticsStartClickListener( DiagnosticsActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( View view )
	{
		if ( !LogService.isServiceRunning() )
		{
			activity.onWaitingCancelled();
		}
		else
		{
			activity.showStopDialog();
		}
	}
}
