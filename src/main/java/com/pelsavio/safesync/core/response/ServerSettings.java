/*
 * Copies the server host URL, version numbers and two feature flags out of the Bundle held in a
 * Parcel's value, or returns null when there is none.
 */
package com.pelsavio.safesync.core.response;

import android.os.Bundle;

import com.pelsavio.safesync.core.data.Parcel;

public class ServerSettings {
    public String serverHostUrl;
    public float serverVersion;
    public String apiVersion;
    public boolean canFavorite;
    public boolean canNotification;

    static public ServerSettings fromParcel(Parcel parcel) {
        ServerSettings settings = null;

        if (parcel != null && parcel.getValue() != null) {
            settings = new ServerSettings();
            Bundle bundle = (Bundle) parcel.getValue();

            settings.serverHostUrl = bundle.getString("serverHostUrl");
            // getFloat and getBoolean return 0.0 and false for missing keys, so an absent version
            // reads as 0.0 and both features as off, while missing strings stay null.
            settings.serverVersion = bundle.getFloat("serverVersion");
            settings.apiVersion = bundle.getString("apiVersion");
            settings.canFavorite = bundle.getBoolean("canFavorite");
            settings.canNotification = bundle.getBoolean("canNotification");
        }

        return settings;
    }
}
