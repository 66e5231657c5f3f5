/*
 * Sends each event to exactly one of six handlers chosen by its command code. Only the file code
 * (10072) and the error code (10073) decode the Parcel, as an IntHolder and an ItemInfo. Done,
 * cancel and retry get just the provider and the code.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.IntHolder;
import com.pelsavio.safesync.core.response.ItemInfo;

public abstract class DispatchDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		switch (cmd)
		{
			case 10071:
				onDone(provider, cmd);
				break;

			case 10072:
				onFile(provider, cmd, IntHolder.fromParcel(res));
				break;

			case 10073:
				onError(provider, cmd, ItemInfo.fromParcel(res));
				break;

			case 10074:
				onCancel(provider, cmd);
				break;

			case 10075:
				onRetry(provider, cmd);
				break;

			// Any code outside 10071–10075, for example 10070, goes to onUnknown, and its payload
			// is dropped unread.
			default:
				onUnknown(provider, cmd);
		}

	}

	public abstract void onDone(String provider, int cmd);

	public abstract void onError(String provider, int cmd, ItemInfo info);

	public abstract void onFile(String provider, int cmd, IntHolder holder);

	public abstract void onCancel(String provider, int cmd);

	public abstract void onRetry(String provider, int cmd);

	public abstract void onUnknown(String provider, int cmd);
}
