/*
 * Reads a String from a Parcel's value into a holder, yielding null rather than an empty holder
 * when there is nothing.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;

public class StringValue {
    public String value;

    static public StringValue fromParcel(Parcel parcel) {
        StringValue s = null;

        if (parcel != null && parcel.getValue() != null) {
            s = new StringValue();
            s.value = (String) (String) parcel.getValue();
        }

        return s;
    }
}
