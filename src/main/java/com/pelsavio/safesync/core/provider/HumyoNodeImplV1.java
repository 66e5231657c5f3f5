/*
 * Builds one read-only file or folder entry from a server JSON object and exposes it through the
 * HumyoNode getters. The constructor copies and normalizes each field. It then replaces the raw
 * "icon" type with a category from FileUtils. Only after that does it call applyActions, which
 * turns the "actions" list into a bit set that the can* getters test one bit at a time. Password
 * protection, expiry and sharing change later through package-private setters, and rename rewrites
 * the uri and both names together.
 */
package com.pelsavio.safesync.core.provider;

import android.net.Uri;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HumyoNodeImplV1 extends HumyoNode implements Serializable
{
	private String mID = null;
	private String mUri = null;
	private String mFullName = null;
	private String mShortName = null;
	private String mType = "unknown";
	private boolean mIsContainer = false;
	private long mModified = 0;
	private long mSize = 0;
	private String mOwner = null;
	private boolean mIsPasswordProtected = false;
	private long mExpires = 0;
	private boolean mIsShared = false;
	private boolean mIsEncrypted = false;
	private boolean mIsScanning = false;
	private String mVirusName = null;

	private String mFormatsUri = null;
	private String mThumbUri = null;
	/**
	 * Bit set of allowed operations, for example bit 0x80000 (524288) for erase. It stays 0, so
	 * every can* returns false, unless the JSON carries a non-empty "actions" array.
	 */
	private int mActions = 0;
	private String mSharingUri = null;
	private String mSharingId = null;

	@Override
	public String getID()
	{
		return mID;
	}

	@Override
	public String getUri()
	{
		return mUri;
	}

	@Override
	public String getFullName()
	{
		return mFullName;
	}

	@Override
	public String getShortName()
	{
		return mShortName;
	}

	@Override
	public String getType()
	{
		return mType;
	}

	@Override
	public boolean isContainer()
	{
		return mIsContainer;
	}

	@Override
	public long getModifiedTime()
	{
		return mModified;
	}

	@Override
	public String getOwner()
	{
		return mOwner;
	}

	@Override
	public long getSize()
	{
		return mSize;
	}

	@Override
	public boolean isPasswordProtected()
	{
		return mIsPasswordProtected;
	}

	@Override
	public long getExpires()
	{
		return mExpires;
	}

	@Override
	public boolean isShared()
	{
		return mIsShared;
	}

	@Override
	public boolean isEncrypted()
	{
		return mIsEncrypted;
	}

	@Override
	public boolean isVirus()
	{
		return mType.equals("virus");
	}

	@Override
	public boolean isScanning()
	{
		return mIsScanning;
	}

	@Override
	public String getVirusName()
	{
		return mVirusName;
	}

	@Override
	public boolean isNormalFolder()
	{
		// This is a suffix test on the final category, so "pairfolder" matches here and also in
		// isTeamFolder.
		return mType.endsWith("folder");
	}

	@Override
	public boolean isTeamFolder()
	{
		return mType.endsWith("teamspaces") || mType.endsWith("teamspace owner") || mType.endsWith("teamspace editor") || mType.endsWith("teamspace viewer") || mType.endsWith("teamspace no_access") || mType.endsWith("pairfolder");
	}

	@Override
	public String getFormatsUri()
	{
		return mFormatsUri;
	}

	@Override
	public String getThumbUri()
	{
		return mThumbUri;
	}

	@Override
	public boolean canDownload()
	{
		return (mActions & 2) == 2;
	}

	@Override
	public boolean canErase()
	{
		return (mActions & 0x80000) == 524288;
	}

	@Override
	public boolean canGetShareLink()
	{
		return (mActions & 0x100) == 256;
	}

	@Override
	public boolean canReName()
	{
		return (mActions & 0x40000) == 262144;
	}

	@Override
	public String getSharingUri()
	{
		return mSharingUri;
	}

	@Override
	public String getSharingId()
	{
		return mSharingId;
	}

	@Override
	public boolean isBookmarked()
	{
		return false;
	}

	@Override
	public String getStreamUri() {
		return null;
	}

	/**
	 * Parses the "sharingData" string as JSON and returns the "id" of the first "node" element
	 * whose "icon" equals "public", ignoring case. Null input, no match, or any JSONException,
	 * such as an element lacking "icon", yields null.
	 */
	private static String findPublicNodeId(String xml) {
		String mID = null;
		if (xml != null) {
			try {
				JSONObject xMlJson = new JSONObject(xml);
				JSONArray nodeArray = JsonUtils.optJSONArray(xMlJson, "node");
				if (nodeArray != null) {
					int size = nodeArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject nodeObject = nodeArray.getJSONObject(i);
						String icon = nodeObject.getString("icon");
						if (icon.equalsIgnoreCase("public")) {
							mID = JsonUtils.optString(nodeObject, "id");
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return mID;
	}

	private void addAction(int action)
	{
		mActions |= action;
	}

	/**
	 * XOR would set bits that are absent, so it is applied only when every bit of action is
	 * already present; otherwise mActions is left unchanged.
	 */
	private void removeAction(int action)
	{
		if ((mActions & action) == action)
		{
			mActions ^= action;
		}
	}
	
	private void clearActions()
	{
		mActions = 0;
	}

	/**
	 * The rules run in a fixed order and the early returns matter. A scanning file ends with no
	 * actions, and a virus file ends with erase only. An encrypted file allowing none of rename,
	 * download or erase is granted download, rename, erase and link. Containers then lose
	 * download, and team folders lose erase. Example: a folder whose category ends in "teamspace
	 * owner", with download and erase, gets 2 | 524288, then 524288, then 0.
	 */
	private static void applyActions(BaseSyncProvider session, String userId, JSONObject json, HumyoNodeImplV1 node) throws JSONException
	{
		JSONArray actions = JsonUtils.optJSONArray(json, "actions");
		if (actions != null && actions.length() != 0)
		{
			int nactions = actions.length();
			for (int i = 0; i < nactions; i++)
			{
				JSONObject action = JsonUtils.optJSONObject(actions, i);
				if (action != null)
				{
					String value = JsonUtils.optString(action, "id");
					if (value != null)
					{
						if (value.equalsIgnoreCase("download"))
						{
							node.addAction(2);
						}
						if (value.equalsIgnoreCase("erase"))
						{
							node.addAction(524288);
						}
						if (value.equalsIgnoreCase("link"))
						{
							node.addAction(256);
						}
						if (value.equalsIgnoreCase("rename"))
						{
							node.addAction(262144);
						}
						if (value.equalsIgnoreCase("restore"))
						{
							node.addAction(4194304);
						}
					}
				}
			}
			if (userId.equalsIgnoreCase(session.getApiVersion()))
			{
				node.clearActions();
			}
			else
			{
				if(!node.isContainer() && node.isScanning() )
				{
					node.clearActions();
					return;
				}
				if(!node.isContainer() && node.getType().equalsIgnoreCase("virus"))
				{
					node.clearActions();
					node.addAction(524288);
					return;
				}				
				if(!node.isContainer() && node.isEncrypted() && (!node.canReName()&&!node.canDownload()&&!node.canErase()))
				{
					node.addAction(2);
					node.addAction(262144);
					node.addAction(524288);
					node.addAction(256);
				}
				if (node.isContainer())
				{
					node.removeAction(2);
				}
				if(node.canErase()&&node.isTeamFolder()){
					node.removeAction(524288);
				}
			}
		}
	}

	public HumyoNodeImplV1(BaseSyncProvider session, String userId, JSONObject json) throws JSONException
	{
		mID = JsonUtils.optString(json, "id");
		mUri = JsonUtils.optString(json, "uri");

		// A uri that does not already start with the session's base URL is prefixed with userId.
		if (!mUri.startsWith(session.getBaseUrl()))
		{
			mUri = userId + mUri;
		}

		String tmp = JsonUtils.optString(json, "fullName");
		if (JsonUtils.optInt(json, "container") == 1)
		{
			mIsContainer = true;
			mFullName = tmp;
			mShortName = tmp;
		}
		else
		{
			mFullName = tmp;
			mShortName = FileUtils.getBaseName(tmp, false);
		}
		mType = JsonUtils.optString(json, "icon");

		// modified
		mModified = JsonUtils.optLong(json, "modified");
		// The server value is scaled from seconds to milliseconds, so 1500 becomes 1500000; zero
		// or negative values become 0.
		if (mModified > 0)
		{
			mModified *= 1000L;
		}
		else
		{
			mModified = 0;
		}

		// size
		tmp = JsonUtils.optString(json, "size");
		// A literal "null" leaves size at 0; any other text goes to Long.valueOf, which throws
		// NumberFormatException on non-numeric input and aborts construction.
		if (tmp != null && !tmp.equalsIgnoreCase("null"))
		{
			mSize = Long.valueOf(tmp);
		}

		// owner
		tmp = JsonUtils.optString(json, "owner");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				mOwner = tmp;
			}
		}

		// encrypted
		tmp = JsonUtils.optString(json, "encrypted");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				if (tmp.equalsIgnoreCase("yes"))
				{
					mIsEncrypted = true;
				}
			}
		}

		// virus scan
		tmp = JsonUtils.optString(json, "av_scan_status");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				// Any non-empty status other than "scanned" or "skip" marks the node as scanning,
				// which later strips all its actions.
				if (!tmp.equalsIgnoreCase("scanned")&&!tmp.equalsIgnoreCase("skip"))
				{
					mIsScanning = true;
				}
			}
		}
		
		// virus name
		tmp = JsonUtils.optString(json, "virus_name");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				mVirusName = tmp;
			}
		}

		// format
		tmp = JsonUtils.optString(json, "formatsURI");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				mFormatsUri = tmp;
			}
		}

		// thumb
		tmp = JsonUtils.optString(json, "thumb");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				mThumbUri = tmp;
				String server_url = CoreFacade.getInstance().getServerUrl();
				// replace removes every occurrence of the server URL, so an absolute thumb uri is
				// stored relative.
				mThumbUri = mThumbUri.replace(server_url, "");
			}
		}

		// sharing
		tmp = JsonUtils.optString(json, "sharingURI");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				mSharingUri = tmp;
			}
		}

		tmp = JsonUtils.optString(json, "sharingData");
		mSharingId = findPublicNodeId(tmp);

		// overlays
		JSONArray jsonArray = JsonUtils.optJSONArray(json, "overlays");
		// Overlays only ever set flags to true: "shared" marks the node shared, and "sbox" marks
		// it encrypted in addition to the "encrypted" field. This must happen before applyActions,
		// which reads isEncrypted.
		if (jsonArray != null && jsonArray.length() > 0)
		{
			int nicon = jsonArray.length();
			for (int i = 0; i < nicon; i++)
			{
				String icon = jsonArray.getString(i);
				if (icon.equalsIgnoreCase("shared"))
				{
					mIsShared = true;
				}
				if (icon.equalsIgnoreCase("sbox"))
				{
					mIsEncrypted = true;
				}
			}
		}

		// update category
		mType = FileUtils.getFileCategory(this);
		

		// now all the data is available
		applyActions(session, userId, json, this);

	}

	/**
	 * Password protection and expiry are never read from the JSON, so they stay false and 0 until
	 * these setters run.
	 */
	void setPasswordProtected(boolean protect)
	{
		mIsPasswordProtected = protect;
	}

	void setExpires(long time)
	{
		mExpires = time;
	}

	void setShared(boolean shared)
	{
		mIsShared = shared;
	}

	/**
	 * Example: with mUri "/a/b/old/" and newName "new name", the trailing slash is dropped and the
	 * last segment becomes the encoded "new%20name". The slash is then restored, giving
	 * "/a/b/new%20name/". Both names are re-derived from the new uri.
	 */
	void rename(String newName)
	{
		newName = Uri.encode(newName);
		if (mUri.endsWith("/"))
		{
			mUri = mUri.substring(0, mUri.length() - 1);
			mUri = mUri.substring(0, mUri.lastIndexOf("/") + 1) + newName;
			mUri += "/";
		}
		else
		{
			mUri = mUri.substring(0, mUri.lastIndexOf("/") + 1) + newName;
		}
		mFullName = FileUtils.getFileName(mUri, true);
		mShortName = FileUtils.getBaseName(mUri, true);
	}
}
