/*
 * Receives the merged node cache and sorted display items that LoadItemsTask delivers on the main
 * thread once loading ends.
 */
package com.pelsavio.safesync4biz.online;

import java.util.ArrayList;

interface ItemsLoadedListener
{

    void onItemsLoaded(NodeCache nodeCache, ArrayList<ListItem> items);
}
