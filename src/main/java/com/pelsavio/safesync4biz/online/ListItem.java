/*
 * Wraps one HumyoNode as a row of the online list, passing type, name and flags straight through
 * and formatting size and modified time as text with AppUtils.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync4biz.util.AppUtils;

class ListItem
{

    private HumyoNode node;

    ListItem(HumyoNode node)
    {
        this.node = null;
        this.node = node;
    }

    /**
     * This constructor leaves node null, so every accessor below except getNode and getViewType
     * would throw on such an item.
     */
    ListItem()
    {
        this(null);
    }

    final HumyoNode getNode()
    {
        return node;
    }

    final String getType()
    {
        return node.getType();
    }

    final String getFullName()
    {
        return node.getFullName();
    }

    final String getSizeText()
    {
        return AppUtils.formatFileSize(node.getSize());
    }

    final String getModifiedText()
    {
        return AppUtils.formatDateTime(node.getModifiedTime());
    }

    final boolean isFolder()
    {
        return node.isContainer();
    }

    final boolean isEncrypted()
    {
        return node.isEncrypted();
    }

    final boolean isShared()
    {
        return node.isShared();
    }

    final boolean isVirus()
    {
        return node.isVirus();
    }

    final boolean canPreview()
    {
        return AppUtils.downloadFile(node);
    }

    final boolean isScanning()
    {
        return node.isScanning();
    }

    /**
     * A plain item reports ITEM_VIEW; the method is not final, so a subclass can return another
     * view type to the adapter.
     */
    int getViewType()
    {
        return OnlineViewAdapter.ItemViewType.ITEM_VIEW.ordinal();
    }

}
