/*
 * Synchronized WeakHashMap from string keys to Drawables; get returns null when the key is absent,
 * and entries can vanish once their keys are collected.
 */
package com.pelsavio.safesync4biz.base;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

class DrawableCache {
    private Map cache = Collections.synchronizedMap(new WeakHashMap());

    public void put(String key, Drawable value) {
        cache.put(key, value);
    }

    public Drawable get(String key) {
        return !cache.containsKey(key) ? null : 
            (Drawable)cache.get(key);
    }

    public void clear() {
        cache.clear();
    }
}
