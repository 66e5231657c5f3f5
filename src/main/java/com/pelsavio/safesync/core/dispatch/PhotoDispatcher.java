/*
 * Decodes the Parcel of every event as a StringTag, whatever its command code, and passes it to
 * onPhoto through the final onEvent.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.StringTag;

public abstract class PhotoDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onPhoto(provider, cmd, StringTag.fromParcel(res));
	}

	public abstract void onPhoto(String provider, int cmd, StringTag tag);
}
