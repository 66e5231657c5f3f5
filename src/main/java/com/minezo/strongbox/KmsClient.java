package com.minezo.strongbox;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * KmsClient sends one JSON request to the Strongbox key server (KMS) and returns its raw JSON answer.
 *
 * Protocol. Every call is an HTTP POST of a JSON object (Content-Type: application/json; charset=utf-8)
 * to {base}{path}, where {base} is the key server base URL the caller was given, ending in "/tmsb/"
 * (for example https://localhost:8443/tmsb/). Query values are URL-encoded (login and login_ssfe send
 * the account as it is). The answer is a JSON object whose "return_code" is "OK" on success, or
 * "LOGIN_FAIL" / "ACTION_FAIL" with a "reason_id" text on failure; a field with no value is left out
 * (a JSON null would be read as the text "null"). If the server cannot be reached,
 * send returns a text starting "HostUnreachableException" instead of JSON. When
 * StrongboxManager.isIgnoreSslCert() is set, any server certificate and host name are accepted.
 *
 * Keys are 2048-bit RSA. A key id is at most 64 ASCII characters (it is written into a 65-byte field of
 * the .spt header), for example a UUID. Public keys are PEM "-----BEGIN PUBLIC KEY-----" (X.509
 * SubjectPublicKeyInfo). Private keys are PEM "-----BEGIN ENCRYPTED PRIVATE KEY-----" (encrypted PKCS#8),
 * protected by the account's passphrase: the "passphrase" text the client sends (Base64 of a SHA-256
 * digest the client derives from the user's password; the server never sees the password). A key
 * status is one of the CryptoKey.KeyStatus names: "Assigned", "Expired", "Revoked"; only an Assigned
 * key is used to encrypt.
 *
 * login_ssfe?account=ACCOUNT (StrongboxUser.loginSsfe)
 *   request:  {"passphrase": ..., "token": the session token of the file store}
 *   response: {"return_code": "OK", "user_cur_key_id": id of the account's current key,
 *              "offline_mode_timeout_timestamp": hex (either case) of the ASCII text "yyyy-MM-dd HH:mm:ss" (the end
 *              of offline use, in the server's time zone, which the client reads in its default time
 *              zone) RSA-signed with the session key's private key, PKCS#1 v1.5 type 1 padding and no
 *              digest (what RSA_private_encrypt with RSA_PKCS1_PADDING gives),
 *              "session_key_id": key id of that session key, "timestamp_rsa_padding": "PKCS1" (read,
 *              not used)}
 *   The first login of an account makes its key pair, its private key protected by the passphrase.
 * login?account=ACCOUNT (StrongboxUser.login, not called): request {"passphrase"}, response as login_ssfe.
 * user_key?account=ACCOUNT (CryptoKey(account, passphrase, url) and CryptoKey(account, passphrase, keyId, url))
 *   request:  {"passphrase": ..., "key_id": a key id of the account, older keys included} (without
 *              "key_id": the account's current key)
 *   response: {"return_code": "OK", "key_id": ..., "pub_key": ..., "priv_key": ..., "status": ...}
 * public_key?id=KEY_ID_OR_ACCOUNT (CryptoKey(idOrAccount, url))
 *   request:  {}
 *   response: {"return_code": "OK", "key_id": ..., "pub_key": ..., "account": owner, "status": ...}
 *   For an account, its current key. This serves the session key and the key of the fixed shared
 *   account StrongboxManager.safeLocalAccount ("...@safe.local"); the client gets no private key here.
 * key_status?key_id=KEY_ID (SPTService)
 *   request:  {}
 *   response: {"return_code": "OK", "key_id": ..., "status": ...}
 */
class KmsClient {

	private static final String TAG = "KmsClient";
	private static final int TIMEOUT_MS = 30000;

	protected KmsClient() {
	}

	/**
	 * Post the body to the url.
	 *
	 * @param action The name of the call, for the log and the failure text.
	 * @param body The JSON request.
	 * @param url The full url of the call.
	 * @return The answer text, or a text starting "HostUnreachableException" if the server cannot be reached.
	 */
	protected String send(String action, JSONObject body, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn instanceof HttpsURLConnection && StrongboxManager.isIgnoreSslCert()) {
				trustAll((HttpsURLConnection) conn);
			}
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("Accept", "application/json");

			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();

			int status = conn.getResponseCode();
			InputStream in = (status < 400) ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			Log.d(TAG, action + ": " + e);
			return "HostUnreachableException: " + action + ": " + e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void trustAll(HttpsURLConnection conn) throws Exception {
		TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagers, new SecureRandom());
		conn.setSSLSocketFactory(sslContext.getSocketFactory());
		conn.setHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}
}
