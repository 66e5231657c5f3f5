/*
 * Runnable that resets the LoginActivity's debugTapCount to zero when it runs.
 */
package com.pelsavio.safesync4biz.ui;

class LoginResetRunnable implements Runnable
{
	final LoginActivity activity;

	LoginResetRunnable( LoginActivity activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		activity.debugTapCount = 0;
	}
}
