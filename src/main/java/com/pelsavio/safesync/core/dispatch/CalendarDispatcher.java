/*
 * Decodes the payload of every event as ServerSettings, whatever its command code, and passes it
 * to onCalendar; onEvent is final, so this decoding always happens.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.ServerSettings;

public abstract class CalendarDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onCalendar(provider, cmd, ServerSettings.fromParcel(res));
	}

	public abstract void onCalendar(String provider, int cmd, ServerSettings settings);
}
