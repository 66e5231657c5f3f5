/*
 * Holds the metadata for one cached item: type, size, time, key, local path, source url, checksum
 * and file, with a back reference to the CacheManager that owns it. A new entry starts as UNKNOWN
 * with zero size and time and every reference null, and the setters fill it in field by field.
 */
package com.pelsavio.safesync.core.provider;

import java.io.File;

final class CacheEntry {
	/**
	 * Set once at construction; no setter changes it.
	 */
	final CacheManager owner;
	private CacheManager.CACHE_TYPE type;
	private long size;
	private long time;
	private String key;
	private String path;
	private String url;
	private String checksum;
	private File file;

	CacheEntry(CacheManager m) {
		this.owner = m;
		this.type = CacheManager.CACHE_TYPE.UNKNOWN;
		this.size = 0L;
		this.time = 0L;
		this.key = null;
		this.path = null;
		this.url = null;
		this.checksum = null;
		this.file = null;
	}

	void setType(CacheManager.CACHE_TYPE type) {
		this.type = type;
	}

	CacheManager.CACHE_TYPE getType() {
		return this.type;
	}

	void setSize(long size) {
		this.size = size;
	}

	final long getSize() {
		return this.size;
	}

	void setKey(String key) {
		this.key = key;
	}

	final String getKey() {
		return this.key;
	}

	void setPath(String path) {
		this.path = path;
	}

	final String getPath() {
		return this.path;
	}

	void setTime(long time) {
		this.time = time;
	}

	long getTime() {
		return this.time;
	}

	void setUrl(String url) {
		this.url = url;
	}

	final String getUrl() {
		return this.url;
	}

	void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	final String getChecksum() {
		return this.checksum;
	}

	void setFile(File file) {
		this.file = file;
	}

	final File getFile() {
		return this.file;
	}
}
