package com.minezo.strongbox;

import com.minezo.strongbox.exception.StrongboxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CryptoKey is an RSA key of a Strongbox account: its key id, public key PEM, private key PEM (encrypted
 * with the account's passphrase; null for keys of other accounts) and status. The constructors that take
 * a key server URL fetch the key through KmsClient; see KmsClient for the calls and the PEM forms.
 */
public class CryptoKey {

	/**
	 * Status of a key on the key server. The name is what the key server sends and what sbox_key_status
	 * stores; the ordinal is the sbox_key_status row _id minus one.
	 */
	public enum KeyStatus {
		Assigned, Expired, Revoked;

		/**
		 * @param value The ordinal.
		 * @return The status with that ordinal, or null if there is none.
		 */
		public static KeyStatus convertFromInt(int value) {
			KeyStatus[] statuses = values();
			if (value < 0 || value >= statuses.length) {
				return null;
			}
			return statuses[value];
		}
	}

	private String keyId;
	private String pubKey;
	private String privateKey;
	private String owner;
	private KeyStatus status;

	/**
	 * Fetch the current key pair of the account. Failures are thrown as StrongboxException without being
	 * declared.
	 */
	protected CryptoKey(String username, String passphrase, String url) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("passphrase", passphrase);
			set(fetch("user_key", url + "user_key?account=" + encode(username), jo), username);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Fetch a key pair of the account by its key id.
	 */
	protected CryptoKey(String username, String passphrase, String keyId, String url) throws StrongboxException {
		JSONObject jo = new JSONObject();
		try {
			jo.put("passphrase", passphrase);
			jo.put("key_id", keyId);
		} catch (JSONException e) {
			throw new StrongboxException(e);
		}
		set(fetch("user_key", url + "user_key?account=" + encode(username), jo), username);
	}

	/**
	 * Fetch the public key with this key id, or the current public key of this account.
	 */
	protected CryptoKey(String idOrAccount, String url) throws StrongboxException {
		JSONObject results = fetch("public_key", url + "public_key?id=" + encode(idOrAccount), new JSONObject());
		set(results, results.optString("account", null));
	}

	/**
	 * Build a key from stored values.
	 *
	 * @param url The key server the key came from, null for a key read from the database. It is not kept.
	 */
	protected CryptoKey(String keyId, String pubKey, String privateKey, String owner, KeyStatus status, String url) throws StrongboxException {
		if (keyId == null || keyId.trim().equals("")) {
			throw new StrongboxException("Key id cannot be null or empty.");
		}
		this.keyId = keyId;
		this.pubKey = pubKey;
		this.privateKey = privateKey;
		this.owner = owner;
		this.status = status;
	}

	private void set(JSONObject results, String owner) throws StrongboxException {
		keyId = results.optString("key_id", null);
		pubKey = results.optString("pub_key", null);
		privateKey = results.optString("priv_key", null);
		this.owner = owner;
		try {
			status = KeyStatus.valueOf(results.optString("status"));
		} catch (IllegalArgumentException e) {
			throw new StrongboxException("Unknown key status \"" + results.optString("status") + "\".");
		}
		if (keyId == null || keyId.trim().equals("") || pubKey == null || pubKey.trim().equals("")) {
			throw new StrongboxException("Key server sent no key id or public key.");
		}
	}

	/**
	 * Send one call to the key server and return its answer when it succeeded.
	 */
	static JSONObject fetch(String action, String url, JSONObject body) throws StrongboxException {
		String json = new KmsClient().send(action, body, url);
		if (json.startsWith("HostUnreachableException")) {
			throw new StrongboxException(json);
		}
		try {
			JSONObject results = new JSONObject(json);
			String returnCode = results.optString("return_code");
			if (returnCode.equals("LOGIN_FAIL") || returnCode.equals("ACTION_FAIL")) {
				throw new StrongboxException(results.optString("reason_id"));
			}
			return results;
		} catch (JSONException e) {
			throw new StrongboxException(e);
		}
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	protected String getKeyId() {
		return keyId;
	}

	protected String getPubKey() {
		return pubKey;
	}

	protected String getPrivateKey() {
		return privateKey;
	}

	protected KeyStatus getStatus() {
		return status;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
