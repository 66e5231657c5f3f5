/*
 * Extracts a HumyoNode from a Parcel's value into the user field; a null parcel or value yields
 * null, and a value of another type fails the cast.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.provider.HumyoNode;

public class UserEntry {
    public HumyoNode user;

    static public UserEntry fromParcel(Parcel parcel) {
        UserEntry entry = null;

        if (parcel != null && parcel.getValue() != null) {
            entry = new UserEntry();
            entry.user = (HumyoNode) (HumyoNode) parcel.getValue();
        }

        return entry;
    }
}
