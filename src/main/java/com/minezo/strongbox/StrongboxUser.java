/*
 * Holds one KMS account: a lower-cased username and server URL, a passphrase, an access token, and
 * the login time, offline timeout and session key id that a successful login fills in. login and
 * loginSsfe post the passphrase as JSON through KmsClient, turn failure codes into exceptions and
 * return the server's current key id. The crypto key is either passed in or built lazily on first
 * request. Equality and hashing use only the username.
 */
package com.minezo.strongbox;

import android.util.Log;

import com.minezo.strongbox.exception.StrongboxException;
import com.minezo.strongbox.exception.StrongboxHttpException;
import com.minezo.strongbox.path.ByteCodec;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StrongboxUser represents an user of Strongbox. It has an username, a passphrase, a KMS server URL and login functions. The username is stored in
 * lower case and compared case-sensitively after that.
 */
public class StrongboxUser {

	private String username;
	private String passphrase;
	private String serverUrl;
	private String token;
	private Date loginTime;
	private String offlineTimeout;
	private String sessionKeyId;

	private CryptoKey cryptoKey = null;

	public static int KEY_BITS = 256;

	/**
	 * Requires all four arguments and a valid account and URL. It appends a trailing slash so
	 * endpoint names can be concatenated, and lower-cases the username and URL. The crypto key
	 * stays null until getCryptoKey builds it.
	 */
	protected StrongboxUser(String username, String passphrase, String accessToken, String url) throws StrongboxException {
		if (username == null || passphrase == null || accessToken == null || url == null) {
			throw new StrongboxException("Null value not allowed for constructor.");
		} else if (!ByteCodec.isValidAccount(username)) {
			throw new StrongboxException("Invalid user account " + username);
		}

		else if (!ByteCodec.isValidUrl(url)) {
			throw new StrongboxException("Invalid KMS URL " + url);
		}

		if (!url.endsWith("/")) {
			url = url + "/";
		}
		this.username = username.toLowerCase();
		this.serverUrl = url.toLowerCase();

		this.passphrase = passphrase;
		this.token = accessToken;
	}

	protected StrongboxUser(String username, String passphrase, CryptoKey cryptoKey) throws StrongboxException {
		this(username, passphrase, cryptoKey, "");
	}

	/**
	 * Unlike the token constructor, the passphrase may be null, as for the local safe account, and
	 * the URL is neither validated nor given a trailing slash. A key with a blank id or public key
	 * is rejected.
	 */
	protected StrongboxUser(String username, String passphrase, CryptoKey cryptoKey, String url) throws StrongboxException {

		if (!ByteCodec.isValidAccount(username)) {
			throw new StrongboxException("Invalid user account " + username);
		}
		if (cryptoKey == null || cryptoKey.getKeyId() == null || cryptoKey.getKeyId().trim().equals("") || cryptoKey.getPubKey() == null || cryptoKey.getPubKey().trim().equals("")) {
			throw new StrongboxException("Please set crypto key for user \"" + username + "\". Key id and public key cannot be null or empty");
		}
		this.username = username.toLowerCase();
		this.passphrase = passphrase;
		this.cryptoKey = cryptoKey;

		this.serverUrl = url.toLowerCase();
	}

	protected void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	protected String getServerUrl() {
		return serverUrl;
	}

	protected String getUsername() {
		return username;
	}

	protected String getPassphrase() {
		return passphrase;
	}

	protected String getToken() {
		return token;
	}

	/**
	 * Built once from the username, passphrase and server URL and then cached, so later
	 * setServerUrl calls do not change an existing key.
	 */
	protected CryptoKey getCryptoKey() {
		if (cryptoKey == null) {
			cryptoKey = new CryptoKey(username, passphrase, serverUrl);
		}
		return cryptoKey;
	}

	protected void setToken(String token) {
		this.token = token;
	}

	protected void setLoginTime(long loginTime) {
		this.loginTime = new Date(loginTime);
	}

	protected void setOfflineTimeout(String timeout) {
		this.offlineTimeout = timeout;
	}

	protected void setSessionKeyId(String id) {
		this.sessionKeyId = id;
	}

	protected Date getLoginTime() {
		return loginTime;
	}

	protected String getOfflineTimeout() {
		return offlineTimeout;
	}

	protected String getSessionKeyId() {
		return sessionKeyId;
	}

