/*
 * Answers connectivity questions from the active network reported by Android's
 * ConnectivityManager, through a singleton that is created on first use. Each query reads the
 * network again, so a result reflects the moment of the call. isNetworkUsable combines the
 * availability flag with the Wi-Fi check and the app-wide Wi-Fi-only setting.
 */
package com.pelsavio.safesync.core.provider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkChecker 
{
	/**
	 * Volatile so that the double-checked lock in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile NetworkChecker instance = null;
	
	static NetworkChecker getInstance() 
	{
        if (null == NetworkChecker.instance) 
        {
            synchronized (NetworkChecker.class) 
            {
                if (null == NetworkChecker.instance) 
                {
                	instance = new NetworkChecker();
                }
            }
        }
        return instance;
    }
	
	private NetworkChecker(){}
	
	NetworkInfo getNetworkInfo() 
	{
    	// The context is fetched from CoreFacade on every call.
    	Context context = CoreFacade.getInstance().getContext();
    	ConnectivityManager	connectivity = 
    		(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivity) 
        {
        	return null;
        } 
        else 
        {
        	// When no network is active this is null, and the method reaches the final null
        	// return.
        	NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (null != info) 
            {
            	return info;
            }
        }
        return null;
    }
	
	// With isWifiOnly set and the Wi-Fi-only preference on, only an available Wi-Fi network counts.
	boolean isNetworkUsable(boolean isWifiOnly) 
	{
		boolean result = false;
		NetworkInfo info = getNetworkInfo();
		if (null != info) 
		{
			if(isWifiOnly && CoreFacade.getInstance().isWifiOnly())
			{
				if(isWifi() && info.isAvailable()) 
				{
	                result = true;
	            }
			}
			else 
			{
				// Without the Wi-Fi restriction, any active network that reports itself available
				// is usable.
				result = info.isAvailable();
			}
        }
		return result;
	}
	
	boolean isWifi() 
	{
		NetworkInfo info = getNetworkInfo();
		if(null != info) 
		{
	        // The type name is compared case-insensitively, so "wifi" also counts.
	        if(info.getTypeName().equalsIgnoreCase("WIFI")) 
	        {
	            return true;
	        }
        }
		return false;
	}
}
