/*
 * Splits events by command code. Code 10221 decodes the Parcel as a TextResult for onProgress;
 * every other code goes to onAck without reading the payload.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.TextResult;

public abstract class ProgressDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		switch (cmd)
		{
			case 10221:
				onProgress(provider, cmd, TextResult.fromParcel(res));
				break;

			case 10222:
				onAck(provider, cmd);
				break;

			// An unknown code such as 10223 is handled exactly like 10222.
			default:
				onAck(provider, cmd);
				break;
		}
	}

	public abstract void onAck(String provider, int cmd);

	public abstract void onProgress(String provider, int cmd, TextResult result);
}
