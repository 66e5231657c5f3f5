/*
 * Holds a listener, a result parcel and a code until a Handler runs it; run passes the parcel's
 * key, the code and the parcel itself to onEvent.
 */
package com.pelsavio.safesync.core.provider;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.dispatch.EventListener;

final class CallbackRunnable implements Runnable 
{
	final EventListener listener;
	final Parcel result;
	final int resultCode;
	
	CallbackRunnable(EventListener listener, Parcel result, int resultCode)
	{
		this.listener = listener;
		this.result = result;
		this.resultCode = resultCode;
	}

	@Override
	public void run() 
	{
		listener.onEvent(result.getKey(), resultCode, result);
	}
}
