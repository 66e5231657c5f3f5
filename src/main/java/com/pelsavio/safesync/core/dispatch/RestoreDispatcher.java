package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.StringLabel;

/**
 * Decodes the payload of every event as a StringLabel, whatever its command code, and passes it to
 * onRestore; the final onEvent keeps this step fixed.
 */
public abstract class RestoreDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onRestore(provider, cmd, StringLabel.fromParcel(res));
	}

	public abstract void onRestore(String provider, int cmd, StringLabel label);
}
