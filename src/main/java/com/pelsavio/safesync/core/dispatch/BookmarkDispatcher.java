/*
 * Decodes the Parcel of every event as a FileHolder, whatever the command code, and hands it to
 * onBookmark; subclasses cannot override onEvent.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.FileHolder;

public abstract class BookmarkDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onBookmark(provider, cmd, FileHolder.fromParcel(res));
	}

	public abstract void onBookmark(String provider, int cmd, FileHolder holder);
}
