/*
 * Adapts a transfer file to the OfflineItem view: type, name, encryption flag, transfer status and
 * progress come straight from the file, while size and date are formatted through AppUtils.
 */
package com.pelsavio.safesync4biz.offline;

import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync4biz.util.AppUtils;

class DownloadItem extends OfflineItem {
	private final TransferFile item;

	@Override
	Object getSource() {
		return getItem();
	}

	DownloadItem(TransferFile item) {
		this.item = item;
	}

	@Override
	OfflineItem.Category getCategory() {
		return OfflineItem.Category.Download;
	}

	TransferFile getItem() {
		return item;
	}

	@Override
	String getType() {
		return item.getType();
	}

	@Override
	String getName() {
		return item.getFullName();
	}

	@Override
	String getSize() {
		return AppUtils.formatFileSize(item.getSize());
	}

	@Override
	String getLastModified() {
		return AppUtils.formatDateTime(item.getLastModified());
	}

	@Override
	boolean isEncrypted() {
		return item.isEncrypt();
	}

	@Override
	TransferProvider.TransferStatus getTransferStatus() {
		return item.getStatus();
	}

	@Override
	int getProgress() {
		return item.getProgress();
	}

	/**
	 * Download entries have no offline record, so they always report UP_TO_DATE.
	 */
	@Override
	OfflineProvider.OfflineStatus getOfflineStatus() {
		// fake it
		return OfflineProvider.OfflineStatus.UP_TO_DATE;
	}

	/**
	 * Equality is delegated to the transfer files, so a download item never equals a LocalItem.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadItem)) {
			return false;
		}

		return ((DownloadItem) o).getItem().equals(getItem());
	}
}
