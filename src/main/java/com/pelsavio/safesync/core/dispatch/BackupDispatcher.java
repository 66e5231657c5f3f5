/*
 * Decodes the Parcel of every event as a StringValue, whatever its command code, and passes it to
 * onBackup; onEvent is final.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.StringValue;

public abstract class BackupDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onBackup(provider, cmd, StringValue.fromParcel(res));
	}

	public abstract void onBackup(String provider, int cmd, StringValue value);
}
