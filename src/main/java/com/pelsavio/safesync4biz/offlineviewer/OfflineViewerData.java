/*
 * Process-wide store of record lists, keyed by ViewType. loadViewData replaces the whole content,
 * and the viewer activity reads one list per type from it.
 */
package com.pelsavio.safesync4biz.offlineviewer;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OfflineViewerData {
    private static final Map viewDataMap = Collections.synchronizedMap(new HashMap());

    public static void loadViewData(Map dataMap) {
        clearViewData();
        viewDataMap.putAll(dataMap);
    }

    public static void clearViewData() {
        viewDataMap.clear();
    }

    public static int indexOfViewerInfo(ViewType type, OfflineFileRecord info) {
        if(!viewDataMap.containsKey(type))
            return -1;

        // indexOf matches by equals and returns -1 when the record is absent.
        return ((ArrayList)viewDataMap.get(type)).indexOf(info);
    }

    // used by the viewer activity
    static ArrayList  getViewerInfos(ViewType type) {
        // Returns the stored list itself, or null for a type that was never loaded, so a caller's
        // removals change the stored data.
        return (ArrayList)viewDataMap.get(type);
    }

    public enum ViewType {IMAGE, VIDEO, AUDIO}
}
