/*
 * Applies a directory listing loaded through a DirectoryState to the fragment. It copies the
 * pages, rebuilds extraItems from the folders plus the sort entry, and updates the node, title and
 * navigation. It then restores page and scroll from the loader and, when createFooterView returns
 * true, requests a fresh listing of the same node.
 */
package com.pelsavio.safesync4biz.online;

import java.util.ArrayList;

class DirListListener implements ItemsLoadedListener {

    final OnlineBaseFragment owner;
    final DirectoryState dataLoader;

    DirListListener(OnlineBaseFragment owner, DirectoryState loader) {
        this.owner = owner;
        this.dataLoader = loader;
    }

    @Override
    public void onItemsLoaded(NodeCache pages, ArrayList folders) {
        owner.pageCache.copyFrom(pages);
        owner.extraItems.clear();
        owner.extraItems.addAll(folders);
        // The sort entry is appended only when there is at least one folder, so an empty result
        // leaves extraItems empty.
        if (owner.extraItems.size() > 0)
            owner.extraItems.add(owner.sortState);
        owner.currentNode = dataLoader.getListing();
        // At the root, where the navigation stack is empty, the title comes from getFolderTitle
        // instead of the loader path.
        if (owner.navigationStack.size() > 0)
            owner.currentFolderName = dataLoader.getPath();
        else
            owner.currentFolderName = owner.getFolderTitle();
        owner.resetView();
        owner.setRefreshing(true);
        owner.onNavigationChanged(owner.currentFolderName, owner.navigationStack);
        owner.notifyDataChanged();
        owner.currentPage = dataLoader.getOffset();
        owner.scrollToPosition(dataLoader.getLimit());

        if (owner.createFooterView()) {
            owner.requestListDir(owner.currentNode.getUri(), dataLoader.getOffset(), true);
        }
    }
}
