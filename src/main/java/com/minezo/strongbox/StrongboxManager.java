package com.minezo.strongbox;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.minezo.strongbox.exception.StrongboxException;
import com.minezo.strongbox.exception.StrongboxFileCorruptedException;
import com.minezo.strongbox.exception.StrongboxFileFormatNotSupportedException;
import com.minezo.strongbox.exception.StrongboxHttpException;
import com.minezo.strongbox.exception.StrongboxUserNotAuthorizedException;
import com.minezo.strongbox.exception.StrongboxUserNotLoggedInException;
import com.minezo.strongbox.path.ByteCodec;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Date;

/**
 * StrongboxManager is the entry point for Strongbox login, logout and the encryption and decryption of .spt files. It also starts and stops the SPT service.
 */

public class StrongboxManager {

	private static SharedPreferences prefs;
	protected static String safeLocalAccount = "5f7ae4fb-7e50-474e-847f-ba455c586f3b@safe.local";
	static Context context = null;
	private static String SSL_PREFS_NAME = "sslCertSettings";
	private static String SSL_IGNORE_KEY = "ignoreSslCert";
	protected static boolean ignoreSslCert = false;
	private static boolean openSslInitialized = false;

	public static boolean isIgnoreSslCert() {
		if (context != null) {
			prefs = context.getSharedPreferences(SSL_PREFS_NAME, Context.MODE_PRIVATE);
			if (prefs != null) {
				return prefs.getBoolean(SSL_IGNORE_KEY, false);
			}
		}
		return ignoreSslCert;
	}

	private volatile StrongboxUser user = null;
	private LoginStore store = null;

	public StrongboxManager(Context ctx) throws StrongboxException {
		if (!openSslInitialized) {
			CryptoProfile.jniInitOpenSSL();
			openSslInitialized = true;
		}
		if (ctx == null) {
			throw new StrongboxException("ctx cannot be null or empty.");
		} else {
			context = ctx;
		}
		store = new LoginStore(context);
	}

	void setUser(StrongboxUser user) {
		this.user = user;
	}

