/*
 * Click handler that opens UploadActivity only while the transfer manager reports an upload in
 * progress; with no upload running, the click does nothing.
 */
package com.pelsavio.safesync4biz.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.upload.UploadActivity;

class SubSearchUploadClickListener implements android.view.View.OnClickListener
{
	final SubSearchActivity activity;

	SubSearchUploadClickListener( SubSearchActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( View view )
	{
		if ( activity.transferManager.isRunning( TransferType.Upload ) )
		{
			activity.startActivity( new Intent( activity, UploadActivity.class ) );
		}
	}
}
