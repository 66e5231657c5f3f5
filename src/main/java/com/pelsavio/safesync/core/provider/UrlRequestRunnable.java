/*
 * Runnable that cancels the shared HttpManager call keyed by the given URL; RandomUtil starts it
 * on a new thread.
 */
package com.pelsavio.safesync.core.provider;

final class UrlRequestRunnable implements Runnable 
{
	final String url;
	
	UrlRequestRunnable(String url)
	{
		this.url = url;
	}

	@Override
	public void run() 
	{
		HttpManager.getInstance().cancelCall(url);
	}
}
