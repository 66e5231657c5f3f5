/*
 * Serializable snapshot of one transfer event: its transfer type, a message code, the file,
 * whether the transfer finished, and index, total size and total progress values.
 */
package com.pelsavio.safesync4biz.model;

import com.pelsavio.safesync.core.provider.TransferProvider;
import com.pelsavio.safesync.core.provider.TransferFile;

import java.io.Serializable;

public class TransferInfo implements Serializable {
	private static final long serialVersionUID = -2857831519456163588L;

	/**
	 * These initial values never survive, since the only constructor assigns every field.
	 */
	private TransferProvider.TransferType type = null;
	private int message = 11106;
	private TransferFile file = null;
	private boolean isFinish = false;
	private int index = -1;
	private int totalSize = -1;
	private int totalProgress = -1;

	public TransferInfo(TransferProvider.TransferType type, int message, TransferFile file, boolean isFinish, int index, int totalSize,
			int totalProgress) {
		this.type = type;
		this.message = message;
		this.file = file;
		this.isFinish = isFinish;
		this.index = index;
		this.totalSize = totalSize;
		this.totalProgress = totalProgress;
	}

	public final TransferProvider.TransferType getType() {
		return type;
	}

	public final int getMessage() {
		return message;
	}

	public final TransferFile getTransferFile() {
		return file;
	}

	public final boolean isFinish() {
		return isFinish;
	}

	public final int getIndex() {
		return index;
	}

	public final int getTotalSize() {
		return totalSize;
	}

	public final int getTotalProgress() {
		return totalProgress;
	}
}
