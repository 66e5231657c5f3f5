/*
 * Click handler that closes the tutorial by finishing TutorialActivity on every click.
 */
package com.pelsavio.safesync4biz.ui;

import android.view.View;

class TutorialFinishListener implements android.view.View.OnClickListener
{
	final TutorialActivity activity;

	TutorialFinishListener( TutorialActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( View view )
	{
		activity.finish();
	}
}
