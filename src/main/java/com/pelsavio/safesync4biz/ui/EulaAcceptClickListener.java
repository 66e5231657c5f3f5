/*
 * Click handler for the EULA accept button that forwards every click to the activity's
 * onWaitingCancelled.
 */
package com.pelsavio.safesync4biz.ui;

import android.view.View;

class EulaAcceptClickListener implements android.view.View.OnClickListener
{
	final EulaActivity activity;

	EulaAcceptClickListener( EulaActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( View view )
	{
		activity.onWaitingCancelled();
	}
}
