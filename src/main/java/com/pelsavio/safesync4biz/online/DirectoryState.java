/*
 * Immutable snapshot of a directory view: the path, the page listing, a private copy of the node
 * cache, and an offset and limit. The public constructor keeps only the path, leaving listing and
 * cache null and offset and limit zero.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.provider.HumyoPage;

public final class DirectoryState
{

    private final HumyoPage listing;
    private final String path;
    private final NodeCache cache;
    private final int offset;
    private final int limit;

    public DirectoryState(String path)
    {
        listing = null;
        this.path = path;
        cache = null;
        this.offset = 0;
        this.limit = 0;
    }

    DirectoryState(HumyoPage listing, String path, NodeCache cache, int offset,
            int limit)
    {
        this.listing = listing;
        this.path = path;
        // Copying into a new NodeCache means later changes to the caller's cache do not reach this
        // snapshot; the cache passed must not be null, because the copy constructor reads its
        // maps.
        this.cache = new NodeCache(cache);
        this.offset = offset;
        this.limit = limit;
    }

    public final HumyoPage getListing()
    {
        return listing;
    }

    public final String getPath()
    {
        return path;
    }

    public final NodeCache getCache()
    {
        return cache;
    }

    public final int getOffset()
    {
        return offset;
    }

    public final int getLimit()
    {
        return limit;
    }

}
