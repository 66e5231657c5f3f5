/*
 * Answers connectivity questions from the active network of the system ConnectivityManager,
 * through a lazily created singleton that holds no state of its own, so every call queries the
 * system again. isNetworkAvailable can also enforce the stored Wi-Fi-only preference.
 */
package com.pelsavio.safesync4biz.data;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsavio.safesync4biz.SafeSyncApplication;

public class NetworkHelper
{
  private static volatile NetworkHelper instance = null;
  
  private NetworkHelper() {}
  
  public static NetworkHelper getInstance()
  {
    if (instance == null) {
      synchronized (NetworkHelper.class)
      {
        if (instance == null) {
          instance = new NetworkHelper();
        }
      }
    }
    return instance;
  }
  
  public NetworkInfo getActiveNetworkInfo()
  {
    // "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The method returns null when
    // the service is missing or no network is active.
    ConnectivityManager conn = (ConnectivityManager)SafeSyncApplication.getAppContext().getSystemService("connectivity");
    if (conn == null) {
      return null;
    }
    NetworkInfo networkInfo = conn.getActiveNetworkInfo();
    if (networkInfo == null) {
      return null;
    }
    return networkInfo;
  }
  
  // When checkWifiOnly is set and the user enabled "Wi-Fi only", a non-Wi-Fi network counts as unavailable.
  public boolean isNetworkAvailable(boolean checkWifiOnly)
  {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    
    boolean isAvailable = false;
    if (networkInfo != null) {
      // Example: with Wi-Fi-only on and a mobile active network the result is false; with
      // checkWifiOnly false, the same network reports its own isAvailable value.
      if ((checkWifiOnly) && (AppPreferences.getInstance().isWifiOnly())) {
        if (isWifi()) {
          if (networkInfo.isAvailable()) {
            isAvailable = true;
          } else {
            isAvailable = false;
          }
        } else {
          isAvailable = false;
        }
      } else {
        isAvailable = networkInfo.isAvailable();
      }
    }
    return isAvailable;
  }
  
  public boolean isWifi()
  {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    // Compares the type name case-insensitively; no active network gives false, as in isMobile.
    return (networkInfo != null) && (networkInfo.getTypeName().equalsIgnoreCase("WIFI"));
  }
  
  public boolean isMobile()
  {
    NetworkInfo networkInfo = getActiveNetworkInfo();
    return (networkInfo != null) && (networkInfo.getTypeName().equalsIgnoreCase("MOBILE"));
  }
}
