/*
 * Synchronized map from path strings to BitmapDrawables, backed by a WeakHashMap, so an entry can
 * drop once its key string is no longer strongly referenced.
 */
package com.pelsavio.safesync4biz.base;

import android.graphics.drawable.BitmapDrawable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

class BitmapMemoryCache {
    final BaseViewerLoader loader;
    private Map cache;

    BitmapMemoryCache(BaseViewerLoader loader) {
        super();
        this.loader = loader;
        cache = Collections.synchronizedMap(new WeakHashMap());
    }

    void put(String key, BitmapDrawable drawable) {
        cache.put(key, drawable);
    }

    /**
     * Returns null for a missing key or for an entry already dropped.
     */
    BitmapDrawable get(String key) {
        BitmapDrawable drawable;
        if(!cache.containsKey(key))
            drawable = null;
        else
            drawable = (BitmapDrawable)cache.get(key);
        return drawable;
    }

    void clear() {
        cache.clear();
    }
}
