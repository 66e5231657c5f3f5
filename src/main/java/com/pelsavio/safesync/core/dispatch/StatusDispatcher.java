package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.NamedPage;

public abstract class StatusDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		// Every command code decodes res as a NamedPage; cmd passes through unchecked.
		onStatus(provider, cmd, NamedPage.fromParcel(res));
	}

	public abstract void onStatus(String provider, int cmd, NamedPage item);
}
