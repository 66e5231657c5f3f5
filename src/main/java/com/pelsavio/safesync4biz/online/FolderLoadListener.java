/*
 * Applies a folder loaded for a given HumyoPage; it works like DirListListener but takes the node,
 * page and title from that page. After the list updates, it handles two one-shot flags:
 * needsReload scrolls to the top and hides the menu, and refreshedFromCache starts a background
 * server listing of the same folder. When no background listing starts, the view is updated
 * instead. The optional doneCallback runs last in every case.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.provider.HumyoPage;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.util.ArrayList;

class FolderLoadListener implements ItemsLoadedListener {

    final OnlineBaseFragment owner;
    final HumyoPage folder;
    final OnlineCallback doneCallback;

    FolderLoadListener(OnlineBaseFragment owner, HumyoPage folder, OnlineCallback doneCallback) {
        this.owner = owner;
        this.folder = folder;
        this.doneCallback = doneCallback;
    }

    @Override
    public void onItemsLoaded(NodeCache pages, ArrayList folders) {
        owner.pageCache.copyFrom(pages);
        owner.extraItems.clear();
        owner.extraItems.addAll(folders);
        if (owner.extraItems.size() > 0)
            owner.extraItems.add(owner.sortState);
        owner.currentNode = folder;
        // currentPage keeps the page minus one: getCurrentPage 3 stores 2, and the background
        // request below passes the same value.
        owner.currentPage = owner.currentNode.getCurrentPage() - 1;
        if (owner.navigationStack.size() > 0)
            owner.currentFolderName = folder.getName();
        else
            owner.currentFolderName = owner.getFolderTitle();
        owner.onNavigationChanged(owner.currentFolderName, owner.navigationStack);
        owner.notifyDataChanged();
        owner.resetView();
        // The flag is reset before acting, so the scroll and menu hiding happen once each time it
        // is set.
        if (owner.needsReload) {
            owner.needsReload = false;
            owner.scrollToPosition(0);
            owner.hideMenu();
        }
        // Also reset before the request is made, so each setting of the flag causes one background
        // reload.
        if (owner.refreshedFromCache) {
            owner.refreshedFromCache = false;
            SafeSyncLog.logInfo("OnlineFragment", String.format("requestListDir online from server in the background url(%s)", folder.getUri()));
            owner.requestListDir(folder.getUri(), folder.getCurrentPage() - 1, true);
        } else {
            owner.updateView();
        }
        if (doneCallback != null)
            doneCallback.onDone();
    }
}
