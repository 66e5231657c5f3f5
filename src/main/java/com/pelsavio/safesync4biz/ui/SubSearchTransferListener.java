/*
 * Routes transfer broadcasts for SubSearchActivity by action. Upload updates go to the upload
 * progress bar and to the current fragment if it is a FileTransferListener. Offline updates go to
 * the current fragment if it is a TransferCallback. Other actions are ignored.
 */
package com.pelsavio.safesync4biz.ui;

import android.support.v4.app.Fragment;

import com.pelsavio.safesync.core.provider.TransferProvider.TransferType;
import com.pelsavio.safesync4biz.base.TransferListener;
import com.pelsavio.safesync4biz.callback.FileTransferListener;
import com.pelsavio.safesync4biz.callback2.TransferCallback;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.model.TransferInfo;

class SubSearchTransferListener implements TransferListener
{
	final SubSearchActivity activity;

	SubSearchTransferListener( SubSearchActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onTransfer( String action, TransferInfo info )
	{
		Fragment fragment;

		if( action.equals( TransferManager.uploadAction ) )
		{
			// The progress bar is updated even when no fragment is showing.
			activity.uploadProgressbar.updateProgress( info );

			fragment = activity.currentFragment();
			if( fragment != null && fragment instanceof FileTransferListener )
			{
				( (FileTransferListener) fragment ).onTransferChanged( TransferType.Upload, info );
			}
		}
		else if( action.equals( TransferManager.offlineAction ) )
		{
			fragment = activity.currentFragment();
			if( fragment != null )
			{
				if( fragment instanceof TransferCallback )
				{
					( (TransferCallback) fragment ).onTransferChanged( TransferType.Offline, info );
				}
			}
		}
	}
}
