/*
 * Defines a read-only view of one page of a folder listing: its metadata, its pagination, its
 * child nodes and whether new files or folders may be created in it. parse builds the
 * version-specific implementation from a JSON response string.
 */
package com.pelsavio.safesync.core.provider;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HumyoPage {
	public abstract String getID();
	public abstract String getName();
	public abstract String getUri();
	public abstract boolean isPasswordProtected();
	public abstract boolean isEncrypted();
	public abstract long getExpires();
	public abstract String getType();
	public abstract int getTotalPages();
	public abstract int getCurrentPage();
	public abstract ArrayList<HumyoNode> getNodes();
	public abstract String getParent();
	public abstract String getSearchId();
	public abstract boolean canNewFile();
	public abstract boolean canNewFolder();
	
	static HumyoPage parse(String responseString) throws JSONException {
		// Text that is not a valid JSON object throws JSONException here, before any
		// implementation is chosen.
		JSONObject json = new JSONObject(responseString);
		// Server version 2.0 or higher uses the V2 page with HumyoProvider.getInstance2(); lower
		// versions use the V1 page with WebApiProvider.
		return ((SyncPreferences.getInstance().getServerVersion() >= 2.0f) ? (new HumyoPageImplV2(HumyoProvider.getInstance2(), json)) : (new HumyoPageImplV1(WebApiProvider.getInstance(), json)));
	}
}
