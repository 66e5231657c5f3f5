/*
 * Defines a read-only view of one server item, either a file or a folder. It covers the item's
 * identity, size and times, its resource URIs, its sharing details, the actions the user may take
 * on it and its virus-scan state. The static parse method picks the concrete implementation from
 * the server version stored in SyncPreferences, so callers build nodes only through parse and work
 * with this abstract type.
 */
package com.pelsavio.safesync.core.provider;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HumyoNode {

	public abstract boolean isContainer();
	public abstract long getModifiedTime();
	public abstract String getFullName();
	public abstract String getShortName();
	public abstract String getID();
	public abstract long getSize();
	public abstract String getOwner();
	public abstract boolean isEncrypted();
	public abstract boolean isPasswordProtected();
	public abstract String getUri();
	public abstract String getThumbUri();
	public abstract String getStreamUri();
	public abstract String getFormatsUri();
	public abstract String getType();
	public abstract boolean isVirus();
	public abstract String getVirusName();
	public abstract boolean isScanning();
	public abstract boolean isNormalFolder();
	public abstract boolean isBookmarked();
	public abstract boolean canReName();
	public abstract boolean canDownload();
	public abstract boolean canGetShareLink();
	public abstract boolean canErase();
	public abstract boolean isShared();
	public abstract String getSharingId();
	public abstract String getSharingUri();
	public abstract long getExpires();
	public abstract boolean isTeamFolder();
	
	/**
	 * Example: a stored server version of 1.5 builds HumyoNodeImplV1, while 2.0 or higher builds
	 * HumyoNodeImplV2; malformed JSON surfaces as JSONException.
	 */
	static HumyoNode parse(BaseSyncProvider provider,String id, JSONObject jsonObject) throws JSONException {
		return ((SyncPreferences.getInstance().getServerVersion() >= 2.0f) ? (new HumyoNodeImplV2(provider,id, jsonObject)) : (new HumyoNodeImplV1(provider,id, jsonObject)));
	}
}
