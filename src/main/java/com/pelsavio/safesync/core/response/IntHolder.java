/*
 * Unboxes an Integer from a Parcel's value; a null parcel or value yields a null holder rather
 * than zero, and a Long value fails the cast.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;

public class IntHolder {
    public int value;

    static public IntHolder fromParcel(Parcel parcel) {
        IntHolder i = null;

        if (parcel != null && parcel.getValue() != null) {
            i = new IntHolder();
            i.value = (Integer) (Integer) parcel.getValue();
        }

        return i;
    }
}
