/*
 * Stand-in for the key server (KMS) of the encryption module (test and launcher use only; not the real server).
 *
 * Answers under /tmsb/ of the stand-in file server (StubServer registers it) the calls written at the
 * top of com.minezo.strongbox.KmsClient: login_ssfe, user_key, public_key and key_status. Keys are
 * 2048-bit RSA pairs made here and kept in memory for the life of the server: one per account, made
 * at its first login_ssfe, its private key sealed with that first passphrase (encrypted PKCS#8,
 * PBES2 with HMAC-SHA256 and AES-256); one for each "...@safe.local" account, of which only the
 * public key is served; and the session key that signs the offline timeout. login_ssfe takes only
 * a session token of the file server's account; a passphrase other than the first is refused.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

final class KeyServer implements HttpHandler {

	static final String PREFIX = "/tmsb/";
	/** How long the client may work offline after a login. */
	private static final long OFFLINE_MS = 7L * 24 * 60 * 60 * 1000;

	private final StubServer server;
	/** Keys by key id, and each account's key by account (lower case). */
	private final Map<String, Key> keys = new ConcurrentHashMap<String, Key>();
	private final Map<String, Key> accounts = new ConcurrentHashMap<String, Key>();
	private final Key session;

	/** A key pair; the private key leaves only as privPem, sealed with passphrase. */
	private static final class Key {
		final String id = UUID.randomUUID().toString();
		final String owner;
		final String passphrase;
		final KeyPair pair;
		final String pubPem;
		final String privPem;

		Key(String owner, String passphrase) throws GeneralSecurityException {
			this.owner = owner;
			this.passphrase = passphrase;
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			pair = generator.generateKeyPair();
			pubPem = pem("PUBLIC KEY", pair.getPublic().getEncoded());
			privPem = passphrase == null ? null : pem("ENCRYPTED PRIVATE KEY", seal(pair.getPrivate().getEncoded(), passphrase));
		}
	}

	KeyServer(StubServer server) throws GeneralSecurityException {
		this.server = server;
		session = new Key(null, null);
		keys.put(session.id, session);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String call = ex.getRequestURI().getRawPath().substring(PREFIX.length());
		Map<String, String> query = StubServer.query(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String account = query.get("account") == null ? null : query.get("account").toLowerCase(Locale.ROOT);
		try {
			if (call.equals("login_ssfe")) {
				StubServer.reply(ex, 200, loginSsfe(account, field(body, "passphrase"), field(body, "token")));
			} else if (call.equals("user_key")) {
				StubServer.reply(ex, 200, userKey(account, field(body, "passphrase"), field(body, "key_id")));
			} else if (call.equals("public_key")) {
				StubServer.reply(ex, 200, publicKey(String.valueOf(query.get("id"))));
			} else if (call.equals("key_status")) {
				Key key = keys.get(String.valueOf(query.get("key_id")));
				StubServer.reply(ex, 200, key == null ? fail("ACTION_FAIL", "KEY_NOT_FOUND") : ok("key_id", key.id, "status", "Assigned"));
			} else {
				StubServer.reply(ex, 404, fail("ACTION_FAIL", "UNKNOWN_CALL"));
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private synchronized Map<String, Object> loginSsfe(String account, String passphrase, String token) throws GeneralSecurityException {
		if (!server.account.equalsIgnoreCase(account) || !server.isSession(token)) {
			return fail("LOGIN_FAIL", "INVALID_TOKEN");
		}
		if (passphrase == null || passphrase.isEmpty()) {
			return fail("LOGIN_FAIL", "NO_PASSPHRASE");
		}
		Key key = accounts.get(account);
		if (key == null) {
			key = add(account, passphrase);
		} else if (!key.passphrase.equals(passphrase)) {
			return fail("LOGIN_FAIL", "WRONG_PASSPHRASE");
		}
		// The end of offline use, signed with the session key (PKCS#1 v1.5 type 1, no digest).
		String until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + OFFLINE_MS));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, session.pair.getPrivate());
		String signed = HexFormat.of().formatHex(rsa.doFinal(until.getBytes(StandardCharsets.UTF_8)));
		return ok("user_cur_key_id", key.id, "offline_mode_timeout_timestamp", signed, "session_key_id", session.id,
				"timestamp_rsa_padding", "PKCS1");
	}

	private Map<String, Object> userKey(String account, String passphrase, String keyId) {
		Key key = account == null ? null : accounts.get(account);
		if (key == null || !key.passphrase.equals(passphrase)) {
			return fail("ACTION_FAIL", "WRONG_PASSPHRASE");
		}
		if (keyId != null && !keyId.equals(key.id)) {
			return fail("ACTION_FAIL", "KEY_NOT_FOUND");
		}
		return ok("key_id", key.id, "pub_key", key.pubPem, "priv_key", key.privPem, "status", "Assigned");
	}

	private synchronized Map<String, Object> publicKey(String idOrAccount) throws GeneralSecurityException {
		String account = idOrAccount.toLowerCase(Locale.ROOT);
		Key key = keys.containsKey(idOrAccount) ? keys.get(idOrAccount) : accounts.get(account);
		if (key == null && account.endsWith("@safe.local")) {
			key = add(account, null);
		}
		if (key == null) {
			return fail("ACTION_FAIL", "KEY_NOT_FOUND");
		}
		Map<String, Object> answer = ok("key_id", key.id, "pub_key", key.pubPem, "status", "Assigned");
		if (key.owner != null) {
			answer.put("account", key.owner);
		}
		return answer;
	}

	private Key add(String account, String passphrase) throws GeneralSecurityException {
		Key key = new Key(account, passphrase);
		keys.put(key.id, key);
		accounts.put(account, key);
		return key;
	}

	/** The private key as encrypted PKCS#8 (PBES2, HMAC-SHA256, AES-256-CBC), as the native side opens it. */
	private static byte[] seal(byte[] pkcs8, String passphrase) throws GeneralSecurityException {
		SecureRandom random = new SecureRandom();
		byte[] salt = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(salt);
		random.nextBytes(iv);
		String algorithm = "PBEWithHmacSHA256AndAES_256";
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(passphrase.toCharArray())),
				new PBEParameterSpec(salt, 10000, new IvParameterSpec(iv)));
		byte[] sealed = cipher.doFinal(pkcs8);
		// Read again as "PBES2", so that the DER names PBES2 and not the JDK's alias.
		AlgorithmParameters params = AlgorithmParameters.getInstance("PBES2");
		try {
			params.init(cipher.getParameters().getEncoded());
			return new EncryptedPrivateKeyInfo(params, sealed).getEncoded();
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	private static String pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n"
				+ Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
				+ "\n-----END " + type + "-----\n";
	}

	/** A string field of the client's flat JSON request; escapes are taken as the character they name. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find()) {
			return null;
		}
		String raw = m.group(1);
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '\\') {
				c = raw.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(raw.substring(i + 1, i + 5), 16);
					i += 4;
				}
			}
			value.append(c);
		}
		return value.toString();
	}

	private static Map<String, Object> ok(Object... fields) {
		Map<String, Object> answer = Json.obj("return_code", "OK");
		answer.putAll(Json.obj(fields));
		return answer;
	}

	private static Map<String, Object> fail(String code, String reason) {
		return Json.obj("return_code", code, "reason_id", reason);
	}
}
