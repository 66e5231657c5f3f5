/*
 * Read-only view of an offline file's stored record: a key, the remote and local ETag,
 * last-modified time, length and MD5, an offline status and a virus-scan value.
 */
package com.pelsavio.safesync.core.provider;

public abstract class OfflineFileRecord 
{
	abstract public long getKeyID();
	abstract public String getRemotePath();
	abstract public String getRemoteETag();
	abstract public String getRemoteLastModified();
	abstract public long getRemoteContentLength();
	abstract public String getRemoteContentMD5();
	abstract public String getLocalPath();
	abstract public String getLocalETag();
	abstract public String getLocalLastModified();
	abstract public long getLocalContentLength();
	abstract public String getLocalContentMD5();
	abstract public OfflineProvider.OfflineStatus getStatus();
	abstract public String getVirusScan();
}
