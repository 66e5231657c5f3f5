package com.pelsavio.safesync.core.provider;

import java.io.File;

/**
 * Transfer File, for upload/download data structure
 */
public abstract class TransferFile {
    public static TransferFile getInstance(final File file, final String parentPath, final String destinedFileName, final boolean isEncrypt) {
        return new TransferFileImpl(file, parentPath, destinedFileName, isEncrypt);
    }

    public static TransferFile getInstance(final HumyoNode file, final String destinedParentPath, final String destinedName) {
        return new TransferFileImpl(file, destinedParentPath, destinedName);
    }

    public static TransferFile getInstance(final OfflineFileRecord file, final String destinedParentPath, final String destinedName) {
        return new TransferFileImpl(file, destinedParentPath, destinedName);
    }

    /**
     * Gets the transfer type
     *
     * @return The type of file
     */
    public abstract String getType();

    /**
     * Gets a value indicating whether this file should be encrypted for upload/download
     *
     * @return A value indicating whether this file should be encrypted for upload/download
     */
    public abstract boolean isEncrypt();

    /**
     * Gets the universal unique identifier
     *
     * @return The UUID
     */
    public abstract String getUUID();

    /**
     * Gets the full source path
     *
     * @return The full source path
     */
    public abstract String getSourceUrl();

    /**
     * Gets the destinned full source file name
     *
     * @return The destinned source file name
     */
    public abstract String getFullName();

    /**
     * Gets the destinned source short name
     *
     * @return The destinned source short name
     */
    public abstract String getShortName();

    /**
     * Gets the size of the file
     *
     * @return The size of file
     */
    public abstract long getSize();

    /**
     * Gets the last modified time of the file
     *
     * @return The last modified time
     */
    public abstract long getLastModified();

    /**
     * Gets the full destination folder url
     *
     * @return The full destination folder url
     */
    public abstract String getDestinedFolderUrl();

    /**
     * Gets the the full destinned url
     *
     * @return The the destinned url
     */
    public abstract String getFullDestination();

    /**
     * Gets the destinned folder short name
     *
     * @return The destinned folder short name
     */
    public abstract String getDestinedFolderName();

    /**
     * Gets the progress of file transmission
     *
     * @return The progress(%)
     */
    public abstract int getProgress();

    /**
     * Gets the status of file transmission
     *
     * @return The status of file transmission
     */
    public abstract TransferProvider.TransferStatus getStatus();

    /**
     * Gets the error code
     *
     * @return The error code
     */
    public abstract int getErrorCode();

    /**
     * Gets the error message
     *
     * @return The error message
     */
    public abstract String getErrorMessage();
}
