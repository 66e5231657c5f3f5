/*
 * Maps every event to one onSyncDone call, whatever its command code; the Parcel payload is
 * ignored and never decoded.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;

public abstract class SyncDoneDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onSyncDone(provider, cmd);
	}

	public abstract void onSyncDone(String provider, int cmd);
}