	public void addUser(String account, String pw, String token, String kmsServer, boolean ignoreSsl) throws StrongboxException, StrongboxHttpException {
		ignoreSslCert = ignoreSsl;
		String key = deriveKey(account, pw);
		prefs = context.getSharedPreferences(SSL_PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putBoolean(SSL_IGNORE_KEY, ignoreSsl).commit();
		String kmsUrl = kmsServer;
		if (!kmsUrl.endsWith("/"))
			kmsUrl += "/";
		if (verifyCredentials(account, key, kmsUrl)) {
			Runnable task = new LoginTask(this, account, key, token, kmsUrl);
			new Thread(task).start();
			startSptService(context);
		} else {
			String subkey = hashPassword(key);
			if (!kmsUrl.endsWith("/")) {
				kmsUrl += "/";
			}
			user = new StrongboxUser(account, subkey, token, kmsUrl);

			String keyId = user.loginSsfe();
			LoginStore store = new LoginStore(context);
			if (store.isLoginInfoEmpty()) {
				user = store.saveLogin(user, keyId, true);
			} else {
				user = store.updateLogin(user, keyId, true);
			}
			startSptService(context);
		}
	}

	private boolean verifyCredentials(String account, String key, String kmsUrl) {
		String subkey = hashPassword(key);
		LoginStore store = new LoginStore(context);
		boolean isValid = false;
		try {
			StrongboxUser user = store.getUserByUsername(account);
			CryptoKey csk = user.getCryptoKey();
			isValid = CryptoProfile.jniRSAPrivKeyDecrypt(csk.getPrivateKey(), subkey, new byte[256], new byte[256], false);
			if (isValid) {
				user.setServerUrl(kmsUrl);
				user.setLoginTime((new Date()).getTime());
				store.saveLogin(store.loadLoginHistory(user), csk.getKeyId(), false);
			}
		} catch (Exception e) {
		}
		return isValid;
	}

	/**
	 * Perform logout client operation. This stops the SPT service, forgets the current user and then either deletes the whole database or only resets
	 * the login table.
	 */

	public void logout(boolean eraseAll) {
		stopSptService();
		user = null;
		LoginStore store = new LoginStore(context);
		if (eraseAll) {
			store.deleteDatabase();
		} else {
			store.resetLoginTable();
		}
	}

	/**
	 * Encrypt a file to spt format.
	 * 
	 * @param path The file path
	 * @param password The encryption password
	 * @return The spt file path
	 * @throws StrongboxException
	 * @throws StrongboxFileFormatNotSupportedException
	 * @throws StrongboxUserNotLoggedInException
	 * @throws FileNotFoundException as also StrongboxFileCorruptedException and StrongboxUserNotAuthorizedException, which CryptoProfile throws undeclared
	 */
	public String encryptFile(String path, String password) throws StrongboxException, StrongboxFileFormatNotSupportedException, StrongboxUserNotLoggedInException, FileNotFoundException, StrongboxFileCorruptedException, StrongboxUserNotAuthorizedException {
		if (user == null) {
			user = store.getCurrentUser();
			if (user == null) {
				throw new StrongboxUserNotLoggedInException("No Strongbox user logged in.");
			}
		}

		if (path.toLowerCase().endsWith(".spt")) {
			throw new StrongboxFileFormatNotSupportedException("Already a .spt file.");
		}

		byte[] version = store.getKmsSupportVersion(user.getServerUrl());
		CryptoProfile profile = new CryptoProfile(path);
		try {
			profile.setVersion(version);
			String sptPath = profile.encryptFile(user, password);

			applyProfileKey(sptPath);

			return sptPath;
		} finally {
			profile.release();
		}
	}

	/**
	 * Decrypt a spt file
	 * 
	 * @param path The spt file path
	 * @param password The encryption password for the file
	 * @param forDeleting Flag passed on to the profile decryption.
	 * @return The decrypted file path
	 * @throws StrongboxException
	 * @throws StrongboxFileFormatNotSupportedException
	 * @throws StrongboxUserNotLoggedInException
	 * @throws FileNotFoundException as also StrongboxFileCorruptedException and StrongboxUserNotAuthorizedException, which CryptoProfile throws undeclared
	 */
	public String decryptFile(String path, String password, boolean forDeleting) throws StrongboxException, StrongboxFileFormatNotSupportedException, StrongboxUserNotLoggedInException, FileNotFoundException, StrongboxFileCorruptedException, StrongboxUserNotAuthorizedException {
		if (user == null) {
			user = store.getCurrentUser();
			if (user == null) {
				throw new StrongboxUserNotLoggedInException("No Strongbox user logged in.");
			}
		}

		if (!path.toLowerCase().endsWith(".spt"))
			throw new StrongboxFileFormatNotSupportedException("Not a .spt file.");

		CryptoProfile profile = new CryptoProfile(path);
		try {
			StrongboxUser fileUser = user;
			String userKeyId = profile.getUserKeyString(fileUser);
			if (!fileUser.getCryptoKey().getKeyId().equalsIgnoreCase(userKeyId)) {
				LoginStore store = new LoginStore(context);
				CryptoKey key = store.getKeyById(userKeyId);

				if (key == null) {
					try {
						key = new CryptoKey(fileUser.getUsername(), fileUser.getPassphrase(), userKeyId, fileUser.getServerUrl());

						if (key != null) {
							store.insertKey(key);
						}
					} catch (Exception e) {
					}
				}
				if (key == null) {
					throw new StrongboxException("Cannot obtain the key for this file.");
				}

				fileUser = new StrongboxUser(fileUser.getUsername(), fileUser.getPassphrase(), key, fileUser.getServerUrl());
			}
			String filePath = profile.decryptFile(fileUser, password, forDeleting);

			storeProfileKey(profile);

			return filePath;
		} finally {
			profile.release();
		}
	}

	/**
	 * Share the file profile with the local safe account, creating that account if it does not exist yet.
	 * 
	 * @param path The file path
	 * @throws StrongboxException
	 * @throws StrongboxUserNotLoggedInException
	 */
	private void applyProfileKey(String path) throws StrongboxException, StrongboxUserNotLoggedInException {
		if (user == null) {
			user = store.getCurrentUser();
			if (user == null) {
				throw new StrongboxUserNotLoggedInException("No Strongbox user logged in.");
			}
		}

		CryptoProfile profile = new CryptoProfile(path);
		try {
			StrongboxUser localUser = null;
			try {
				localUser = store.getUserByUsername(safeLocalAccount);
			} catch (Exception e) {
			}
			if (localUser == null) {
				CryptoKey key = new CryptoKey(safeLocalAccount, user.getServerUrl());
				localUser = new StrongboxUser(safeLocalAccount, null, key, user.getServerUrl());

				store.insertUser(localUser);
			}

			profile.shareWithUser(user, localUser);
		} finally {
			profile.release();
		}
	}

	/**
	 * Subroutine for producing crypto key passphrase
	 * 
	 * @param account The username that generates the crypto key
	 * @param password The password given by the user.
	 * @return The passphrase of the crypto key on the specified user
	 */
	private static String deriveKey(String account, String password) {
		byte[] keyTable = CryptoProfile.maskKeyTable.getBytes();
		int mod = keyTable.length;

		int length = 64;
		byte[] base = new byte[length];

		char[] accountChar = account.toCharArray();
		int accRes = 0;

		for (int i = 0; i < accountChar.length; i++) {
			accRes += accountChar[i];
		}
		accRes %= mod;

		for (int i = 0; i < base.length; i++) {
			base[i] = keyTable[(i + accRes) % mod];
		}

		byte[] passwordBytes = password.getBytes();

		byte[] sum4Hashing = new byte[base.length + passwordBytes.length];
		System.arraycopy(base, 0, sum4Hashing, 0, base.length);

		System.arraycopy(passwordBytes, 0, sum4Hashing, base.length, passwordBytes.length);

		final int HAS_SIZE = 256 / 8;
		byte[] derivedKey = new byte[HAS_SIZE];
		byte[] sha256Out = new byte[HAS_SIZE];

		CryptoProfile.jniSHA256(sum4Hashing, sha256Out);
		CryptoProfile.jniSHA256(sha256Out, derivedKey);

		String hashedKeyStr = new String(ByteCodec.encode(derivedKey));
		return hashedKeyStr;
	}

	/**
	 * Hash the key twice with SHA-256 behind a zero-filled prefix
	 * 
	 * @param key The crypto key passphrase
	 * @return The passphrase for constructing StrongboxUser object.
	 */
	static String hashPassword(String key) {
		if (key == null || key.trim().equals(""))
			return null;
		byte[] base = new byte[64];

		Arrays.fill(base, (byte) (0));

		byte[] passwordBytes = key.getBytes();

		byte[] sum4Hashing = new byte[base.length + passwordBytes.length];
		System.arraycopy(base, 0, sum4Hashing, 0, base.length);

		System.arraycopy(passwordBytes, 0, sum4Hashing, base.length, passwordBytes.length);

		final int HAS_SIZE = 256 / 8;
		byte[] derivedKey = new byte[HAS_SIZE];
		byte[] sha256Out = new byte[HAS_SIZE];

		CryptoProfile.jniSHA256(sum4Hashing, sha256Out);
		CryptoProfile.jniSHA256(sha256Out, derivedKey);

		String hashedKeyStr = new String(ByteCodec.encode(derivedKey));
		return hashedKeyStr;
	}

	private void storeProfileKey(CryptoProfile profile) {
		byte[] version = profile.getVersion();
		byte major = version[0];
		byte minor = version[1];
		if ((major > CryptoProfile.majorVersion) || (major == CryptoProfile.majorVersion && minor > CryptoProfile.minorVersion)) {
			store.saveKmsSupportVersion(user.getServerUrl(), version);
		}
	}

	protected static final String androidRelease = Build.VERSION.RELEASE;

	public static boolean startSptService(Context context) {
		boolean isServiceStarting = false;
		if (!isServiceRunning(context)) {
			context.startService(new Intent(context, SPTService.class));
			isServiceStarting = true;
		}
		return isServiceStarting;
	}

	public boolean stopSptService() {
		Intent intent = new Intent(StrongboxManager.context, SPTService.class);
		return StrongboxManager.context.stopService(intent);

	}

	private static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.minezo.strongbox.SPTService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
