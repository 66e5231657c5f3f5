/*
 * Maps every event to one onNotify call, whatever its command code; the Parcel payload is never
 * read or decoded.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;

public abstract class NotifyDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onNotify(provider, cmd);
	}

	public abstract void onNotify(String provider, int cmd);
}
