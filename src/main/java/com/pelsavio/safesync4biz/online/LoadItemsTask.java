/*
 * Background task that builds the rows of the online list. On the worker thread it merges a base
 * cache with an optional new page, turns every node into a ListItem and groups web-displayable
 * images by type, then sorts both. On the main thread it publishes the image groups to
 * ViewerNodeRegistry and hands the cache and items to the listener.
 */
package com.pelsavio.safesync4biz.online;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.pelsavio.safesync.core.filetype.FileExtensions;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.HumyoPage;
import com.pelsavio.safesync.core.provider.SyncProvider.SortType;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.onlineviewer.ViewerNodeRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class LoadItemsTask extends AsyncTask<Void, Void, Void>
{

    private final NodeCache baseCache;
    private final HumyoPage listing;
    private final SortType sortType;
    private final ItemsLoadedListener listener;
    private final Fragment fragment;
    /**
     * Filled fresh on each run and handed to the listener, so the caller's baseCache is never
     * changed by this task.
     */
    private final NodeCache nodeCache = new NodeCache();
    private final ArrayList<ListItem> items = new ArrayList<ListItem>();
    /**
     * Maps a node type to its previewable images, which become the node set of ViewerNodeRegistry
     * once the task delivers.
     */
    private final Map<String, ArrayList<HumyoNode>> itemsByType = Collections
            .synchronizedMap(new HashMap<String, ArrayList<HumyoNode>>());

    LoadItemsTask(Fragment fragment, NodeCache baseCache, HumyoPage listing,
            SortType sortType,
            ItemsLoadedListener listener)
    {
        this.fragment = fragment;
        this.baseCache = baseCache;
        this.listing = listing;
        this.sortType = sortType;
        this.listener = listener;
    }

    LoadItemsTask(Fragment fragment, NodeCache baseCache, SortType sortType,
            ItemsLoadedListener listener)
    {
        this(fragment, baseCache, null, sortType, listener);
    }

    protected Void load(Void... noparams)
    {
        // Initialize the full node cache with base cache and new (incoming)
        // page
        if (baseCache != null)
        {
            // Entries of the new page replace those of the same page index in this copy. For
            // example, if the base holds page 1 with a and b and the new page 1 holds b and c, the
            // result holds b and c.
            nodeCache.copyFrom(baseCache);
        }
        if (listing != null)
        {
            nodeCache.updatePage(listing);
        }

        // Copy out all nodes to list display list
        Collection<HumyoNode> sourceList = new ArrayList<HumyoNode>(nodeCache.getNodes());
        for (HumyoNode n : sourceList)
        {
            items.add(new ListItem(n));
            if (isPreviewImage(n))
            {
                if (!itemsByType.containsKey(n.getType()))
                {
                    itemsByType.put(n.getType(), new ArrayList<HumyoNode>());
                }
                itemsByType.get(n.getType()).add(n);
            }
        }

        // Sort
        if (!isCancelled())
        {
            Collections.sort(items, new OnlineItemComparator(sortType));
            for (String fileType : itemsByType.keySet())
            {
                Collections.sort(itemsByType.get(fileType),
                        new FileComparator(sortType));
            }
        }

        return null;
    }

    protected void deliver(Void p)
    {
        if (!isCancelled())
        {
            // Results are also discarded unless fragment.isAdded() holds and a listener is set.
            if (fragment.isAdded() && listener != null)
            {
                // The registry is replaced before the listener runs, so the viewer sees the same
                // images as the new list.
                ViewerNodeRegistry.replaceNodes(itemsByType);
                listener.onItemsLoaded(nodeCache, items);
            }
        }
    }

    /**
     * A node counts only if its type is "image" and its extension is in
     * FileExtensions.webImageExtensions. For encrypted nodes the name goes through stripSboxSuffix
     * first, so the extension comes from the name before that suffix.
     */
    private boolean isPreviewImage(HumyoNode n)
    {
        boolean result = false;
        if (n.getType().equals("image"))
        {
            String extension = FileUtils
                    .getExtension(n.isEncrypted() ? FileUtils.stripSboxSuffix(n
                                    .getFullName()) : n.getFullName());
            result = FileExtensions.webImageExtensions.contains(extension);
        }
        return result;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return load(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        deliver(result);
    }

}
