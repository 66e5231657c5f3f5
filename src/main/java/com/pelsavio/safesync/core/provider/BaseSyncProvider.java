package com.pelsavio.safesync.core.provider;

import java.io.File;

import org.json.JSONException;

import com.pelsavio.safesync.core.data.NamedItem;
import com.pelsavio.safesync.core.util.FileUtils;

/**
 * Base class for SyncProviderImpl contains common data and functionality. 
 */
abstract class BaseSyncProvider implements SyncProvider {
	protected static String							logTag = "SyncProviderImpl";
	protected String								userEmail = null;
	protected String								sessionToken = null;
	protected String								apiVersion = null;
	protected String								baseUrl = null;
	protected String								serverUrl = null;
	protected String								deviceId = null;
	protected String								appVersion = null;
	protected String								lastSyncToken = null;
	protected String								cacheDir = null;
	protected final CoreFacade					appConfig = CoreFacade.getInstance();
	protected final SyncPreferences					prefs = SyncPreferences.getInstance();
	protected final CacheManager					cache = CacheManager.getInstance();

	/**
	 * Remove file cache entry.
	 * @param path used to get cache entry to remove.
	 */
	void removeFileCache(String path) {
		// File entries are cached at offset 0 only.
		cache.removeEntryWithOffset(path, 0, CacheManager.CACHE_TYPE.FILE);
	}

	/**
	 * Remove folder cache entries.
	 * @param path of folder to remove.
	 */
	void removeDirCache(String path) {
		// Directory pages are cached at offsets 1 through totalPages, and only page 1 is read to
		// learn the count. If page 1 is missing or its JSON fails to parse, no page is removed.
		CacheEntry entry = cache.getEntryWithOffset(path, 1, CacheManager.CACHE_TYPE.DIR);
		if (entry != null) {
			String itemsJson = entry.getPath();
			if (itemsJson != null) {
				try {
					HumyoPage itemPage1 = HumyoPage.parse(itemsJson);
					int totalPages = itemPage1.getTotalPages();
					for (int i=1 ; i<=totalPages ; i++) {
						cache.removeEntryWithOffset(path, i, CacheManager.CACHE_TYPE.DIR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Load file cache with provided file path. 
	 * @param path of file to retrieve from cache.
	 * @return item of cache entry.
	 */
	protected NamedItem loadFileCache(String path) {
		NamedItem item = null;
		if (path != null) {
			// Returns null for a null path or an entry with no file. On a hit, the path is
			// touched, the name is the cached file's absolute path, and the label is its checksum.
			CacheEntry entry = cache.getEntryWithOffset(path, 0, CacheManager.CACHE_TYPE.FILE);
			if (entry != null && entry.getFile() != null) {
				item = new NamedItem();
				item.setName(entry.getFile().getAbsolutePath());
				item.setLabel(entry.getChecksum());
				cache.touch(path);
			}
		}
		return item;
	}

	/**
	 * Clear session info include Cache, Preference, HttpCookies. When we restart
	 * session, we need to restore some information like API Version and Server Version
	 * but we should clean rest of information.
	 */
	protected void clearSession() {
		// prefs.reset() keeps the server and API versions. Cookies are cleared before the
		// HttpManager init() call.
		prefs.reset();
		File folder = appConfig.getCacheFolder();
		if (folder != null) {
			FileUtils.startFileTask(folder.getAbsolutePath());
		}
		(HttpManager.getInstance()).clearCookies();
		(HttpManager.getInstance()).init();
	}

	/**
	 * Load page cache with provided folder path.
	 * @param path of folder that used to get cached items.
	 * @param offset of page should be returned.
	 * @return Page of CacheEntry.
	 * @throws JSONException
	 */
	protected HumyoPage loadPage(String path, int offset) throws JSONException {
		// Returns null for a null path, a missing entry or an entry without a path. Malformed page
		// JSON propagates as JSONException.
		HumyoPage page = null;
		if (path != null) {
			CacheEntry entry = cache.getEntryWithOffset(path, offset, CacheManager.CACHE_TYPE.DIR);
			if (entry != null && null != entry.getPath()) {
				page = HumyoPage.parse(entry.getPath());
			}
		}
		return page;
	}

	/**
	 * Return the first of the suffixes of a file, with a leading dot, when
	 * there are at least two of them; otherwise return "".
	 */
	protected String getFileExtension(String filePath) {
		// For example, ".tar.gz" gives tokens ["tar", "gz"] and the result ".tar". A single suffix
		// such as ".txt" gives one token and the result "".
		String result = "";
		String extensionList = FileUtils.getExtensionWithSuffix(filePath);
		if (extensionList.startsWith("."))
			extensionList = extensionList.substring(1, extensionList.length()); // remove first .
		String[] tokens = extensionList.split("\\.");
		if (tokens.length >= 2)
			result = "." + tokens[0]; // only the first suffix is used -> tokens[0]
		return result;
	}

	final String getUserEmail() {
		return userEmail;
	}

	final String getSessionToken() {
		return sessionToken;
	}
	
	final String getApiVersion() {
		return apiVersion;
	}

	abstract void setSessionToken(String token);
	
	abstract String getBaseUrl();
}
