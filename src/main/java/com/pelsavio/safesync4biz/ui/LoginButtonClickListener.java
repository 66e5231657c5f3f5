/*
 * Click handler that cancels the activity's tap counter before passing the clicked view to
 * onLoginClicked.
 */
package com.pelsavio.safesync4biz.ui;

import android.view.View;

class LoginButtonClickListener implements android.view.View.OnClickListener
{
	final LoginActivity activity;

	LoginButtonClickListener( LoginActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick( View view )
	{
		activity.cancelTapCounter();
		activity.onLoginClicked( view );
	}
}
