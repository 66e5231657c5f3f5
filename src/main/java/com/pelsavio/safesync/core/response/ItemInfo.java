/*
 * Extracts a NamedItem from a Parcel's value, giving null when the parcel or value is null; the
 * field holds the same object, so later setter calls on it show through.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.NamedItem;
import com.pelsavio.safesync.core.data.Parcel;

public class ItemInfo {
    public NamedItem info = null;

    static public ItemInfo fromParcel(Parcel parcel) {
        ItemInfo itemInfo = null;

        if (parcel != null && parcel.getValue() != null) {
            itemInfo = new ItemInfo();
            itemInfo.info = (NamedItem) (NamedItem) parcel.getValue();
        }

        return itemInfo;
    }
}
