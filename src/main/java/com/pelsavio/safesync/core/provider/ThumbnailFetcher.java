/*
 * Returns a local thumbnail file for a node, going through CacheManager. When checkServer is
 * false, only the cache is consulted and the method may return null. Otherwise a HEAD request
 * supplies Content-Length, Last-Modified and ETag. A cached entry whose stored ETag matches is
 * reused; otherwise the entry is replaced by reserving space, creating a new entry, downloading
 * into its file and saving it with the ETag. The notification path is similar but checks freshness
 * only by whether a cached file exists.
 */
package com.pelsavio.safesync.core.provider;

import com.pelsavio.safesync.core.util.FileUtils;

import java.io.File;
import java.util.Map;

final class ThumbnailFetcher {

	private final String requestTag;
	private final String thumbnailUrl;
	private final boolean checkServer;
	private final HumyoNode node;
	private final HumyoNotification notification;
	private final CacheManager cacheManager;

	ThumbnailFetcher(String thumbnailUrl, HumyoNode node, boolean checkServer) {
		// One random tag is shared by the HEAD and GET requests this fetcher makes.
		this.requestTag = RandomUtil.randomString();
		this.thumbnailUrl = thumbnailUrl;
		this.node = node;
		this.notification = null;
		this.checkServer = checkServer;
		this.cacheManager = CacheManager.getInstance();
	}

	File getThumbnailFile() throws ErrorException {
		File result = null;
		if (node != null) {
			SyncLog.debug("GetThumbnailFile", "get node thumbnail");
			result = loadNodeThumbnail();
		} else if (notification != null) {
			SyncLog.debug("GetThumbnailFile", "get notification thumbnail");
			result = loadNotificationThumbnail();
		} else {
			// Error 11106 is raised when neither a node nor a notification is set.
			throw new ErrorException(11106);
		}
		return result;
	}

	private Map requestHeaders(String tag) throws ErrorException {
		String url = null;
		if (node != null) {
			// For nodes, the HEAD request goes to the server URL plus the node URI, not to
			// thumbnailUrl.
			url = CoreFacade.getInstance().getServerUrl() + node.getUri();
		} else if (notification != null) {
			url = thumbnailUrl;
		} else {
			throw new ErrorException(11106);
		}
		HttpResponse httpResponse = HttpManager.getInstance().request(
				HttpManager.METHOD.HEAD, tag, url);
		return httpResponse.getHeaders();
	}

