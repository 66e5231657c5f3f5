/*
 * Bundles a TransferFile with its sort key, sort order, view mode and selection flag in one
 * factory call; a state built with new instead keeps -1 in the three int fields and false for
 * selected.
 */
package com.pelsavio.safesync.core.response;

import com.pelsavio.safesync.core.provider.TransferFile;

public class ItemState {
    public TransferFile item = null;
    public int sortKey = -1;
    public int sortOrder = -1;
    public int viewMode = -1;
    public boolean selected = false;

    public static ItemState create(TransferFile item, int sortKey, int sortOrder, int viewMode, boolean selected) {
        ItemState state = new ItemState();
        state.item = item;
        state.sortKey = sortKey;
        state.sortOrder = sortOrder;
        state.viewMode = viewMode;
        state.selected = selected;

        return state;
    }
}
