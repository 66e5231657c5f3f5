/*
 * Sends transfer events by command code. Codes 10211, 10212 and 10213 decode the Parcel as a
 * ProviderEntry for onStart, onPause and onResume; 10214 calls onStop with no payload.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.ProviderEntry;

public abstract class TransferStopDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String transferName, int cmd, Parcel p)
	{
		// There is no default branch. Any code outside 10211–10214 is dropped without a callback
		// and without decoding the Parcel.
		switch (cmd)
		{
		case 10211:
			onStart(transferName, cmd, ProviderEntry.fromParcel(p));
			break;
		case 10212:
			onPause(transferName, cmd, ProviderEntry.fromParcel(p));
			break;
		case 10213:
			onResume(transferName, cmd, ProviderEntry.fromParcel(p));
			break;
		case 10214:
			onStop(transferName, cmd);
			break;
		}
	}

	public abstract void onStop(String transferName, int cmd);

	public abstract void onStart(String transferName, int cmd, ProviderEntry item);

	public abstract void onPause(String transferName, int cmd, ProviderEntry item);

	public abstract void onResume(String transferName, int cmd, ProviderEntry item);
}
