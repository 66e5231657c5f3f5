/*
 * Holds a String reference taken from a Parcel's value, or returns null for a null parcel or
 * value.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;

public class StringRef {
    public String ref;

    public static StringRef fromParcel(Parcel parcel) {
        StringRef sr = null;

        if (parcel != null && parcel.getValue() != null) {
            sr = new StringRef();
            sr.ref = (String) (String) parcel.getValue();
        }

        return sr;
    }
}
