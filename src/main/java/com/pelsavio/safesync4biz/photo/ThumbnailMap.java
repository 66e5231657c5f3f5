/*
 * Maps URL strings to Drawables in a synchronized WeakHashMap, so an entry can vanish once its key
 * is no longer strongly held elsewhere; get returns null for absent keys.
 */
package com.pelsavio.safesync4biz.photo;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

class ThumbnailMap {
	final ThumbnailLoader owner;

	private Map drawableCache = null;

	ThumbnailMap(ThumbnailLoader owner) {
		this.owner = owner;

		drawableCache = Collections.synchronizedMap(
				new WeakHashMap());
	}

	void put(String url, Drawable d) {
		drawableCache.put(url, d);
	}

	Drawable get(String url) {
		if (!drawableCache.containsKey(url)) {
			return null;
		} else {
			return (Drawable) drawableCache.get(url);
		}
	}

	void clear() {
		drawableCache.clear();
	}

}
