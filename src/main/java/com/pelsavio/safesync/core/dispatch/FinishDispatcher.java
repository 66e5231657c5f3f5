/*
 * Maps every event to a single onFinish call, whatever its command code, and ignores the Parcel
 * payload completely.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;

public abstract class FinishDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onFinish(provider, cmd);
	}

	public abstract void onFinish(String provider, int cmd);
}
