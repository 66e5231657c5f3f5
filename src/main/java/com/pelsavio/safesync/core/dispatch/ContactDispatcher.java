/*
 * Decodes the Parcel of every event as a FolderEntry, whatever its command code, and passes it to
 * onContact; onEvent is final, so the decoding cannot be skipped.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.FolderEntry;

public abstract class ContactDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onContact(provider, cmd, FolderEntry.fromParcel(res));
	}

	public abstract void onContact(String provider, int cmd, FolderEntry entry);
}
