/*
 * Accepts every file name except those in the exclusion list, and a null list accepts all. Only
 * the bare name is compared, so the directory argument plays no part.
 */
package com.pelsavio.safesync.core.provider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

class ExcludeFilenameFilter implements FilenameFilter {
	final CacheManager manager;
	final List excludedNames;
	
	ExcludeFilenameFilter(CacheManager manager, List excludes) {
		this.manager = manager;
		this.excludedNames = excludes;
	} 

	@Override
	public boolean accept(File dir, String name) {
		if (excludedNames == null) {
			return true;
		}
		if (excludedNames.contains(name)) {
			return false;
		}
		return true;
	}
}
