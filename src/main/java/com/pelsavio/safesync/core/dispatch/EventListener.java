/*
 * Callback contract through which each dispatcher receives a provider name, a command code and a
 * raw payload.
 */
package com.pelsavio.safesync.core.dispatch;

import com.pelsavio.safesync.core.data.Parcel;

public abstract interface EventListener
{
	public abstract void onEvent(String provider, int cmd, Parcel res);
}
