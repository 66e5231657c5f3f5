/*
 * Static helpers for the provider package: short random strings, Parcels that carry only a key,
 * tasks on daemon threads, listener callbacks posted to a Handler, and cancelling a URL's call on
 * a new thread.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.dispatch.EventListener;

import java.util.Random;

class RandomUtil 
{
	/**
	 * The alphabet has 62 characters, and each position is drawn uniformly from them.
	 */
	private static final String BASE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	
	static String randomString()
	{
        return randomString(4);
	}
	
	static String randomString(int length)
	{
        // Example: the default length of 4 gives one of 62^4 = 14,776,336 strings, such as "aZ3k".
        Random rand = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) 
        {
             int index = rand.nextInt(BASE.length());
             sb.append(BASE.charAt(index));
        }
        return sb.toString();
	}
	
	static Parcel createParams(String key)
	{
		Parcel params = new Parcel();
		params.setKey(key);
		return params;
	}
	
	// Starts the task on a new daemon thread, or runs it on the calling thread when runNow is false.
	static void runTask(BaseTask task, boolean runNow)
	{
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		if(runNow)
		{
			thread.start();
		}
		else
		{
			thread.run();
		}
	}
	
	static void postCallback(Handler handler, EventListener listener, int result, Parcel params)
	{
		// Unless both a handler and a listener are given, the callback is dropped without notice.
		if(null != handler && null != listener)
		{
			Runnable runnable = new CallbackRunnable(listener, params, result);
			handler.post(runnable);
		}
	}
	
	static void requestInBackground(String url)
	{
		if(null != url)
		{
			// The runnable cancels the HTTP call keyed by url; a null url starts no thread.
			Thread thread = new Thread(new UrlRequestRunnable(url));
			thread.start();
		}
	}
}
