/*
 * Wraps the java.io.File carried in a Parcel's value, returning null for a null parcel or value;
 * any other value type throws ClassCastException.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;

import java.io.File;

public class FileHolder {
    public File file = null;

    static public FileHolder fromParcel(Parcel parcel) {
        FileHolder fileHolder = null;

        if (parcel != null && parcel.getValue() != null) {
            fileHolder = new FileHolder();
            fileHolder.file = (File) parcel.getValue();
        }

        return fileHolder;
    }
}
