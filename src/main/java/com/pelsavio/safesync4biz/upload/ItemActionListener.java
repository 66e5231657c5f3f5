/*
 * Receives click, long-click and remove events for one upload row, with its view, adapter position
 * and item.
 */
package com.pelsavio.safesync4biz.upload;

import android.view.View;

interface ItemActionListener {
    void onItemClick(View view, int position, TransferListItem item);
    boolean onItemLongClick(View view, int position, TransferListItem item);
    void onItemRemove(View view, int position, TransferListItem item);
}
