package com.pelsavio.safesync.core.provider;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page represent a folder that contains bookmarks, lists folder and files. It contains the properties of the sub-folder.
 */
final class HumyoPageImplV2 extends HumyoPage implements Serializable {

	/** Page ID. */
	private String mID;
	/** URI of this page. */
	private String mUri;
	/** Folder name of this page. */
	private String mName;
	/** Folder type of this page. */
	private String mType;
	/** Page for parent folder. */
	private String mParent;
	/** Search ID. */
	private String mSearchID;
	/** Total of pages. */
	private int mTotalPages;
	/** Current page number. */
	private int mCurrentPage;
	/** Is encrypted folder. */
	private boolean mIsEncrypted;
	/** Action flags. */
	private int mActions;
	/** Node list. */
	private ArrayList mNodes;

	/**
	 * Instantiates a new {@code Page} object.
	 * 
	 * @param session
	 *            - the session.
	 * @param json
	 *            - the json string.
	 * @throws JSONException
	 *             - if any error occurred.
	 */
	public HumyoPageImplV2(BaseSyncProvider session, JSONObject json) throws JSONException {
		// Init variables.
		mID = null;
		mUri = null;
		mName = null;
		mType = null;
		mParent = null;
		mSearchID = null;
		mTotalPages = 0;
		mCurrentPage = 1;
		mIsEncrypted = false;
		mActions = 0;
		mNodes = null;

		// Page element.
		mID = JsonUtils.optString(json, "id");
		mUri = JsonUtils.optString(json, "uri");
		// Unlike V1, the page URI loses the server host URL. The stripped URI is the parent passed
		// to HumyoNode.parse.
		if (mUri != null) {
			String root = CoreFacade.getInstance().getServerUrl();
			mUri = mUri.replace(root, "");
		}
		mName = JsonUtils.optString(json, "name");
		mType = JsonUtils.optString(json, "icon");
		mParent = JsonUtils.optString(json, "parent");

		mSearchID = JsonUtils.optString(json, "searchId");

		mTotalPages = JsonUtils.optInt(json, "pages");
		mCurrentPage = JsonUtils.optInt(json, "page");

		// Encrypted flag.
		String encrypted = JsonUtils.optString(json, "encrypted");
		// Only the exact string "yes" marks the folder encrypted. Empty, missing and the literal
		// "null" leave it unencrypted.
		if (encrypted != null && encrypted.length() != 0 && !encrypted.equals("null")) {
			if (encrypted.equals("yes")) {
				mIsEncrypted = true;
			}
		}

		// Parse actions.
		parseActions(json, this);

		// Node list.
		mNodes = new ArrayList();
		// mNodes is always a list after construction, empty when "node" is missing or every entry
		// is filtered.
		JSONArray node = JsonUtils.optJSONArray(json, "node");
		if (node != null) {
			for (int i = 0; i < node.length(); i++) {
				// A non-object entry throws JSONException and aborts the whole page. Node parse
				// errors inside createNode drop only that node.
				JSONObject obj = node.getJSONObject(i);
				HumyoNode aNode = createNode(session, obj);
				if (aNode != null) {
					mNodes.add(aNode);
				}
			}
		}
	}

	/*
	 * Get ID.
	 */
	@Override
	public String getID() {
		return mID;
	}

	/*
	 * Get URI.
	 */
	@Override
	public String getUri() {
		return mUri;
	}

	/*
	 * Get name.
	 */
	@Override
	public String getName() {
		return mName;
	}

	/*
	 * Get type.
	 */
	@Override
	public String getType() {
		return mType;
	}

	/*
	 * Is encrypted.
	 */
	@Override
	public boolean isEncrypted() {
		return mIsEncrypted;
	}

	/*
	 * Get parent URI.
	 */
	@Override
	public String getParent() {
		return mParent;
	}

	/*
	 * Get search ID.
	 */
	@Override
	public String getSearchId() {
		return mSearchID;
	}

	/*
	 * Get total pages number.
	 */
	@Override
	public int getTotalPages() {
		return mTotalPages;
	}

	/*
	 * Get current pages number.
	 */
	@Override
	public int getCurrentPage() {
		return mCurrentPage;
	}

	/*
	 * Get node list.
	 */
	@Override
	public ArrayList getNodes() {
		return mNodes;
	}

	/*
	 * Can new folder.
	 */
	@Override
	public boolean canNewFolder() {
		// The bit values must match those set by parseActions: 0x10000 for newFolder and 0x100000
		// for newFile.
		return ((mActions & 0x10000) == 0x10000);
	}

	/*
	 * Can new file.
	 */
	@Override
	public boolean canNewFile() {
		return ((mActions & 0x100000) == 0x100000);
	}

	/*
	 * Is password protected.
	 */
	@Override
	public boolean isPasswordProtected() {
		// This page format never carries password protection, so the answer is always false.
		return false;
	}

	/*
	 * Get expires time.
	 */
	@Override
	public long getExpires() {
		// This page format carries no expiry, so the answer is always 0.
		return 0;
	}

	/**
	 * Add action to action flags.
	 * 
	 * @param flag
	 *            - the action to add to this page.
	 */
	private void addAction(int flag) {
		mActions |= flag;
	}

	/**
	 * Create a node by JSON.
	 * 
	 * @param session
	 *            - the session.
	 * @param json
	 *            - the json string.
	 * @return Node object.
	 */
	private HumyoNode createNode(BaseSyncProvider session, JSONObject json) {
		long modified = 0;
		String icon = null;
		HumyoNode node = null;
		try {
			// Nodes for which FileUtils.isOneDay reports true on the "modified" value are left out
			// of the page.
			modified = JsonUtils.optLong(json, "modified");
			if (FileUtils.isOneDay(modified)) {
				// Skip nodes by their modified time.
				return null;
			}

			// Filter out recycle bins and shared-with nodes.
			icon = JsonUtils.optString(json, "icon");
			// Unlike V1, a node without an icon is kept. Only recycle bins and shared-with nodes
			// are dropped.
			if (icon != null && (icon.equals("recyclebins") || icon.equals("sharedwith"))) {
				return null;
			}

			node = HumyoNode.parse(session, mUri, json);
		} catch (JSONException e) {
			// A node that fails to parse is logged and returns null, so the rest of the page still
			// loads.
			e.printStackTrace();
			SyncLog.error("HumyoPageImplV2", String.format("generateNode json(%s) fail!", json.toString()));
		}
		return node;
	}

	/**
	 * Parse actions.
	 * 
	 * @param json
	 *            - the actions json string.
	 * @param page
	 *            - the page currently parse.
	 * @throws JSONException
	 */
	private static void parseActions(JSONObject json, HumyoPageImplV2 page) throws JSONException {
		// Parse actions.
		JSONArray actions = JsonUtils.optJSONArray(json, "actions");
		// With no actions, mActions stays 0 and both canNewFolder and canNewFile return false.
		if (actions == null || actions.length() == 0) {
			return;
		}
		for (int i = 0; i < actions.length(); i++) {
			// Non-object entries, entries without an id, and unknown ids are all ignored.
			JSONObject action = JsonUtils.optJSONObject(actions, i);
			if (action == null) {
				continue;
			}
			String name = JsonUtils.optString(action, "id");
			if (name == null) {
				continue;
			}
			if (name.equals("newFolder")) {
				page.addAction(0x10000);
			}
			if (name.equals("newFile")) {
				page.addAction(0x100000);
			}
		}
	}

}
