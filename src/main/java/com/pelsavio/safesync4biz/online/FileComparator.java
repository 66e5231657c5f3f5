package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.provider.SyncProvider;

import java.util.Comparator;

/**
 * Orders HumyoNode entries the way OnlineItemComparator orders rows: by name, or newest first by
 * modification time with name order for equal times. Folders come before files.
 */
class FileComparator implements Comparator<HumyoNode> {
	private SyncProvider.SortType sortType = null;

	/**
	 * sortType must be non-null, since compare calls equals on it.
	 */
	FileComparator(SyncProvider.SortType sortType) {
		this.sortType = sortType;
	}

	@Override
	public int compare(HumyoNode node1, HumyoNode node2) {
		if (this.sortType.equals(SyncProvider.SortType.Time)) {
			if (node1.getModifiedTime() > node2.getModifiedTime()) {
				return -1;
			}
			if (node1.getModifiedTime() < node2.getModifiedTime()) {
				return 1;
			}
		}
		return this.compareByName(node1, node2);
	}

	private int compareByName(HumyoNode node1, HumyoNode node2) {
		if (node1.isContainer() && !node2.isContainer()) {
			return -1;
		}
		if (!node1.isContainer() && node2.isContainer()) {
			return 1;
		}
		return node1.getFullName().compareToIgnoreCase(node2.getFullName());
	}
}
