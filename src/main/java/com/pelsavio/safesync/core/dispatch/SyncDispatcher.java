/*
 * Maps every event to one onSync call, whatever its command code; the Parcel payload is never read
 * or decoded here.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;

public abstract class SyncDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onSync(provider, cmd);
	}

	public abstract void onSync(String provider, int cmd);
}
