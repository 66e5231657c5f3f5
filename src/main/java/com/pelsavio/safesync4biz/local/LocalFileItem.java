/*
 * Wraps one file or folder as a list row. It builds the TransferFile used for upload, records
 * whether the entry is a folder and whether FileUtils.isSboxFile accepts its name, carries the
 * user's selection flag and defines the list order.
 */
package com.pelsavio.safesync4biz.local;

import com.pelsavio.safesync.core.provider.TransferFile;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.util.AppUtils;

import java.io.File;

class LocalFileItem implements Comparable {

    private TransferFile fileInfo = null;
    private long id = -1;
    private boolean isFolder = false;
    private boolean isMediaFile = false;
    private boolean isSelected = false;

    @Override
    public int compareTo(Object another) {
        return compareItems((LocalFileItem) another);
    }

    LocalFileItem(long id, File file, String uploadUrl, String folderName, boolean needEncrypt) {
        this.id = id;
        // Anything that is not a regular file, including a path that no longer exists, counts as a
        // folder here.
        if (file.isFile()) {
            this.isFolder = false;
        } else {
            this.isFolder = true;
        }
        isMediaFile = FileUtils.isSboxFile(file.getName());
        // When FileUtils.isSboxFile accepts the name, true is passed as the last TransferFile
        // argument whatever needEncrypt says; other files pass needEncrypt.
        if (isMediaFile)
        	fileInfo = TransferFile.getInstance(file, uploadUrl, folderName, isMediaFile);
        else
        	fileInfo = TransferFile.getInstance(file, uploadUrl, folderName, needEncrypt);
    }

    long getId() {
        return id;
    }

    TransferFile getFileInfo() {
        return fileInfo;
    }

    String getType() {
        return fileInfo.getType();
    }

    String getFullName() {
        return fileInfo.getFullName();
    }

    String getSourceUrl() {
        return fileInfo.getSourceUrl();
    }

    boolean isFolder() {
        return isFolder;
    }

    boolean isMediaFile() {
        return isMediaFile;
    }

    String getSizeText() {
        return AppUtils.formatFileSize(fileInfo.getSize());
    }

    String getModifiedText() {
        return AppUtils.formatDateTime(fileInfo.getLastModified());
    }

    void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    boolean isSelected() {
        return isSelected;
    }

    /**
     * Folders sort before files, and names within each group sort ignoring case; for example,
     * folders "b" and "A" plus file "a.txt" order as A, b, a.txt. The grouping uses the type
     * string "folder", not the isFolder flag.
     */
    public int compareItems(final LocalFileItem item) {
        if (getType().equals("folder") && item.getType().equals("folder")) {
            return getFullName().compareToIgnoreCase(item.getFullName());
        } else if (fileInfo.getType().equals("folder") && !item.getType().equals("folder")) {
            return -1;
        } else if (!fileInfo.getType().equals("folder") && item.getType().equals("folder")) {
            return 1;
        } else {
            return getFullName().compareToIgnoreCase(item.getFullName());
        }
    }
}
