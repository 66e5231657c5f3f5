/*
 * Moves SubSearchActivity's floating action menu out of the way of the upload progress bar. When
 * the bar starts showing, the menu slides up by the bar's height; when it starts hiding, it slides
 * back down. Both slides use the bar's animation duration.
 */
package com.pelsavio.safesync4biz.ui;

import com.pelsavio.safesync4biz.widget.UploadProgressListener;
import com.pelsavio.safesync4biz.widget.UploadProgressbarLayout;

class SubSearchProgressListener implements UploadProgressListener
{
	final SubSearchActivity activity;

	SubSearchProgressListener( SubSearchActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onShowStart( UploadProgressbarLayout uploadProgressbarLayout )
	{
		activity.floatingActionMenu.slideUp( uploadProgressbarLayout.getHeight(), uploadProgressbarLayout.getAnimDuration() );
	}

	@Override
	public void onShowEnd( UploadProgressbarLayout uploadProgressbarLayout )
	{
	}

	@Override
	public void onHideStart( UploadProgressbarLayout uploadProgressbarLayout )
	{
		activity.floatingActionMenu.slideDown( uploadProgressbarLayout.getHeight(), uploadProgressbarLayout.getAnimDuration() );
	}

	@Override
	public void onHideEnd( UploadProgressbarLayout uploadProgressbarLayout )
	{
	}
}
