/*
 * Casts a Parcel's value to a String label; a null parcel or value gives null, and a non-String
 * value throws ClassCastException.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;

public class StringLabel {
    public String label;

    public static StringLabel fromParcel(Parcel parcel) {
        StringLabel sl = null;

        if (parcel != null && parcel.getValue() != null) {
            sl = new StringLabel();
            sl.label = (String) (String) parcel.getValue();
        }

        return sl;
    }
}
