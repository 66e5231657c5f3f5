/*
 * Holds one offline file record: the remote and local paths, each with its ETag, last-modified
 * text, content length and MD5, plus a status and a virus-scan string. Package-private setters
 * fill the fields and the public getters serve them as an OfflineFileRecord. Equality and hashing
 * use only the remote and local path pair, so records whose metadata differ still count as the
 * same entry.
 */
package com.pelsavio.safesync.core.provider;

import com.pelsavio.safesync.core.provider.OfflineProvider.OfflineStatus;

import java.io.Serializable;

final class OfflineFileInfoImpl extends OfflineFileRecord implements Serializable {
	
	/** Standard serial version UID. */
	private static final long serialVersionUID = 5389276208957381509L;

	/** Primary key. */
	private long keyID = -1;

	/** Remote Path */
	private String remotePath = null;
	/**
	 * Remote-side metadata, the same set RemoteFileInfo reads from the ETag, Last-Modified,
	 * Content-Length and Content-MD5 headers; the strings stay null and the length 0 until set.
	 */
	private String remoteETag = null;
	private String remoteLastModified = null;
	private long remoteContentLength = 0;
	private String remoteContentMD5 = null;

	/** Local path */
	private String localPath = null;
	/**
	 * Local-side counterparts of the remote fields, with the same null and 0 defaults.
	 */
	private String localETag = null;
	private String localLastModified = null;
	private long localContentLength = 0;
	private String localContentMD5 = null;
	
	/** Local Status. */
	private OfflineStatus status = OfflineStatus.UP_TO_DATE;

	/** Virus Scan. */
	private String virusScan = "";

	/*
	 * Get primary key.
	 */
	@Override
	public long getKeyID() {
		return keyID;
	}

	/*
	 * Get remote path.
	 */
	@Override
	public String getRemotePath() {
		return remotePath;
	}

	/*
	 * Get remote ETag.
	 */
	@Override
	public String getRemoteETag() {
		return remoteETag;
	}

	/*
	 * Get remote last modified.
	 */
	@Override
	public String getRemoteLastModified() {
		return remoteLastModified;
	}

	/*
	 * Get remote content length.
	 */
	@Override
	public long getRemoteContentLength() {
		return remoteContentLength;
	}

	/*
	 * Get remote MD5.
	 */
	@Override
	public String getRemoteContentMD5() {
		return remoteContentMD5;
	}

	/*
	 * Get local path.
	 */
	@Override
	public String getLocalPath() {
		return localPath;
	}

	/*
	 * Get local ETag.
	 */
	@Override
	public String getLocalETag() {
		return localETag;
	}

	/*
	 * Get local last modified.
	 */
	@Override
	public String getLocalLastModified() {
		return localLastModified;
	}

	/*
	 * Get local content length.
	 */
	@Override
	public long getLocalContentLength() {
		return localContentLength;
	}

	/*
	 * Get local MD5.
	 */
	@Override
	public String getLocalContentMD5() {
		return localContentMD5;
	}

	/*
	 * Get status.
	 */
	@Override
	public OfflineStatus getStatus() {
		return status;
	}

	/*
	 * Get virus scan.
	 * @see com.pelsavio.safesync.core.provider.OfflineFileRecord#getVirusScan()
	 */
	@Override
	public String getVirusScan() {
		return virusScan;
	}

	/*
	 * Equals.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj instanceof OfflineFileRecord) {
				OfflineFileRecord o = (OfflineFileRecord) obj;
				// Two records with equal paths but different ETags or statuses compare equal here.
				// The other object may be any OfflineFileRecord implementation, since only its
				// getters are used.
				if (o.getRemotePath().equals(this.getRemotePath()) && o.getLocalPath().equals(this.getLocalPath())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	 * Hash code, consistent with equals: uses only the two paths.
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		String r = getRemotePath();
		String l = getLocalPath();
		// Nulls count as 0, so a null path still hashes. For example, remote "a" (hash 97) with a
		// null local path gives 31 * 97 + 0 = 3007.
		return 31 * (r == null ? 0 : r.hashCode()) + (l == null ? 0 : l.hashCode());
	}

	/**
	 * keyID starts at -1 and keeps that value until this setter runs.
	 */
	void setKeyID(long keyID) {
		this.keyID = keyID;
	}
	
	void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}
	
	void setRemoteETag(String remoteETag) {
		this.remoteETag = remoteETag;
	}
	
	void setRemoteLastModified(String remoteLastModified) {
		this.remoteLastModified = remoteLastModified;
	}
	
	void setRemoteContentLength(long remoteContentLength) {
		this.remoteContentLength = remoteContentLength;
	}
	
	void setRemoteContentMD5(String remoteContentMD5) {
		this.remoteContentMD5 = remoteContentMD5;
	}
	
	void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	void setLocalETag(String localETag) {
		this.localETag = localETag;
	}
	
	void setLocalLastModified(String localLastModified) {
		this.localLastModified = localLastModified;
	}
	
	void setLocalContentLength(long localContentLength) {
		this.localContentLength = localContentLength;
	}
	
	void setLocalContentMD5(String localContentMD5) {
		this.localContentMD5 = localContentMD5;
	}
	
	void setVirusScan(String virusScan) {
		this.virusScan = virusScan;
	}
	
	/**
	 * status starts as UP_TO_DATE, so a record whose status is never set reports up to date.
	 */
	void setStatus(OfflineStatus status) {
		this.status = status;
	}
}