	private File loadNodeThumbnail() throws ErrorException {
		File result = null;
		CacheEntry cacheEntry = cacheManager.getEntry(thumbnailUrl,
				CacheManager.CACHE_TYPE.FILE);
		if (!checkServer) {
			if ((cacheEntry != null) && (cacheEntry.getFile() != null)) {
				SyncLog.debug("GetThumbnailFile", "get from cache.");
				result = new File(cacheEntry.getFile().getAbsolutePath());
			} else {
				SyncLog.debug("GetThumbnailFile", "no cache data.");
			}
		} else {
			Map headers = requestHeaders(requestTag);
			// A missing or non-numeric Content-Length throws NumberFormatException.
			long fileSize = Long.parseLong((String) headers
					.get("Content-Length"));
			// The ETag is only used when Last-Modified is not an epoch time
			String lastModifiedTime = (String) headers
					.get("Last-Modified");
			String eTag = null;
			// When Last-Modified is an epoch time, eTag stays null and any cached entry is treated
			// as up to date below.
			if (!FileUtils.isEpochTime(lastModifiedTime)) {
				eTag = (String) headers.get("ETag");
			}
			String url;
			String checksum = null;
			if (cacheEntry != null) {
				url = cacheEntry.getUrl();
				// The entry's url field holds the ETag saved at download time. Example: cached
				// "abc" and server "abc" reuse the file, while server "abd" drops the entry and
				// downloads again.
				if ((eTag == null) || (eTag.equals(url))) {
					SyncLog.debug("GetThumbnailFile",
							"get from cache, cache data is up-to-date.");
					if (cacheEntry.getFile() != null) {
						result = new File(cacheEntry.getFile()
								.getAbsolutePath());
					} else {
						SyncLog.error("GetThumbnailFile",
								"get from cache, no cache file.");
					}
					// This can return null when the entry exists but has no file.
					return result;
				} else {
					SyncLog.debug("GetThumbnailFile",
							"get from server, cache data is out-of-date.");
					cacheManager.removeEntry(thumbnailUrl,
							CacheManager.CACHE_TYPE.FILE);
				}
			} else {
				SyncLog.debug("GetThumbnailFile",
						"get from server, no cache data.");
			}

			// Space is reserved before the entry is created; failure raises 11083.
			boolean enoughSpace = cacheManager.reserveSpace(fileSize);
			if (!enoughSpace) {
				SyncLog.warn("GetThumbnailFile",
						"cache has no enough space to download thumb");
				throw new ErrorException(11083);
			}

			// A new entry starts at offset 0; a null entry or file raises 12023.
			cacheEntry = cacheManager.createEntryWithOffset(thumbnailUrl, 0L,
					CacheManager.CACHE_TYPE.FILE, null);

			if (cacheEntry == null) {
				SyncLog.error("GetThumbnailFile", "create new cache fail!!");
				throw new ErrorException(12023);
			}
			result = cacheEntry.getFile();
			if (result == null) {
				SyncLog.error("GetThumbnailFile", "cache output file is null!!");
				throw new ErrorException(12023);
			}

			// from server
			HttpManager.getInstance().requestWithFile(
					HttpManager.METHOD.BO_GET, requestTag, thumbnailUrl, null,
					cacheEntry.getFile(), null);
			// The ETag is stored in the url field for the next freshness check, and the checksum
			// field holds the image MIME type.
			url = eTag;
			checksum = "image/jpeg";

			cacheEntry.setSize(fileSize);
			cacheEntry.setUrl(url);
			cacheEntry.setChecksum(checksum);
			// If the download throws, this line is skipped and the entry is never saved.
			cacheManager.putEntry(thumbnailUrl, cacheEntry);
		}

		return result;
	}

	private File loadNotificationThumbnail() throws ErrorException {
		File result = null;
		CacheEntry cacheEntry = cacheManager.getEntry(thumbnailUrl,
				CacheManager.CACHE_TYPE.FILE);
		if ((cacheEntry != null) && (cacheEntry.getFile() != null)) {
			SyncLog.debug("GetThumbnailFile", "get from cache.");
			result = new File(cacheEntry.getFile().getAbsolutePath());
			return result;
		} else if (!NetworkChecker.getInstance().isNetworkUsable(false)) {
			SyncLog.debug("GetThumbnailFile", "no cache data.");
			return result;
		}
		Map headers = requestHeaders(requestTag);
		long fileSize = Long.parseLong((String) headers
				.get("Content-Length"));
		boolean enoughSpace = cacheManager.reserveSpace(fileSize);
		if (!enoughSpace) {
			SyncLog.error("GetThumbnailFile",
					"cache has no enough space to download thumb");
			throw new ErrorException(11083);
		}
		cacheEntry = cacheManager.createEntryWithOffset(thumbnailUrl, 0L,
				CacheManager.CACHE_TYPE.FILE, null);
		if (cacheEntry == null) {
			SyncLog.error("GetThumbnailFile", "create new cache fail!!");
			throw new ErrorException(12023);
		}
		result = cacheEntry.getFile();
		if (result == null) {
			SyncLog.error("GetThumbnailFile", "cache output file is null!!");
			throw new ErrorException(12023);
		}

		// from server
		HttpManager.getInstance()
				.requestWithFile(HttpManager.METHOD.BO_GET, requestTag,
						thumbnailUrl, null, cacheEntry.getFile(), null);

		cacheEntry.setSize(fileSize);
		// The notification ID is stored in the entry's url field.
		cacheEntry.setUrl(notification.getID());
		cacheEntry.setChecksum("image/jpeg");
		cacheManager.putEntry(thumbnailUrl, cacheEntry);
		return result;
	}
}
