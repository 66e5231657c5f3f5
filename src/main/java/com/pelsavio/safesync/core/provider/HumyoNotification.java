/*
 * Turns a JSON payload into a list of notification objects and defines the read-only view each one
 * offers. parse walks the "notifications" array and builds a HumyoNotificationImpl for each object
 * entry. NotificationType.convert maps a type string onto the enum.
 */
package com.pelsavio.safesync.core.provider;

import com.pelsavio.safesync.core.exception.CoreException;
import com.pelsavio.safesync.core.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HumyoNotification
{
	public enum NotificationType
	{
		UNKNOWN,
		ROLE_CHANGED,
		JOIN_TEAMFOLDER,
		DETECT_QUARANTINE,
		LEAVE_TEAMFOLDER,
		STORAGE_FULL,
		SINGLE_FOLDER,
		SINGLE_FILE,
		MULTIPLE_FILES;

		/**
		 * Matches the string against each constant's name, ignoring case, so "role_changed" gives
		 * ROLE_CHANGED. Null or unmatched text gives UNKNOWN.
		 */
		static NotificationType convert(String type)
		{
			if (type != null)
			{
				if (type.equalsIgnoreCase(ROLE_CHANGED.name()))
				{
					return ROLE_CHANGED;
				}
				if (type.equalsIgnoreCase(JOIN_TEAMFOLDER.name()))
				{
					return JOIN_TEAMFOLDER;
				}
				if (type.equalsIgnoreCase(DETECT_QUARANTINE.name()))
				{
					return DETECT_QUARANTINE;
				}
				if (type.equalsIgnoreCase(LEAVE_TEAMFOLDER.name()))
				{
					return LEAVE_TEAMFOLDER;
				}
				if (type.equalsIgnoreCase(STORAGE_FULL.name()))
				{
					return STORAGE_FULL;
				}
				if (type.equalsIgnoreCase(SINGLE_FOLDER.name()))
				{
					return SINGLE_FOLDER;
				}
				if (type.equalsIgnoreCase(SINGLE_FILE.name()))
				{
					return SINGLE_FILE;
				}
				if (type.equalsIgnoreCase(MULTIPLE_FILES.name()))
				{
					return MULTIPLE_FILES;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * Returns a list that is never null. Unparseable JSON or a missing or empty "notifications"
	 * array gives an empty list. Non-object entries are skipped, as are entries whose construction
	 * throws JSONException or CoreException, so one bad entry does not drop the others.
	 */
	static ArrayList parse(String json)
	{
		ArrayList notis = new ArrayList();
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(json);
			JSONArray jsonArray = JsonUtils.optJSONArray(jsonObject, "notifications");
			if (jsonArray == null || jsonArray.length() == 0)
			{
				return notis;
			}
			int nnoti = jsonArray.length();
			for (int i = 0; i < nnoti; i++)
			{
				JSONObject notiJson = JsonUtils.optJSONObject(jsonArray, i);
				if (notiJson != null)
				{
					HumyoNotification noti = null;
					try
					{
						noti = new HumyoNotificationImpl(notiJson);
						notis.add(noti);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					catch (CoreException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return notis;
	}

	public abstract String getID();

	public abstract NotificationType getType();

	public abstract String getTeamFolder();

	public abstract String getUri();

	public abstract String getFileName();

	public abstract String getSender();

	public abstract boolean isRead();

	public abstract long getCreated();

	public abstract String getThumbUri();

	public abstract boolean isEncrypted();

	public abstract String getFolderName();

	public abstract String getOldPerm();

	public abstract String getNewPerm();

	public abstract String getUser();

}