	/**
	 * KmsClient reports an unreachable host as a string prefix, which becomes
	 * StrongboxHttpException. LOGIN_FAIL or ACTION_FAIL raise StrongboxException carrying
	 * reason_id. Any other code stamps the local login time, stores the offline timeout and
	 * session key id, and returns user_cur_key_id, which is null if absent. Malformed JSON is
	 * wrapped in StrongboxException.
	 */
	protected String login() throws StrongboxException, StrongboxHttpException {
		String loginUrl = serverUrl + "login?account=" + username;
		Log.d("login()", "this.username = " + username);

		String keyId = "";
		try {
			JSONObject jo = new JSONObject();
			jo.put("passphrase", getPassphrase());

			KmsClient kmsClient = new KmsClient();

			String json = kmsClient.send("login", jo, loginUrl);
			if (json.startsWith("HostUnreachableException")) {
				throw new StrongboxHttpException(json);
			} else {
				JSONObject results = new JSONObject(json);
				String returnCode = getJsonString(results, "return_code");

				if (returnCode.equals("LOGIN_FAIL") || returnCode.equals("ACTION_FAIL")) {
					String reasonId = getJsonString(results, "reason_id");
					throw new StrongboxException(reasonId);
				} else {
					loginTime = new Date();
					keyId = getJsonString(results, "user_cur_key_id");
					offlineTimeout = getJsonString(results, "offline_mode_timeout_timestamp");
					sessionKeyId = getJsonString(results, "session_key_id");
					getJsonString(results, "timestamp_rsa_padding");
				}
			}
		} catch (JSONException e) {
			Log.d("login()", "e = " + e);
			throw new StrongboxException(e);
		}

		return keyId;
	}

	/**
	 * Same flow as login, but against login_ssfe and with the access token sent beside the
	 * passphrase. This is the variant that StrongboxManager and LoginTask call.
	 */
	protected String loginSsfe() throws StrongboxException, StrongboxHttpException {
		String keyId = "";
		String loginUrl = serverUrl + "login_ssfe?account=" + username;
		String token = this.token;
		try {
			JSONObject jo = new JSONObject();
			jo.put("passphrase", getPassphrase());
			jo.put("token", token);

			KmsClient client = new KmsClient();
			String json = client.send("login_ssfe", jo, loginUrl);

			if (json.startsWith("HostUnreachableException")) {
				throw new StrongboxHttpException(json);
			} else {
				JSONObject results = new JSONObject(json);
				String returnCode = getJsonString(results, "return_code");
				if (returnCode.equals("LOGIN_FAIL") || returnCode.equals("ACTION_FAIL")) {
					String reasonId = getJsonString(results, "reason_id");
					throw new StrongboxException(reasonId);
				} else {

					loginTime = new Date();
					keyId = getJsonString(results, "user_cur_key_id");
					offlineTimeout = getJsonString(results, "offline_mode_timeout_timestamp");
					sessionKeyId = getJsonString(results, "session_key_id");
					getJsonString(results, "timestamp_rsa_padding");
				}
			}
		} catch (JSONException e) {
			throw new StrongboxException(e);
		}

		return keyId;
	}

	/**
	 * Yields null instead of failing when the key is missing or any exception occurs, so any field
	 * read through it may be null.
	 */
	private String getJsonString(JSONObject jo, String id) {
		String str = null;
		try {
			str = jo.get(id).toString();
		} catch (Exception e) {

		}
		return str;
	}

	// Throws the checked Exception without declaring it.
	protected static byte[] hexToBytes(final char[] hexChars) {
		try {
			if ((hexChars.length & 1) != 0) {
				throw new Exception("Odd number of characters.");
			}

			byte[] bytes = new byte[hexChars.length >> 1];

			int i = 0;
			int bytei = 0;
			while (i < hexChars.length) {
				// The first character of each pair is the high nibble. For example, "0aF3" gives
				// 0x00|0x0A = 0x0A, and 0xF0|0x03 = 243, which is stored as (byte) -13.
				int ihigh = hexDigit(hexChars[i], i) << 4;
				i++;
				int value = ihigh | hexDigit(hexChars[i], i);
				i++;
				bytes[bytei] = (byte) (value & 0xFF);
				bytei++;
			}

			return bytes;
		} catch (Throwable t) {
			// Both the local Exception and any runtime error leave here unchanged, because
			// sneakyThrow rethrows the original Throwable.
			throw StrongboxUser.<RuntimeException>sneakyThrow(t);
		}
	}

	// Throws the checked Exception without declaring it.
	protected static int hexDigit(final char c, final int i) {
		try {
			// Character.digit returns -1 for anything that is not a radix-16 digit, and it accepts
			// both letter cases. The index i is used only in the message.
			final int value = Character.digit(c, 16);
			if (value == -1) {
				throw new Exception("Illegal hexadecimal character " + c + " at index " + i);
			}
			return value;
		} catch (Throwable t) {
			throw StrongboxUser.<RuntimeException>sneakyThrow(t);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		StrongboxUser that = (StrongboxUser) o;

		// Only the username takes part. Because the constructors lower-case it, "Bob" and "bob"
		// give equal users, which matches hashCode.
		if (username != null ? !username.equals(that.username) : that.username != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return username != null ? username.hashCode() : 0;
	}

	@Override
	public String toString() {
		return "StrongboxUser{" + "username='" + username + '\'' + '}';
	}

	/**
	 * T is inferred as RuntimeException at the call sites, so the compiler accepts throwing a
	 * checked Throwable without a throws clause. The method never returns, and its return type
	 * only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
