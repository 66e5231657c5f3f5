/*
 * Decodes the Parcel of every event as a StringRef, whatever its command code, and passes it to
 * onNote through the final onEvent.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.StringRef;

public abstract class NoteDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onNote(provider, cmd, StringRef.fromParcel(res));
	}

	public abstract void onNote(String provider, int cmd, StringRef ref);
}
