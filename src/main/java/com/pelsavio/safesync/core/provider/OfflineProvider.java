package com.pelsavio.safesync.core.provider;

import java.util.ArrayList;

/**
 * Records are looked up and removed by remote path alone. hasOfflineFile matches both paths, the
 * same pair that OfflineFileInfoImpl.equals compares.
 */
public interface OfflineProvider {

	/**
	 * Get a Offline file info record by remote path.
	 * 
	 * @param remotePath
	 *            - the remote file path.
	 * @return the Offline file record.
	 */
	OfflineFileRecord getOfflineFile(String remotePath);

	/**
	 * Get all offline file info.
	 * 
	 * @return offline file ArrayList.
	 */
	ArrayList getOfflineFiles();

	/**
	 * Save Offline File Info.
	 * 
	 * @param f
	 *            - the Offline file record.
	 */
	void saveOfflineFile(OfflineFileRecord f);

	/**
	 * Check a offline file exists or not.
	 * 
	 * @param remotePath
	 *            - the remote file path.
	 * @param localPath
	 *            - the local file path.
	 * @return true if the file exists.
	 */
	boolean hasOfflineFile(String remotePath, String localPath);

	/**
	 * Remove a offline file info.
	 * 
	 * @param path
	 *            - the remote file path.
	 * @return true, if successful.
	 */
	boolean removeOfflineFile(String path);

	/**
	 * The Offline file status.
	 */
	public enum OfflineStatus {
		/** Up to date.*/
		UP_TO_DATE,
		/** Out of date. */
		OUT_OF_DATE,
		/** Virus file. */
		VRIUS_FILE
	}
}
