/*
 * Common view of local and downloading offline entries, with getters returning display-ready
 * strings and statuses. Natural ordering compares names without regard to case.
 */
package com.pelsavio.safesync4biz.offline;

import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.TransferProvider;

abstract class OfflineItem implements Comparable {

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException when compared with anything that is not an OfflineItem.
		return compareByName((OfflineItem) o);
	}

	public int compareByName(OfflineItem another) {
		return getName().compareToIgnoreCase(another.getName());
	}

	abstract OfflineItem.Category getCategory();

	abstract String getType();

	abstract String getName();

	abstract String getSize();

	abstract String getLastModified();

	abstract boolean isEncrypted();

	abstract TransferProvider.TransferStatus getTransferStatus();

	abstract int getProgress();

	abstract OfflineProvider.OfflineStatus getOfflineStatus();

	abstract Object getSource();

	enum Category {
		Local, Download
	}
}
