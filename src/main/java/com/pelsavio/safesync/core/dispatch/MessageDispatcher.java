/*
 * Decodes the Parcel of every event as a UserEntry, whatever its command code, and passes it to
 * onMessage through the final onEvent.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.UserEntry;

public abstract class MessageDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onMessage(provider, cmd, UserEntry.fromParcel(res));
	}

	public abstract void onMessage(String provider, int cmd, UserEntry entry);
}
