/*
 * Decodes the Parcel of every event as ToggleSettings, whatever its command code, and passes it to
 * onSyncInfo through the final onEvent.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.ToggleSettings;

public abstract class SyncInfoDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onSyncInfo(provider, cmd, ToggleSettings.fromParcel(res));
	}

	public abstract void onSyncInfo(String provider, int cmd, ToggleSettings settings);
}
