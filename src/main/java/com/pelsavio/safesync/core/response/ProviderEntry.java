/*
 * Casts a Parcel's value to an OfflineFileRecord and wraps it; a null parcel or null value returns
 * null instead of an empty entry.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.provider.OfflineFileRecord;

public class ProviderEntry {
    public OfflineFileRecord provider = null;

    static public ProviderEntry fromParcel(Parcel parcel) {
        ProviderEntry provider = null;

        if (parcel != null && parcel.getValue() != null) {
            provider = new ProviderEntry();
            provider.provider = (OfflineFileRecord) parcel.getValue();
        }

        return provider;
    }
}
