/*
 * Thin switchable wrapper over android.util.Log that prefixes every tag, so the tag
 * "OfflineCommand" is logged as "[SafeSyncCore] OfflineCommand".
 */
package com.pelsavio.safesync.core.provider;

import android.util.Log;

class SyncLog 
{
	/**
	 * Static and not volatile; while it is false, messages at every level are dropped.
	 */
	private static boolean enabled = true;
	
	private static final String prefix = "[SafeSyncCore] ";
	
	static void setEnabled(boolean enabled)
    {
		SyncLog.enabled = enabled; 
    }
	
	static void debug(String tag, String message)
	{
		if(enabled)
		{
			Log.d(prefix+tag, message);
		}
	}
	
	static void error(String tag, String message)
	{
		if(enabled)
		{
			Log.e(prefix+tag, message);
		}
	}
	
	static void info(String tag, String message)
	{
		if(enabled)
		{
			Log.i(prefix+tag, message);
		}
	}
	
	static void warn(String tag, String message)
	{
		if(enabled)
		{
			Log.w(prefix+tag, message);
		}
	}
}
