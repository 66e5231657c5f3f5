/*
 * Process-wide static map from folder id to its photo list, shared by every caller until
 * clearPhotos runs.
 */
package com.pelsavio.safesync4biz.photo;

import java.util.ArrayList;
import java.util.HashMap;

// cache
class PhotoCache {

    private static final HashMap entries = new HashMap<String, ArrayList<PhotoItem>>();

    static void putPhotos(String id, ArrayList<PhotoItem> photos) {

        // A null id or list is ignored without error.
        if(id != null && photos != null) {
            entries.put(id, photos);
        }
    }

    static ArrayList getPhotos(String id) {
        // Returns null for a null id or an id never stored.
        return (id != null) ? (ArrayList<PhotoItem>) entries.get(id) : null;
    }

    static void clearPhotos() {
        entries.clear();
    }
}
