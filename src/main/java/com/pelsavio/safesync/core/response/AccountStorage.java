/*
 * Builds an account storage summary from the Android Bundle held in a Parcel's value; returns null
 * when the parcel or its value is null.
 */
package com.pelsavio.safesync.core.response;

import android.os.Bundle;

import com.pelsavio.safesync.core.data.Parcel;

public class AccountStorage {
    public String email;
    public long spaceUsage;
    public long spaceQuota;

    static public AccountStorage fromParcel(Parcel parcel) {
        AccountStorage accountStorage = null;

        if (parcel != null && parcel.getValue() != null) {
            accountStorage = new AccountStorage();
            Bundle bundle = (Bundle) parcel.getValue();

            // A missing key gives a null email, and usage and quota fall back to 0.
            accountStorage.email = bundle.getString("Email");
            accountStorage.spaceUsage = bundle.getLong("SpaceUsage", 0);
            accountStorage.spaceQuota = bundle.getLong("SpaceQuota", 0);
        }

        return accountStorage;
    }
}
