/*
 * Adapts a stored offline file record to the OfflineItem view. The record supplies the offline
 * status and the local path; name, size, date, encryption flag and category are read from the file
 * at that path on each call, so they follow the file on disk. Transfer status and progress are
 * fixed as complete.
 */
package com.pelsavio.safesync4biz.offline;

import com.pelsavio.safesync.core.provider.OfflineFileRecord;
import com.pelsavio.safesync.core.provider.OfflineProvider;
import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.util.AppUtils;

import java.io.File;

class LocalItem extends OfflineItem {
	private final OfflineFileRecord item;
	private final File file;

	@Override
	Object getSource() {
		return getItem();
	}

	LocalItem(OfflineFileRecord item) {
		this.item = item;
		// The local path is read only here; the File keeps that path for the item's lifetime.
		file = new File(this.item.getLocalPath());
	}

	@Override
	OfflineItem.Category getCategory() {
		return OfflineItem.Category.Local;
	}

	OfflineFileRecord getItem() {
		return item;
	}

	@Override
	String getType() {
		// A record with status VRIUS_FILE is typed "virus" whatever its file category would be.
		return (getOfflineStatus().equals(OfflineProvider.OfflineStatus.VRIUS_FILE)) ? "virus" : FileUtils.getFileCategory(file);
	}

	@Override
	String getName() {
		return file.getName();
	}

	@Override
	String getSize() {
		// File.length gives 0 for a missing file, so a deleted file shows a zero size rather than
		// failing.
		return AppUtils.formatFileSize(file.length());
	}

	@Override
	String getLastModified() {
		return AppUtils.formatDateTime(file.lastModified());
	}

	@Override
	boolean isEncrypted() {
		return FileUtils.isSboxFile(file.getName());
	}

	@Override
	TransferProvider.TransferStatus getTransferStatus() {
		// fake it
		return TransferProvider.TransferStatus.Success;
	}

	@Override
	int getProgress() {
		// fake it
		return 100;
	}

	@Override
	OfflineProvider.OfflineStatus getOfflineStatus() {
		return item.getStatus();
	}

	File getFile() {
		return file;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocalItem)) {
			return false;
		}

		// Only file names are compared, so two records with the same name in different folders
		// count as equal.
		return ((LocalItem) o).getName().equals(getName());
	}
}
