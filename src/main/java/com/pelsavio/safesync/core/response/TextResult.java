/*
 * Carries the String value of a Parcel as text; a null parcel or null value returns null, and a
 * non-String value fails the cast.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;

public class TextResult {
    public String text = null;

    static public TextResult fromParcel(Parcel parcel) {
        TextResult result = null;

        if (parcel != null && parcel.getValue() != null) {
            result = new TextResult();
            result.text = (String) parcel.getValue();
        }

        return result;
    }
}
