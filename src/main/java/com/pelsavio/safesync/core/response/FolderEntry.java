/*
 * Unwraps a HumyoPage from a Parcel's value into a public field; returns null when the parcel or
 * its value is null, and a value of another type throws ClassCastException.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.provider.HumyoPage;

public class FolderEntry {
    public HumyoPage folder;

    static public FolderEntry fromParcel(Parcel parcel) {
        FolderEntry entry = null;

        if (parcel != null && parcel.getValue() != null) {
            entry = new FolderEntry();
            entry.folder = (HumyoPage) (HumyoPage) parcel.getValue();
        }

        return entry;
    }
}
