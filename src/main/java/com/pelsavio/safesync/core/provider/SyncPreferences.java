/*
 * Stores sync and strongbox settings for the whole process in the SharedPreferences file
 * SafeSyncCore. Each setter opens an editor, writes one key and commits with apply, so later
 * getters see the value at once while the disk write happens asynchronously. Serializable values
 * such as the login param are stored as Base64 text of their Java serialization. reset wipes
 * everything except the server and API versions.
 */
package com.pelsavio.safesync.core.provider;

import android.content.SharedPreferences;

import com.pelsavio.safesync.core.loginparam.AbstractLoginParam;
import com.pelsavio.safesync.core.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

final class SyncPreferences {

	private static volatile SyncPreferences		instance = null;
	
	private SharedPreferences					prefs = null;
	
	private SyncPreferences() {
		// Mode 0 is the private mode, so the file belongs to this app alone.
		prefs = CoreFacade.getInstance().getContext().getSharedPreferences("SafeSyncCore", 0);
	}
	
	static SyncPreferences getInstance() {
		if (instance == null) {
			synchronized (SyncPreferences.class) {
				if (instance == null) {
					instance = new SyncPreferences();
				}
			}
		}
		return instance;
	}
	
	final void putObject(String name, Serializable object) {
		SharedPreferences.Editor editor = prefs.edit();
		// A null object removes the key, so a later getObject returns null.
		if (object == null) {
			editor.remove(name);
		} else {
			try {
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
				objectStream.writeObject(object);
				editor.putString(name, Base64.encode(byteStream.toByteArray()));
				objectStream.close();
				byteStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		editor.apply();
	}
	
	final Serializable getObject(String name) {
		Serializable value = null;
		// A missing key, bad Base64 or failed deserialization all give null.
		String strValue = prefs.getString(name, null);
		if (strValue != null) {
	    	ByteArrayInputStream byteStream;
			try {
				byteStream = new ByteArrayInputStream(Base64.decode(strValue));
		    	ObjectInputStream objectStream = new ObjectInputStream(byteStream);
		    	value = (Serializable) objectStream.readObject();
		    	objectStream.close();
		    	byteStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	final void setServerVersion(float fValue) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("ServerVersion", fValue);
		editor.apply();
	}
	
	final float getServerVersion() {
		// 0 until a version has been stored.
		return prefs.getFloat("ServerVersion", 0);
	}
	
	final void setApiVersion(String strValue) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ApiVersion", strValue);
		editor.apply();
	}
	
	final String getApiVersion() {
		return prefs.getString("ApiVersion", null);
	}
	
	final void setLoginParam(AbstractLoginParam loginParam) {
		if (loginParam != null) {
			putObject("Loginparam", loginParam);
		} else {
			// Null clears the stored param, so getLoginParam returns null and openStrongbox then
			// fails.
			putObject("Loginparam", null);
		}
	}
	
	final AbstractLoginParam getLoginParam() {
		AbstractLoginParam loginParam = null;
		Serializable value = getObject("Loginparam");
		if (value != null) {
			loginParam = (AbstractLoginParam)value;
		}
		return loginParam;
	}

	final void setIgnoreSsl(boolean ignore) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("IgnoreSSL", ignore);
		editor.apply();
	}
	
	final boolean isIgnoreSsl() {
		// Defaults to false, so SSL checks stay on unless this was set.
		return prefs.getBoolean("IgnoreSSL", false);
	}

	final void setEmail(String strValue) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Email", strValue);
		editor.apply();
	}
	
	final String getEmail() {
		return prefs.getString("Email", null);
	}
	
	final void setSessionToken(String strValue) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SessionToken", strValue);
		editor.apply();
	}
	
	final String getSessionToken() {
		return prefs.getString("SessionToken", null);
	}

	final void setSboxLogin(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("SboxLogin", value);
		editor.apply();
	}
	
	final boolean isSboxLogin() {
		return prefs.getBoolean("SboxLogin", false);
	}
	
	final void setStrongboxStatus(String strValue) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SboxStatus", strValue);
		editor.apply();
	}
	
	final String getSboxStatus() {
		// Defaults to NonActivated, which keeps isLoggedIn and isBusy false until a status is
		// stored.
		return prefs.getString("SboxStatus", "NonActivated");
	}
	
	final void setStrongboxType(String strValue) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SboxType", strValue);
		editor.apply();
	}
	
	final String getSboxType() {
		// Defaults to Trial, so storing only an Expired status is enough to make isReady false.
		return prefs.getString("SboxType", "Trial");
	}

	final void setUseEncrypt(boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UseEncrypt", value);
		editor.apply();
	}
	
	final boolean isUseEncrypt() {
		return prefs.getBoolean("UseEncrypt", false);
	}
	
	final void reset() {
		// Both versions are read before the clear, because clear wipes them too; they are then
		// written back, each with its own apply, so only these two keys survive a reset.
		float serverVersion = getServerVersion();
		String apiVersion = getApiVersion();
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
		// keep the versions across a reset
		setServerVersion(serverVersion);
		setApiVersion(apiVersion);
	}
}
