/*
 * Sends transfer events to start, pause or resume handlers by command code, decoding each payload
 * as a ProviderEntry only after a case matches.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.ProviderEntry;

public abstract class TransferDispatcher
	implements EventListener
{
	public abstract void onStart(String provider, int cmd, ProviderEntry item);

	public abstract void onPause(String provider, int cmd, ProviderEntry item);

	public abstract void onResume(String provider, int cmd, ProviderEntry item);

	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
	      // Codes 10211, 10212 and 10213 map to start, pause and resume. Any other code matches no
	      // case, so no handler runs and the Parcel stays unread.
	      switch (cmd)
		{
		case 10211:
			onStart(provider, cmd, ProviderEntry.fromParcel(res));
			break;
		case 10212:
			onPause(provider, cmd, ProviderEntry.fromParcel(res));
			break;
		case 10213:
			onResume(provider, cmd, ProviderEntry.fromParcel(res));
			break;
		}
	}
}
