/*
 * Callback that receives the loaded offline items and the number of active transfers.
 */
package com.pelsavio.safesync4biz.offline;

import java.util.ArrayList;

interface OfflineLoadListener {

    void onLoaded(ArrayList<OfflineItem> items, int transferCount);
}
