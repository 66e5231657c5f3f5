/*
 * Builds one read-only file or folder entry from a server JSON object for the HumyoNode interface,
 * reading a slightly different field set from its sibling implementation. The uri and thumb are
 * stored with the server URL removed, and sharing state comes from an integer flag. A bookmark
 * flag and a single stream uri, taken from a video or audio source, are added; formats and sharing
 * getters always return null. The constructor fills every field and sets the FileUtils category
 * before applyActions derives the action bit set, because those rules read container, scan,
 * encryption and type state.
 */
package com.pelsavio.safesync.core.provider;

import android.net.Uri;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HumyoNodeImplV2 extends HumyoNode implements Serializable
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
	private boolean mIsShared = false;
	private boolean mIsEncrypted = false;
	private boolean mIsScanning = false;
	private boolean mIsBookmarked = false;
	private String mVirusName = null;

	/**
	 * Holds at most one stream; when both video and audio sources are present, the audio one,
	 * parsed second, wins.
	 */
	private String mStreamUri = null;

	private String mThumbUri = null;
	/**
	 * Stays 0, making every can* false, when the JSON has no non-empty "actions" array.
	 */
	private int mActions = 0;

	private boolean mIsPasswordProtected = false;
	private long mExpires = 0;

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
	public long getSize()
	{
		return mSize;
	}

	@Override
	public String getOwner()
	{
		return mOwner;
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
	public boolean isNormalFolder() {
		return mType.endsWith("folder");
	}

	@Override
	public boolean isTeamFolder() {
		return mType.endsWith("teamspaces") || mType.endsWith("teamspace owner") || mType.endsWith("teamspace editor") || mType.endsWith("teamspace viewer") || mType.endsWith("teamspace no_access") || mType.endsWith("pairfolder");
	}

	@Override
	public String getFormatsUri() {
		return null;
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
	public String getSharingUri() {
		return null;
	}

	@Override
	public String getSharingId() {
		return null;
	}

	@Override
	public boolean isBookmarked()
	{
		return mIsBookmarked;
	}

	@Override
	public String getStreamUri()
	{
		return mStreamUri;
	}

	private void addAction(int action)
	{
		mActions |= action;
	}

	private void removeAction(int action)
	{
		// Clears only when all bits of action are set, because XOR on an absent bit would set it
		// instead.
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
	 * Order matters. Scanning files return with no actions, and virus files return with erase
	 * only. Encrypted files lacking rename, download and erase are granted download, rename, erase
	 * and link. Containers then lose download, and team folders lose erase. Example: a plain file
	 * with download and link yields 2 | 256 = 258 and is left unchanged.
	 */
	private static void applyActions(BaseSyncProvider session, String userId, JSONObject json, HumyoNodeImplV2 node) throws JSONException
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

	public HumyoNodeImplV2(BaseSyncProvider session, String userId, JSONObject json) throws JSONException
	{
		mID = JsonUtils.optString(json, "id");
		mUri = JsonUtils.optString(json, "uri");
		// Every occurrence of the configured server URL is removed, so the stored uri is relative
		// to it; unlike the other implementation, no userId prefix is added.
		if (mUri != null)
		{
			String server_url = CoreFacade.getInstance().getServerUrl();
			mUri = mUri.replace(server_url, "");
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
		// Seconds become milliseconds, so 1500 becomes 1500000; non-positive values become 0.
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

		// isShared
		int value = JsonUtils.optInt(json, "isShared");
		// Only the integer 1 marks the node shared; the setShared setter can change it later.
		if (value == 1)
		{
			mIsShared = true;
		}

		// virus scan
		tmp = JsonUtils.optString(json, "av_scan_status");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				// Any non-empty status other than "scanned" or "skip" marks the node as scanning,
				// and applyActions then clears all its actions.
				if (!tmp.equalsIgnoreCase("scanned")&&!tmp.equalsIgnoreCase("skip"))
				{
					mIsScanning = true;
				}
			}
		}
		
		// bookmark
		mIsBookmarked = JsonUtils.optBoolean(json, "bookmarked");
		
		// virus name
		tmp = JsonUtils.optString(json, "virus_name");
		if (tmp != null && tmp.length() != 0)
		{
			if (!tmp.equalsIgnoreCase("null"))
			{
				mVirusName = tmp;
			}
		}

		// video stream
		JSONArray video_stream = JsonUtils.optJSONArray(json, "video_stream");
		// Only the first element's "source" is used, and the rest of the array is ignored.
		if (video_stream != null && video_stream.length() > 0) {
			JSONObject stream_json = JsonUtils.optJSONObject(video_stream, 0);
			if (stream_json != null) {
				tmp = JsonUtils.optString(stream_json, "source");
				if (tmp != null && tmp.length() > 0) {
					int index = tmp.indexOf("?");
		    		// The query is rebuilt from just two parameters. For
		    		// "/s/v?bandwidth=800&x=1&_auth_noredirect=t", the base "/s/v" is kept and
		    		// "?bandwidth=800" appended. Because the result then contains "?",
		    		// "&_auth_noredirect=t" follows, giving
		    		// "/s/v?bandwidth=800&_auth_noredirect=t". A source whose "?" is at index 0,
		    		// or absent, is stored unchanged.
		    		if (index > 0) {
						mStreamUri = tmp.substring(0, index);
						Uri uri = Uri.parse(tmp);
						
						String bandwidth = uri.getQueryParameter("bandwidth");
						if (bandwidth != null) {
							String encodedFragment = "?bandwidth="+bandwidth;
		    				mStreamUri += encodedFragment;
						}
						
						String auth = uri.getQueryParameter("_auth_noredirect");
						if (auth != null) {
							if(mStreamUri.contains("?")){
								mStreamUri += "&_auth_noredirect="+auth;
							}else{
								mStreamUri += "?_auth_noredirect="+auth;
							}
						}
		    		} else {
						mStreamUri = tmp;
					}
				}
			}
		}
		
		// audio stream
		JSONArray audio_stream = JsonUtils.optJSONArray(json, "audio_stream");
		if (audio_stream != null && audio_stream.length() > 0) {
			JSONObject stream_json = JsonUtils.optJSONObject(audio_stream, 0);
			if (stream_json != null) {
				tmp = JsonUtils.optString(stream_json, "source");
				if (tmp != null && tmp.length() > 0) {
					int index = tmp.indexOf("?");
					// Audio sources lose their whole query string, with no parameters copied back.
					if (index > 0) {
						mStreamUri = tmp.substring(0, index);
					} else {
						mStreamUri = tmp;
					}
				}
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
				// replace drops every occurrence of the server URL, so an absolute thumb uri is
				// stored relative.
				mThumbUri = mThumbUri.replace(server_url, "");
			}
		}

		// update category
		mType = FileUtils.getFileCategory(this);

		// now all the data is available
		applyActions(session, userId, json, this);

	}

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
	 * Example: mUri "/a/b/old/" renamed to "new name" becomes "/a/b/new%20name/"; the trailing
	 * slash is dropped before the last segment is replaced and then restored. Full and short names
	 * are re-derived from the new uri.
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
