/*
 * Orders offline file records by their local path, ignoring case; it is a raw Comparator, used to
 * sort each viewer group by path.
 */
package com.pelsavio.safesync4biz.offline;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;

import java.util.Comparator;

class LocalPathComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {

        // Both arguments must be OfflineFileRecord instances, or the cast throws.
        return compareLocalPath((OfflineFileRecord) a, (OfflineFileRecord) b);
    }

    public int compareLocalPath(OfflineFileRecord f1, OfflineFileRecord f2) {

        return f1.getLocalPath().compareToIgnoreCase(f2.getLocalPath());
    }
}
