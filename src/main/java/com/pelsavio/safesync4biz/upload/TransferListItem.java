/*
 * Wraps one TransferFile for the upload list and reads its type, name, size, encryption flag,
 * status and progress straight from it. Items sort by full name, ignoring case. Two items are
 * equal when their TransferFiles are equal, so UploadFragment can find a row with indexOf on a
 * freshly built wrapper.
 */
package com.pelsavio.safesync4biz.upload;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.provider.TransferProvider.TransferStatus;
import com.pelsavio.safesync4biz.util.AppUtils;

class TransferListItem implements Comparable {

    private final TransferFile transferFile;

    /**
     * Sort by full name, ignoring case.
     */
    @Override
    public int compareTo(Object another) {
        // Comparing against anything that is not a TransferListItem throws ClassCastException.
        return compareByName((TransferListItem)another);
    }

    TransferListItem(TransferFile transferFile) {
        this.transferFile = transferFile;
    }

    TransferFile getTransferFile() {
        return transferFile;
    }

    String getMediaType() {
        return transferFile.getType();
    }

    String getDisplayName() {
        return transferFile.getFullName();
    }

    String getSizeText() {
        return AppUtils.formatFileSize(transferFile.getSize());
    }

    boolean isEncrypted() {
        return transferFile.isEncrypt();
    }

    TransferStatus getStatus() {
        return transferFile.getStatus();
    }

    int getProgress() {
        return transferFile.getProgress();
    }

    public int compareByName(TransferListItem another) {
        // For example, "Photo.JPG" and "photo.jpg" compare as 0, while "a.txt" comes before
        // "B.txt".
        return transferFile.getFullName().compareToIgnoreCase(another.getTransferFile().getFullName());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof TransferListItem) &&
                ((TransferListItem)o).getTransferFile().equals(getTransferFile());
    }
}
