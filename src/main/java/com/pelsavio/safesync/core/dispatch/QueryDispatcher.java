package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.AccountStorage;

/**
 * Decodes the Parcel of every event as an AccountStorage, whatever its command code, and passes it
 * to onQuery; onEvent is final.
 */
public abstract class QueryDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onQuery(provider, cmd, AccountStorage.fromParcel(res));
	}

	public abstract void onQuery(String provider, int cmd, AccountStorage result);
}
