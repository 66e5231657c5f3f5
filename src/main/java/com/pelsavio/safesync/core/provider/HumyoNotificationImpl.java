package com.pelsavio.safesync.core.provider;

import com.pelsavio.safesync.core.exception.CoreException;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification information implementation.
 */
final class HumyoNotificationImpl extends HumyoNotification implements Serializable {
	/** This id. */
	private String mID;
	/** Indicate the user who triggers the notification. */
	private String mUser;
	/** Notification type. */
	private NotificationType mType;
	/** Indicate when the notification is created. */
	private long mCreated;
	/** Notification mIsRead status. */
	private boolean mIsRead;
	/** The sender of triggered event. */
	private String mSender;
	/** Indicate the team folder of triggered event. */
	private String mTeamFolder;
	/** Indicate the folder of triggered event. */
	private String mFolderName;
	/** Indicate the file of triggered event. */
	private String mFileName;
	/** Old permission for share notification. */
	private String mOldPerm;
	/** New permission for share notification. */
	private String mNewPerm;
	/** The node URI. */
	private String mUri;
	/** The node thumb URI. */
	private String mThumbUri;

	/** Indicate the file is encrypted or not. */
	private boolean mIsEncrypted;

	/**
	 * Instantiates a new {@code Notification} object.
	 * 
	 * @param json
	 *            - the json string.
	 * @throws JSONException
	 *             - if any error occurred.
	 */
	public HumyoNotificationImpl(JSONObject json) throws JSONException {
		// Init variables.
		mID = null;
		mUser = null;
		mType = null;
		mCreated = 0;
		mIsRead = false;

		mSender = null;
		mTeamFolder = null;
		mFolderName = null;
		mFileName = null;

		mOldPerm = null;
		mNewPerm = null;

		mUri = null;
		mThumbUri = null;

		mIsEncrypted = false;

		// Fields left null here stay null when the JSON lacks the key. The object is never partly
		// built: any exception below abandons it.
		mID = JsonUtils.optString(json, "id");
		mUser = JsonUtils.optString(json, "user");

		String typeStr = JsonUtils.optString(json, "type");
		mType = NotificationType.convert(typeStr);
		// A type that NotificationType cannot convert rejects the whole notification instead of
		// keeping it as UNKNOWN.
		if (mType.equals(NotificationType.UNKNOWN)) {
			throw new CoreException(String.format("Unknown notification type json(%s)", json.toString()));
		}

		// The server sends seconds and the getter returns milliseconds, e.g. 1500 becomes 1500000.
		// Zero or negative values become 0, meaning no creation time.
		mCreated = JsonUtils.optLong(json, "created");
		if (mCreated > 0) {
			mCreated *= 1000L;
		} else {
			mCreated = 0;
		}

		// Only "read" or "unread", in any case, changes the flag. A missing or other status leaves
		// the notification unread.
		String status = JsonUtils.optString(json, "status");
		if (status != null) {
			if (status.equalsIgnoreCase("read")) {
				mIsRead = true;
			} else if (status.equalsIgnoreCase("unread")) {
				mIsRead = false;
			}
		}

		// Without a "detail" object, every detail field stays null and the notification is never
		// marked encrypted.
		JSONObject details = JsonUtils.optJSONObject(json, "detail");
		if (details != null) {
			mSender = JsonUtils.optString(details, "sender");
			mTeamFolder = JsonUtils.optString(details, "teamfolder");
			mFolderName = JsonUtils.optString(details, "folder_name");
			mFileName = JsonUtils.optString(details, "file_name");

			mOldPerm = JsonUtils.optString(details, "original_perm");
			mNewPerm = JsonUtils.optString(details, "perm");

			mUri = JsonUtils.optString(details, "uri");
			// Removes the server host URL so the URI is relative to the server. replace drops
			// every occurrence, not only a leading one.
			if (mUri != null) {
				String root = CoreFacade.getInstance().getServerUrl();
				mUri = mUri.replace(root, "");
			}

			mThumbUri = JsonUtils.optString(details, "thumb");
			if (mThumbUri != null) {
				String root = CoreFacade.getInstance().getServerUrl();
				mThumbUri = mThumbUri.replace(root, "");
			}
			// Only these two types can be flagged encrypted, and only when FileUtils recognizes
			// the file name as an sbox file.
			if ((mType.equals(NotificationType.DETECT_QUARANTINE) || mType.equals(NotificationType.SINGLE_FILE))
					&& mFileName != null && FileUtils.isSboxFile(mFileName)) {
				mIsEncrypted = true;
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
	 * Get user.
	 */
	@Override
	public String getUser() {
		return mUser;
	}

	/*
	 * Get type.
	 */
	@Override
	public NotificationType getType() {
		return mType;
	}

	/*
	 * Get mCreated.
	 */
	@Override
	public long getCreated() {
		return mCreated;
	}

	/*
	 * Is read.
	 */
	@Override
	public boolean isRead() {
		return mIsRead;
	}

	/*
	 * Get mSender.
	 */
	@Override
	public String getSender() {
		return mSender;
	}

	/*
	 * Get mTeamFolder.
	 */
	@Override
	public String getTeamFolder() {
		return mTeamFolder;
	}

	/*
	 * Get mFolderName.
	 */
	@Override
	public String getFolderName() {
		return mFolderName;
	}

	/*
	 * Get mFileName.
	 */
	@Override
	public String getFileName() {
		return mFileName;
	}

	/*
	 * Get mOldPerm.
	 */
	@Override
	public String getOldPerm() {
		return mOldPerm;
	}

	/*
	 * Get mNewPerm.
	 */
	@Override
	public String getNewPerm() {
		return mNewPerm;
	}

	/*
	 * Get URI.
	 */
	@Override
	public String getUri() {
		return mUri;
	}

	/*
	 * Get Thumb URI.
	 */
	@Override
	public String getThumbUri() {
		return mThumbUri;
	}

	/*
	 * Is encrypted.
	 */
	@Override
	public boolean isEncrypted() {
		return mIsEncrypted;
	}

}
