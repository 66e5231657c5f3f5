package com.pelsavio.safesync.core.provider;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The one cookie store of the process; it holds the session cookie that login sets.
 */
class HttpCookieStore implements CookieStore {
	private static HttpCookieStore instance = null;

	private final CookieStore store = new CookieManager().getCookieStore();

	static synchronized HttpCookieStore getInstance() {
		if (instance == null) {
			instance = new HttpCookieStore();
		}
		return instance;
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		return store.removeAll();
	}
}
