package com.pelsavio.safesync.core.provider;

import java.util.ArrayList;

/**
 * Records are looked up by remote path or local path and removed as records. existsByRemoteAndLocalPath matches both paths, the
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
	OfflineFileRecord getByRemotePath(String remotePath);

	/**
	 * Get all offline file info.
	 * 
	 * @return offline file ArrayList.
	 */
	ArrayList<OfflineFileRecord> getOfflineFiles();

	/**
	 * Delete an offline file info record.
	 * 
	 * @param f
	 *            - the Offline file record.
	 */
	void deleteRecord(OfflineFileRecord f);

	/**
	 * Check a offline file exists or not.
	 * 
	 * @param remotePath
	 *            - the remote file path.
	 * @param localPath
	 *            - the local file path.
	 * @return true if the file exists.
	 */
	boolean existsByRemoteAndLocalPath(String remotePath, String localPath);

	/**
	 * Check an offline file exists by local path.
	 * 
	 * @param path
	 *            - the local file path.
	 * @return true if the file exists.
	 */
	boolean existsByLocalPath(String path);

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
