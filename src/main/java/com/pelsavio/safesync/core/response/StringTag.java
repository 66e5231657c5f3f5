/*
 * Wraps a Parcel's String value as a tag; returns null when either the parcel or its value is
 * null.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;

public class StringTag {
    public String tag;

    public static StringTag fromParcel(Parcel parcel) {
        StringTag st = null;

        if (parcel != null && parcel.getValue() != null) {
            st = new StringTag();
            st.tag = (String) (String) parcel.getValue();
        }

        return st;
    }
}
