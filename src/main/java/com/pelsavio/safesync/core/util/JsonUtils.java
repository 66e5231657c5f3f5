/*
 * Wraps org.json getters so that a missing key or a JSON null yields a default: false, null, or -1
 * for numbers. A present value of the wrong type still throws JSONException.
 */
package com.pelsavio.safesync.core.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	public static boolean optBoolean(JSONObject jo, String key) throws JSONException {
		return (!jo.isNull(key) && jo.getBoolean(key));
	}

	public static String optString(JSONObject jo, String key) throws JSONException {
		return (!jo.isNull(key)) ? jo.getString(key) : null;
	}

	public static int optInt(JSONObject jo, String key) throws JSONException {
		// A stored -1 cannot be told apart from an absent key.
		return (!jo.isNull(key)) ? jo.getInt(key) : -1;
	}

	public static long optLong(JSONObject jo, String key) throws JSONException {
		return (!jo.isNull(key)) ? jo.getLong(key) : -1;
	}

	public static JSONArray optJSONArray(JSONObject jo, String key) throws JSONException {
		return (!jo.isNull(key)) ? jo.getJSONArray(key) : null;
	}

	public static JSONObject optJSONObject(JSONObject jo, String key) throws JSONException {
		return (!jo.isNull(key)) ? jo.getJSONObject(key) : null;
	}
	
	public static JSONObject optJSONObject(JSONArray ja, int index) throws JSONException {
		return (!ja.isNull(index)) ? ja.getJSONObject(index) : null;
	}	
	
}
