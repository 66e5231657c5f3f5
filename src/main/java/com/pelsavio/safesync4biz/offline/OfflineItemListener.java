/*
 * Callbacks for taps on an offline item: whole-row clicks come from the adapter, and menu and
 * cancel button clicks come from the view holder.
 */
package com.pelsavio.safesync4biz.offline;

import android.view.View;

interface OfflineItemListener {

    void onItemClick(View view, int position, OfflineItem item);
    /**
     * Returns whether the long click was consumed.
     */
    boolean onItemLongClick(View view, int position, OfflineItem item);

    void onItemMenuClick(View view, int position, OfflineItem item);
    void onItemCancelClick(View view, int position, OfflineItem item);

}
