/*
 * Orders list items for sorting. Items of different view types go by ascending view type, and
 * within one type folders come before files. Name sort compares full names without regard to case.
 * Time sort puts newer modified times first and falls back to the name order when the times are
 * equal.
 */
package com.pelsavio.safesync4biz.online;

import com.pelsavio.safesync.core.provider.SyncProvider;

import java.util.Comparator;

class OnlineItemComparator implements Comparator {
	private SyncProvider.SortType sortType = null;

	@Override
	public int compare(Object obj1, Object obj2) {
		return this.compareItems((ListItem) obj1, (ListItem) obj2);
	}

	OnlineItemComparator(SyncProvider.SortType tmpSortType) {
		this.sortType = tmpSortType;
	}

	public int compareItems(ListItem item1, ListItem item2) {
		// sortType must be non-null, because equals is called on it; a type other than Name or
		// Time sorts by name.
		if (this.sortType.equals(SyncProvider.SortType.Name)) {
			return this.compareByName(item1, item2);
		} else if (this.sortType.equals(SyncProvider.SortType.Time)) {
			return this.compareByTime(item1, item2);
		}
		return this.compareByName(item1, item2);
	}

	private int compareByName(ListItem item1, ListItem item2) {
		if (item1.getViewType() == item2.getViewType()) {
			// This branch is reached unless item1 is a folder and item2 is a file, and that case
			// returns -1 below.
			if (!item1.isFolder() || item2.isFolder()) {
				if (!item1.isFolder() && item2.isFolder()) {
					return 1;
				}
				return item1.getFullName().compareToIgnoreCase(
						item2.getFullName());
			}
			return -1;
		}
		// For example, view types 0 and 2 give -1, so the item with the lower type sorts first.
		return !(item1.getViewType() >= item2.getViewType()) ? -1 : 1;
	}

	private int compareByTime(ListItem item1, ListItem item2) {
		if (item1.getViewType() == item2.getViewType()) {
			if (item1.getNode().getModifiedTime() > item2.getNode()
					.getModifiedTime()) {
				return -1;
			}
			if (item1.getNode().getModifiedTime() < item2.getNode()
					.getModifiedTime()) {
				return 1;
			}
			return this.compareByName(item1, item2);
		}
		return !(item1.getViewType() >= item2.getViewType()) ? -1 : 1;
	}
}
