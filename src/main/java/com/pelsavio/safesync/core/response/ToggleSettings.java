/*
 * Reads two boolean switches, auto_check and sharelink_lockdown, from a Bundle in a Parcel's
 * value; returns null if the parcel or its value is null.
 */
package com.pelsavio.safesync.core.response;

import android.os.Bundle;

import com.pelsavio.safesync.core.data.Parcel;

public class ToggleSettings {
    public boolean autoCheck = false;
    public boolean sharelinkLockdown = false;

    static public ToggleSettings fromParcel(Parcel parcel) {
        ToggleSettings settings = null;

        if (parcel != null && parcel.getValue() != null) {
            settings = new ToggleSettings();
            Bundle bundle = (Bundle) parcel.getValue();

            // Absent keys default to false, the same as the field initializers.
            settings.autoCheck = bundle.getBoolean("auto_check", false);
            settings.sharelinkLockdown = bundle.getBoolean("sharelink_lockdown", false);
        }

        return settings;
    }
}
