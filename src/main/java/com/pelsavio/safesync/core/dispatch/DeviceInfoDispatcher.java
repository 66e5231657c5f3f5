/*
 * Decodes the payload of every event as an UploadPolicy, whatever the command code, and hands it
 * to onDeviceInfo; the final onEvent keeps subclasses from bypassing this step.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.response.UploadPolicy;

public abstract class DeviceInfoDispatcher
	implements EventListener
{
	@Override
	public final void onEvent(String provider, int cmd, Parcel res)
	{
		onDeviceInfo(provider, cmd, UploadPolicy.fromParcel(res));
	}

	public abstract void onDeviceInfo(String provider, int cmd, UploadPolicy policy);
}
