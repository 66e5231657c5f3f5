/*
 * Cache of the nodes loaded so far, keyed by URI, with a second map recording which page index
 * each URI came from. updatePage swaps out one page at a time, and copyFrom or the copy
 * constructor clone the whole cache. Compound updates are grouped under the NodeCache's own lock;
 * each single map call is also synchronized by its Collections wrapper.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.HumyoPage;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class NodeCache
{

    /**
     * Node URI to the page index it was loaded from; updatePage uses it to find the URIs to drop.
     */
    private final Map<String, Integer> pageByUri;
    private final Map<String, HumyoNode> nodeByUri;

    NodeCache()
    {
        pageByUri = Collections.synchronizedMap(new HashMap<String, Integer>());
        nodeByUri = Collections.synchronizedMap(new HashMap<String, HumyoNode>());
    }

    NodeCache(NodeCache cache)
    {
        this();
        // Unlike copyFrom, this reads the source without locking it.
        getPageMap().putAll(cache.getPageMap());
        getNodeMap().putAll(cache.getNodeMap());
    }

    void updatePage(HumyoPage page)
    {
        synchronized (this)
        {
            int index = page.getCurrentPage();
            Set<String> outdatedUris = new HashSet<String>();
            // Collects every URI stored under the incoming page's index, so nodes that left that
            // page are dropped and other pages stay untouched.
            for (String uri : getPageMap().keySet())
            {
                int newIndex = getPageMap().get(uri);
                if (newIndex == index)
                {
                    outdatedUris.add(uri);
                }
            }
            getNodeMap().keySet().removeAll(outdatedUris);
            // Removes the page entries of those URIs by value, leaving both maps with the same
            // keys before the new nodes go in.
            getPageMap().values().removeAll(Collections.singleton(index));

            for (HumyoNode node : page.getNodes())
            {
                // A URI seen before under another page is moved to this page, because put
                // overwrites its old index.
                getPageMap().put(node.getUri(), index);
                getNodeMap().put(node.getUri(), node);
            }
        }
    }

    void copyFrom(NodeCache cache)
    {
        // The source is locked too, so a listing task never copies it while the screen refills it.
        synchronized (this)
        {
            synchronized (cache)
            {
                getPageMap().clear();
                getPageMap().putAll(cache.getPageMap());
                getNodeMap().clear();
                getNodeMap().putAll(cache.getNodeMap());
            }
        }
    }

    Collection<HumyoNode> getNodes()
    {
        // The lock covers only fetching the view, not later iteration over it, so callers copy it
        // before walking it.
        synchronized (this)
        {
            return getNodeMap().values();
        }
    }

    void clear()
    {
        synchronized (this)
        {
            getPageMap().clear();
            getNodeMap().clear();
        }
    }

    private Map<String, Integer> getPageMap()
    {
        synchronized (this)
        {
            return pageByUri;
        }
    }

    private Map<String, HumyoNode> getNodeMap()
    {
        synchronized (this)
        {
            return nodeByUri;
        }
    }

    HumyoNode getNode(String uri)
    {
        synchronized (this)
        {
            return getNodeMap().get(uri);
        }
    }
}
