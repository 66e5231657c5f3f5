/*
 * Sends each event to one of five handlers by command code. Only 10062 decodes the Parcel, as an
 * IntHolder for onFileEvent; tick, warn and fail get just the provider and the code.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.IntHolder;

public abstract class WarningDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		switch (cmd)
		{
			case 10061:
				onTick(provider, cmd);
				break;

			case 10062:
				onFileEvent(provider, cmd, IntHolder.fromParcel(res));
				break;

			case 10063:
				onWarn(provider, cmd);
				break;

			case 10064:
				onFail(provider, cmd);
				break;

			// An unmatched code such as 10065 still reaches a callback, but its payload is dropped
			// unread.
			default:
				onOther(provider, cmd);
		}

	}

	public abstract void onTick(String provider, int cmd);

	public abstract void onFileEvent(String provider, int cmd, IntHolder holder);

	public abstract void onWarn(String provider, int cmd);

	public abstract void onFail(String provider, int cmd);

	public abstract void onOther(String provider, int cmd);
}
