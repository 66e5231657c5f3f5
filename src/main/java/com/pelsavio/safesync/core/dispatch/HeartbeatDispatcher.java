/*
 * Maps every event to one onHeartbeat call, whatever its command code; the Parcel payload is never
 * decoded or read.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;

public abstract class HeartbeatDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onHeartbeat(provider, cmd);
	}

	public abstract void onHeartbeat(String provider, int cmd);
}
