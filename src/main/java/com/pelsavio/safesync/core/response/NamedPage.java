/*
 * Reads a Parcel's tag as a name and its value as a HumyoPage.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.provider.HumyoPage;

public class NamedPage {
    public String name = null;
    public HumyoPage item = null;

    static public NamedPage fromParcel(Parcel parcel) {
        NamedPage namedPage = null;

        // Only a null parcel gives null; a null value still yields a page with a null item.
        if (parcel != null) {
            namedPage = new NamedPage();
            namedPage.name = parcel.getTag();
            namedPage.item = (HumyoPage) (HumyoPage) parcel.getValue();
        }

        return namedPage;
    }
}
