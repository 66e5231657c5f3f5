package com.minezo.strongbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.minezo.strongbox.exception.StrongboxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * This class manages all database operations related to login info.
 *
 */
class LoginStore {

	private Context context;
	/**
	 * This key encrypts and decrypts the passphrase column. Stored passphrases can only be read
	 * back with the same key.
	 */
	private String secretKey = "SECRET_KEY_PLACEHOLDER";

	/**
	 * Constructor
	 * @param context - Context object.
	 */
	protected LoginStore(Context context) {
		this.context = context;
	}

	/**
	 * Get the current user which user is already logged in.
	 * @return The current user shows as {@link StrongboxUser} object.
	 * @throws StrongboxException
	 * @see StrongboxException
	 */
	protected StrongboxUser getCurrentUser() throws StrongboxException {
		StrongboxUser user = null;
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor loginInfoCursor = null;
		Cursor userCursor = null;
		Cursor keyCursor = null;
		try {
			loginInfoCursor = db.rawQuery("SELECT * FROM sbox_login_info", null);
			// An empty login table is an error here, unlike getToken and getTimeoutTimestamp,
			// which return a marker value.
			if (loginInfoCursor.getCount() <= 0) {
				/* If count of the cursor is 0, there is no login info present. */
				Log.d("getCurrSboxUser()", "loginInfoCursor.getCount() == 0");
				throw new StrongboxException("loginInfoCursor.getCount() == 0");
			}

			loginInfoCursor.moveToFirst();
			int columnCount = 0;
			// Pre-increment skips column 0 (_id). Reads follow the sbox_login_info layout: 1
			// sbox_user_id, 2 token, 3 kms_server, 4 login_timestamp, 5 timeout_timestamp.
			int userId = loginInfoCursor.getInt(++columnCount);
			String token = loginInfoCursor.getString(++columnCount);
			String kmsServerUrl = loginInfoCursor.getString(++columnCount);
			long loginTimestamp = loginInfoCursor.getLong(++columnCount);
			String timeoutTimestamp = loginInfoCursor.getString(++columnCount);

			userCursor = db.rawQuery("SELECT * FROM sbox_user WHERE _ID = '" + String.valueOf(userId) + "'", null);
			// The user and key rows referenced by the login row are assumed to exist; each cursor
			// is read at its first row without a count check.
			userCursor.moveToFirst();
			columnCount = 0;
			String username = userCursor.getString(++columnCount);
			String passphrase = userCursor.getString(++columnCount);
			if (passphrase != null && !passphrase.equals("")) {
				passphrase = AesCrypto.decrypt(secretKey, passphrase);
			}
			int keyId = userCursor.getInt(++columnCount);

			keyCursor = db.rawQuery("SELECT * FROM sbox_key WHERE _ID = '" + String.valueOf(keyId) + "'", null);
			keyCursor.moveToFirst();
			columnCount = 0;
			String key_id = keyCursor.getString(++columnCount);
			/* Skip owner_id and status_id. */
			columnCount += 2;
			String pub_key = keyCursor.getString(++columnCount);
			String priv_key = keyCursor.getString(++columnCount);
			// status_id is read by fixed index 3 and shifted down by one before conversion, so
			// status_id 1 becomes enum value 0. Keep this in step with how insertKey assigns
			// sbox_key_status ids.
			CryptoKey.KeyStatus status = CryptoKey.KeyStatus.convertFromInt(keyCursor.getInt(3) - 1);
			CryptoKey cryptoKey = new CryptoKey(key_id, pub_key, priv_key, username, status, null);

			user = new StrongboxUser(username, passphrase, cryptoKey, kmsServerUrl);
			user.setToken(token);
			user.setLoginTime(loginTimestamp);
			user.setOfflineTimeout(timeoutTimestamp);
		} catch (StrongboxException e) {
			throw e;
		} finally {
			if (loginInfoCursor != null) loginInfoCursor.close();
			if (userCursor != null) userCursor.close();
			if (keyCursor != null) keyCursor.close();
			if (db != null) db.close();
			if (dbHelper != null) dbHelper.close();
		}
		return user;
	}

	/**
	 * Get the user that match username.
	 * @param username The username to search.
	 * @return The user that match username shows as {@link StrongboxUser} object.
	 * @throws StrongboxException
	 * @see StrongboxException
	 */
	protected StrongboxUser getUserByUsername(String username) throws StrongboxException {
		StrongboxUser user = null;
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor userCursor = null;
		Cursor keyCursor = null;
		try {
			userCursor = db.rawQuery("SELECT * FROM sbox_user WHERE username = ?",
					new String[] { String.valueOf(username) });
			if (userCursor.getCount() > 0) {
				userCursor.moveToFirst();
				// Starting at 1 makes the first read column 2 (passphrase), skipping _id and
				// username; the username comes from the argument.
				int columnCount = 1;
				String passphrase = userCursor.getString(++columnCount);
				if (passphrase != null && !passphrase.equals("")) {
					passphrase = AesCrypto.decrypt(secretKey, passphrase);
				}
				int keyId = userCursor.getInt(++columnCount);

				keyCursor = db.rawQuery("SELECT * FROM sbox_key WHERE _ID = '" + String.valueOf(keyId) + "'", null);
				keyCursor.moveToFirst();
				columnCount = 0;
				String key_id = keyCursor.getString(++columnCount);
				/* Skip owner_id and status_id. */
				columnCount += 2;
				String pub_key = keyCursor.getString(++columnCount);
				String priv_key = keyCursor.getString(++columnCount);
				CryptoKey.KeyStatus status = CryptoKey.KeyStatus.convertFromInt(keyCursor.getInt(3) - 1);
				CryptoKey key = new CryptoKey(key_id, pub_key, priv_key, username, status, null);

				user = new StrongboxUser(username, passphrase, key);
				keyCursor.close();
			}
		} catch (StrongboxException e) {
			throw e;
		} finally {
			if (userCursor != null) userCursor.close();
			if (keyCursor != null) keyCursor.close();
			if (db != null) db.close();
			if (dbHelper != null) dbHelper.close();
		}
		return user;
	}

	/**
	 * Get the CryptoKey match keyId.
	 * @param keyId The keyId to search.
	 * @return The CryptoKey match keyId.
	 * @throws StrongboxException
	 * @see StrongboxException
	 */
	protected CryptoKey getKeyById(String keyId) throws StrongboxException {
		CryptoKey key = null;
		if (keyId != null) {
			StrongboxDbHelper dbHelper = new StrongboxDbHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor keyCursor = null;
			try {
				keyCursor = db.rawQuery(
						"SELECT * FROM sbox_key WHERE key_id = ?", new String[] { keyId });
				if (keyCursor.getCount() > 0) {
					keyCursor.moveToFirst();
					// Reads owner_id, status_id, pub_key and priv_key from columns 2 through 5.
					// The owner id is turned back into a username through sbox_user.
					int columnCount = 2;
					int ownerId = keyCursor.getInt(columnCount);
					int statusId = keyCursor.getInt(++columnCount);
					String pubKey = keyCursor.getString(++columnCount);
					String privKey = keyCursor.getString(++columnCount);
					String owner = getUsernameById(ownerId);
					CryptoKey.KeyStatus status = CryptoKey.KeyStatus.convertFromInt(statusId - 1);
					key = new CryptoKey(keyId, pubKey, privKey, owner, status, null);
				}
			} catch (StrongboxException e) {
				throw e;
			} finally {
				if (keyCursor != null)
					keyCursor.close();
				if (db != null)
					db.close();
				if (dbHelper != null)
					dbHelper.close();
			}
		}
		return key;
	}

	/**
	 * Get the username match userId.
	 * @param userId The userId to search.
	 * @return The username match userId.
	 */
	protected String getUsernameById(int userId) {
		// An empty string is returned when no user has this id.
		String username = "";
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor userCursor = db.rawQuery("SELECT * FROM sbox_user WHERE _ID = '" + String.valueOf(userId) + "'", null);
		if (userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			username = userCursor.getString(1);
		}
		if (userCursor != null) userCursor.close();
		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();
		return username;
	}

	/**
	 * Get the kms_server column of the current login info.
	 * @return The kms_server value, or null if there is no login info.
	 */
	protected String getToken() {
		String token = null;
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor loginInfoCursor = db.rawQuery("SELECT * FROM sbox_login_info", null);
		if (loginInfoCursor.getCount() > 0) {
			int columnCount = 2;
			loginInfoCursor.moveToFirst();
			// Pre-increment makes this read column 3, which is kms_server in the sbox_login_info
			// layout.
			token = loginInfoCursor.getString(++columnCount);
		}
		if (loginInfoCursor != null) loginInfoCursor.close();
		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();
		return token;
	}

	/**
	 * Get the IDs of the keys whose status check time has passed, at most 50.
	 * @return The key IDs due for a status check.
	 */
	protected ArrayList getKeysDueForCheck() {
		ArrayList<String> keys = new ArrayList<String>();
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;

		// The current epoch time in milliseconds is compared with the stored check time.
		cursor = db.rawQuery("SELECT * FROM sbox_key WHERE next_key_status_check_time < '"
				+ new Date().getTime() + "'", null);
		int count = cursor.getCount();
		if (count > 0) {
			// No more than 50 key ids are returned per call; keys that are also due are left for
			// later calls.
			final int max = 50;
			int loop;
			if (count > max)
				loop = max;
			else
				loop = count;
			cursor.moveToFirst();
			for (int i = 0; i < loop; i++) {
				// Column 1 is the key_id string, not the row _id.
				keys.add(cursor.getString(1));
				if (!cursor.moveToNext())
					break;
			}
		}

		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
		if (dbHelper != null)
			dbHelper.close();

		return keys;
	}

	/**
	 * Get the timeout timestamp for login.
	 * @return The timeout timestamp for login, 0 if it can't be read, -1 if there is no login info.
	 */
	protected long getTimeoutTimestamp() {
		long timeout = 0;
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor loginInfoCursor;

		loginInfoCursor = db.rawQuery("SELECT * FROM sbox_login_info", null);
		if (loginInfoCursor.getCount() > 0) {
			loginInfoCursor.moveToFirst();
			String timeoutTimestamp = loginInfoCursor.getString(5);
			String sessionKeyId = loginInfoCursor.getString(6);
			String kmsServerUrl = loginInfoCursor.getString(3);

			try {
				// getKeyById and insertKey open their own helpers while this connection is still
				// open.
				CryptoKey key = getKeyById(sessionKeyId);
				if (key == null) {
					key = new CryptoKey(sessionKeyId, kmsServerUrl);
					insertKey(key);
				}
				String pubKey = key.getPubKey();
				// The stored timeout is a hex string of RSA data. It is decrypted with the session
				// key's public key into a KEY_BITS-sized buffer. trim() then removes the unused
				// trailing zero bytes before the date is parsed.
				byte[] ndschbuf = StrongboxUser.hexToBytes(timeoutTimestamp.toCharArray());
				byte[] buffer = new byte[StrongboxUser.KEY_BITS];
				CryptoProfile.jniRSAPubKeyDecrypt(pubKey, ndschbuf, ndschbuf.length, buffer);
				String timeoutString = new String(buffer).trim();
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The date is parsed in the device's default time zone. Any failure in lookup,
				// decryption or parsing leaves timeout at 0, so 0 means "unreadable" and -1 means
				// "no login row".
				timeout = format.parse(timeoutString).getTime();
			} catch (StrongboxException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (loginInfoCursor != null) {
				loginInfoCursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
		} else {
			if (loginInfoCursor != null) {
				loginInfoCursor.close();
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
			timeout = -1;
		}
		return timeout;
	}

	/**
	 * Insert the user to sbox_user table.
	 * @param user The user need to be inserted to database.
	 * @return The ID of the latest inserted user.
	 * @throws StrongboxException
	 * @see StrongboxException
	 */
	protected int insertUser(StrongboxUser user) throws StrongboxException {
		int userId = -1;
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor userCursor = null;
		Cursor keyCursor = null;
		try {
			CryptoKey key = user.getCryptoKey();
			if (key == null) {
				throw new StrongboxException("Crypto key is null.");
			}
			String username = user.getUsername();
			String passphrase = user.getPassphrase();
			String encryptedPassphrase = "";
			// A passphrase that is blank after trimming is stored as an empty string, not
			// encrypted. Readers skip decryption for empty values.
			if (passphrase != null && !passphrase.trim().equals("")) {
				encryptedPassphrase = AesCrypto.encrypt(secretKey, passphrase);
			}

			/* If sbox_key table has this key, just return its ID.
			 * If not, insert it. */
			userCursor = db.rawQuery(
					"SELECT * FROM sbox_key WHERE key_id = ?", new String[] { String.valueOf(key.getKeyId()) });
			/* If count of the cursor is 0, insert key to database. */
			int keyId = -1;
			// An existing sbox_key row with the same key_id is reused through its _id in column 0.
			// Otherwise a new row is added.
			if (userCursor.getCount() == 0) {
				keyId = insertKey(key);
			} else {
				userCursor.moveToFirst();
				keyId = userCursor.getInt(0);
			}
			if (keyId == -1) {
				throw new StrongboxException("Failed to insert crypto key in DB.");
			}

			ContentValues values = new ContentValues();
			values.put("username", username);
			values.put("passphrase", encryptedPassphrase);
			values.put("key_id", keyId);
			db.insert("sbox_user", null, values);

			// The new user's _id is read back by username, because the owner update below needs
			// it. The key owner can only be set after the user row exists.
			keyCursor = db.rawQuery(
					"SELECT * FROM sbox_user WHERE username = ?", new String[] { String.valueOf(username) });
			keyCursor.moveToFirst();
			userId = keyCursor.getInt(0);

			/* Update key owner */
			values = new ContentValues();
			values.put("owner_id", userId);
			db.update("sbox_key", values, "_id=" + keyId, null);
		} catch (StrongboxException e) {
			throw e;
		} finally {
			if (userCursor != null) userCursor.close();
			if (keyCursor != null) keyCursor.close();
			if (db != null) db.close();
			if (dbHelper != null) dbHelper.close();
		}

		return userId;
	}

	/**
	 * Insert the CryptoKey to sbox_key table, adding its status to sbox_key_status if missing.
	 * @param cryptoKey The CryptoKey need to be inserted to database.
	 * @return The ID of the latest inserted CryptoKey.
	 */
	protected int insertKey(CryptoKey cryptoKey) {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String keyId = cryptoKey.getKeyId();
		String pubKey = cryptoKey.getPubKey();
		String privKey = cryptoKey.getPrivateKey();
		String sStatus = cryptoKey.getStatus().toString();
		// The status text is looked up by name and added if absent, and its row _id is read again
		// afterwards. This way an id exists before the key row refers to it.
		Cursor statusCursor = db.rawQuery(
				"SELECT * FROM sbox_key_status WHERE status = '" + sStatus + "'", null);

		/* If status is not in sbox_key_status table, insert it. */
		if (statusCursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("status", sStatus);
			db.insert("sbox_key_status", null, values);
		}

		statusCursor.close();
		statusCursor = db.rawQuery(
				"SELECT * FROM sbox_key_status WHERE status = '" + sStatus + "'", null);
		statusCursor.moveToFirst();
		int statusId = statusCursor.getInt(0);

		ContentValues values = new ContentValues();
		values.put("key_id", keyId);
		values.put("status_id", statusId);
		values.put("pub_key", pubKey);
		values.put("priv_key", privKey);
		// A check time of 0 is earlier than any current time, so getKeysDueForCheck returns a new
		// key until updateKeyStatus pushes its check time forward.
		values.put("next_key_status_check_time", 0);
		db.insert("sbox_key", null, values);

		Cursor keyCursor = db.rawQuery("SELECT * FROM sbox_key WHERE key_id = ?",
				new String[] { String.valueOf(keyId) });
		keyCursor.moveToFirst();
		// The returned value is the sbox_key row _id, not the key_id string.
		int returnId = keyCursor.getInt(0);
		if (keyCursor != null) keyCursor.close();
		if (statusCursor != null) statusCursor.close();
		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();

		return returnId;
	}

	/**
	 * Update user's data in sbox_user table.
	 * @param user The user need to be updated to database.
	 * @return The ID of the updated user.
	 * @throws StrongboxException
	 * @see StrongboxException
	 */
	protected int updateUser(StrongboxUser user) throws StrongboxException {
		int userId = -1;
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor userCursor = null;
		Cursor keyCursor = null;
		try {
			CryptoKey key = user.getCryptoKey();
			String username = user.getUsername();
			String passphrase = user.getPassphrase();
			String keyId = key.getKeyId();

			userCursor = db.rawQuery("SELECT * FROM sbox_user WHERE username = ?",
					new String[] { String.valueOf(username) });
			userCursor.moveToFirst();
			int columnCount = 0;
			// Post-increment reads _id from column 0 and leaves the index at 1, so the next two
			// reads are passphrase (2) and key_id (3).
			userId = userCursor.getInt(columnCount++);
			String oriPassphrase = userCursor.getString(++columnCount);
			if (oriPassphrase != null && !oriPassphrase.equals("")) {
				oriPassphrase = AesCrypto.decrypt(secretKey, oriPassphrase);
			}
			int oriKeyId = userCursor.getInt(++columnCount);

			keyCursor = db.rawQuery("SELECT * FROM sbox_key WHERE _ID = '" + String.valueOf(oriKeyId) + "'", null);
			keyCursor.moveToFirst();
			String oriKeyString = keyCursor.getString(1);

			/* No need to update passphrase and key id */
			if (passphrase.equals(oriPassphrase) &&
					keyId.equalsIgnoreCase(oriKeyString)) {
				return userId;
			}

			ContentValues values = new ContentValues();
			// A changed key id adds a new sbox_key row and points the user at its _id. The old key
			// row is left in place.
			if (!keyId.equalsIgnoreCase(oriKeyString)) {
				int newKey = insertKey(user.getCryptoKey());
				values.put("key_id", newKey);
			}
			if (!passphrase.equals(oriPassphrase)) {
				String encryptedPassphrase;
				if (passphrase == null || passphrase.equals("")) {
					encryptedPassphrase = "";
				} else {
					encryptedPassphrase = AesCrypto.encrypt(secretKey, passphrase);
				}
				values.put("passphrase", encryptedPassphrase);

				// When only the passphrase changed, the existing key row gets the key's current
				// public and private key text.
				if (keyId.equalsIgnoreCase(oriKeyString))
					updateKey(key);
			}
			db.update("sbox_user", values, "_id=" + userId, null);
		} finally {
			if (keyCursor != null) keyCursor.close();
			if (userCursor != null) userCursor.close();
			if (db != null) db.close();
			if (dbHelper != null) dbHelper.close();
		}

		return userId;
	}

	/**
	 * Update the CryptoKey in sbox_key table.
	 * @param key The key need to be updated to database.
	 * @return The ID of the updated CryptoKey.
	 */
	protected int updateKey(CryptoKey key) {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String keyId = key.getKeyId();
		String pubKey = key.getPubKey();
		String privKey = key.getPrivateKey();
		Cursor keyCursor = db.rawQuery("SELECT * FROM sbox_key WHERE key_id = ?",
				new String[] { String.valueOf(keyId) });
		keyCursor.moveToFirst();
		// The key row must already exist. Only pub_key and priv_key change; status and check time
		// are kept.
		int returnId = keyCursor.getInt(0);
		ContentValues values = new ContentValues();
		values.put("pub_key", pubKey);
		values.put("priv_key", privKey);
		db.update("sbox_key", values, "_id=" + returnId, null);

		if (keyCursor != null) keyCursor.close();
		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();

		return returnId;
	}

	/**
	 * Update the CryptoKey's status to sbox_key table.
	 * @param keyId The keyId need to be updated.
	 * @param status The status need to be insert to database.
	 */
	protected void updateKeyStatus(String keyId, CryptoKey.KeyStatus status) {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor statusCursor = null;
		Cursor keyCursor = null;
		String sStatus = status.toString();

		statusCursor = db.rawQuery(
				"SELECT * FROM sbox_key_status WHERE status = '" + sStatus + "'", null);
		/* If status is not in sbox_key_status table, insert it. */
		if (statusCursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("status", sStatus);
			db.insert("sbox_key_status", null, values);
		}

		statusCursor.close();
		statusCursor = db.rawQuery("SELECT * FROM sbox_key_status WHERE status = '" + sStatus + "'", null);
		statusCursor.moveToFirst();
		int statusId = statusCursor.getInt(0);

		keyCursor = db.rawQuery("SELECT * FROM sbox_key WHERE key_id = ?",
				new String[] { String.valueOf(keyId) });
		// An unknown key id changes no key row, although the status name may still have been added
		// to sbox_key_status.
		if (keyCursor.getCount() > 0) {
			keyCursor.moveToFirst();
			int id = keyCursor.getInt(0);

			// The L suffix keeps the product in long arithmetic: 30 days is 2,592,000,000 ms,
			// which is above the int maximum of 2,147,483,647.
			final long thirtyDay = 30L * 24 * 60 * 60 * 1000;
			long nextCheckTime = new Date().getTime() + thirtyDay;
			ContentValues values = new ContentValues();
			values.put("status_id", statusId);
			values.put("next_key_status_check_time", nextCheckTime);
			db.update("sbox_key", values, "_id=" + id, null);
		}

		if (keyCursor != null) keyCursor.close();
		if (statusCursor != null) statusCursor.close();
		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();
	}

	/**
	 * Save user's login information.
	 * @param user The current login user.
	 * @param owner The owner of the crypto key.
	 * @param generate Whether need to generate key of the user.
	 * @return A new StrongboxUser object includes login information.
	 * @throws StrongboxException
	 * @see StrongboxException
	 */
	protected StrongboxUser saveLogin(
			StrongboxUser user, String owner, boolean generate) throws StrongboxException {
		StrongboxUser loginUser = null;
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor userCursor = null;
		try {
			String username = user.getUsername();
			String passphrase = user.getPassphrase();
			String token = user.getToken();
			String kmsServerUrl = user.getServerUrl();
			Date loginTime = user.getLoginTime();
			String timeoutTimestamp = user.getOfflineTimeout();
			String sessionKeyId = user.getSessionKeyId();

			// The session key row is written first, inserted or refreshed by key_id, so
			// getTimeoutTimestamp can find it later.
			CryptoKey sessionKey = new CryptoKey(sessionKeyId, kmsServerUrl);
			Cursor sessionKeyCursor = db.rawQuery(
					"SELECT * FROM sbox_key WHERE key_id = ?", new String[] { String.valueOf(sessionKeyId) });
			if (sessionKeyCursor.getCount() == 0) {
				insertKey(sessionKey);
			} else {
				updateKey(sessionKey);
			}
			sessionKeyCursor.close();

			// If a key with the owner's id exists, it is used unless generate is set. Otherwise a
			// fresh key is built from the login data and stored.
			CryptoKey key = getKeyById(owner);
			if (key != null) {
				if (generate) {
					/* Generate key for login user */
					CryptoKey userKey = new CryptoKey(username, passphrase, owner, kmsServerUrl);
					loginUser = new StrongboxUser(username, passphrase, userKey, kmsServerUrl);
					updateKey(userKey);
				} else {
					loginUser = new StrongboxUser(username, passphrase, key, kmsServerUrl);
				}
			} else {
				/* Generate key for login user */
				CryptoKey userKey = new CryptoKey(username, passphrase, owner, kmsServerUrl);
				loginUser = new StrongboxUser(username, passphrase, userKey, kmsServerUrl);
				insertKey(userKey);
			}

			// The user row is written only after the key work above, because insertUser needs
			// loginUser's key and rejects a null key.
			userCursor = db.rawQuery("SELECT * FROM sbox_user WHERE username = ?",
					new String[] { String.valueOf(username) });
			int userId;
			if (userCursor.getCount() == 0) {
				userId = insertUser(loginUser);
			} else {
				userId = updateUser(loginUser);
			}

			ContentValues values = new ContentValues();
			values.put("sbox_user_id", userId);
			// The sbox_login_info columns are NOT NULL, so missing token, timeout and session key
			// values are stored as the text "EMPTY" instead of null.
			values.put("token", (token == null) ? "EMPTY" : token);
			values.put("kms_server", kmsServerUrl);
			values.put("login_timestamp", loginTime.getTime());
			values.put("timeout_timestamp", (timeoutTimestamp == null) ? "EMPTY" : timeoutTimestamp);
			values.put("session_key_id", (sessionKeyId == null) ? "EMPTY" : sessionKeyId);
			// sbox_user_id and login_timestamp are UNIQUE. SQLiteDatabase.insert reports a
			// conflict by returning -1, not by throwing.
			db.insert("sbox_login_info", null, values);

			// The same values, including sbox_user_id, are reused for the one-row-per-user
			// history.
			updateLastLogin(userId);
			saveLoginHistory(loginUser, values);
		} catch (StrongboxException e) {
			throw e;
		} finally {
			if (userCursor != null) userCursor.close();
			if (db != null) db.close();
			if (dbHelper != null) dbHelper.close();
		}
		return loginUser;
	}

	/**
	 * Update user's login information.
	 * @param user The current login user.
	 * @param owner The owner of the crypto key.
	 * @param generate Whether need to generate key of the user.
	 * @return Currently logged in user.
	 * @throws StrongboxException
	 * @see StrongboxException
	 */
	protected StrongboxUser updateLogin(
			StrongboxUser user, String owner, boolean generate) throws StrongboxException {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Date loginTime = user.getLoginTime();
		String timeoutTimestamp = user.getOfflineTimeout();
		String sessionKeyId = user.getSessionKeyId();

		ContentValues values = new ContentValues();
		values.put("login_timestamp", loginTime.getTime());
		values.put("timeout_timestamp", timeoutTimestamp);
		values.put("session_key_id", sessionKeyId);
		// Only the row with _id 1 is changed. After resetLoginTable recreates the table, the first
		// login row gets that id.
		db.update("sbox_login_info", values, "_id='1'", null);
		saveLoginHistory(user, values);

		StrongboxUser loginUser;
		String username = user.getUsername();
		String passphrase = user.getPassphrase();
		String kmsServerUrl = user.getServerUrl();

		CryptoKey key = getKeyById(owner);
		if (key != null) {
			if (generate) {
				/* Generate key for login user */
				CryptoKey userKey = new CryptoKey(username, passphrase, owner, kmsServerUrl);
				loginUser = new StrongboxUser(username, passphrase, userKey, kmsServerUrl);
				updateKey(userKey);
			} else {
				loginUser = new StrongboxUser(username, passphrase, key, kmsServerUrl);
			}
		} else {
			/* Generate key for login user */
			CryptoKey userKey = new CryptoKey(username, passphrase, owner, kmsServerUrl);
			loginUser = new StrongboxUser(username, passphrase, userKey, kmsServerUrl);
			insertKey(userKey);
		}

		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();
		return loginUser;
	}

	/**
	 * Reset the sbox_login_info table.
	 */
	protected void resetLoginTable() {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Dropping and recreating the table clears every login row and its AUTOINCREMENT counter,
		// so the next saveLogin row gets _id 1.
		db.execSQL("DROP TABLE IF EXISTS sbox_login_info");
		db.execSQL("CREATE TABLE sbox_login_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, sbox_user_id INTEGER NOT NULL UNIQUE, token TEXT NOT NULL, kms_server TEXT NOT NULL, login_timestamp INTEGER NOT NULL UNIQUE, timeout_timestamp TEXT NOT NULL, session_key_id TEXT NOT NULL, FOREIGN KEY (sbox_user_id) REFERENCES sbox_user(_ID));");

		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();
	}

	/**
	 * Save the latest login info to sbox_login_history table.
	 * Called from saveLogin() and updateLogin() for rolling login history.
	 * @param user new StrongboxUser object with login info
	 * @param values new login info
	 */
	protected void saveLoginHistory(StrongboxUser user, ContentValues values) {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor userCursor = db.rawQuery(
				"SELECT * FROM sbox_user WHERE username = ?", new String[] { String.valueOf(user.getUsername()) });
		if (userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			int userId = userCursor.getInt(0);

			Cursor loginHistoryCursor = db.rawQuery(
					"SELECT * FROM sbox_login_history WHERE sbox_user_id = '" + userId + "'", null);
			// Keeps at most one history row per user: the first login inserts it and later logins
			// overwrite it.
			if (loginHistoryCursor.getCount() == 0) {
				db.insert("sbox_login_history", null, values);
			} else {
				db.update("sbox_login_history", values, "sbox_user_id='" + userId + "'", null);
			}

			if (loginHistoryCursor != null) loginHistoryCursor.close();
		}

		if (userCursor != null) userCursor.close();
		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();
	}

	/**
	 * Load the latest login history.
	 * @param user only username is needed, a StrongboxUser object without login info
	 * @return a StrongboxUser object with the latest login info
	 */
	protected StrongboxUser loadLoginHistory(StrongboxUser user) {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor userCursor = db.rawQuery(
				"SELECT * FROM sbox_user WHERE username = ?", new String[] { String.valueOf(user.getUsername()) });
		if (userCursor.getCount() > 0) {
			userCursor.moveToFirst();

			Cursor loginHistoryCursor = db.rawQuery(
					"SELECT * FROM sbox_login_history WHERE sbox_user_id = '" + userCursor.getInt(0) + "'", null);
			if (loginHistoryCursor.getCount() > 0) {
				loginHistoryCursor.moveToFirst();

				// The history row is read with the sbox_login_info column layout: 2 token, 5
				// timeout_timestamp, 6 session_key_id. Without a history row the user is returned
				// unchanged.
				user.setToken(loginHistoryCursor.getString(2));
				user.setOfflineTimeout(loginHistoryCursor.getString(5));
				user.setSessionKeyId(loginHistoryCursor.getString(6));
			}

			if (loginHistoryCursor != null) loginHistoryCursor.close();
		}

		if (userCursor != null) userCursor.close();
		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();
		return user;
	}

	/**
	 * Update the last login user to sbox_last_login table.
	 * @param userId The ID of the last login user.
	 */
	private void updateLastLogin(int userId) {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// sbox_last_login holds a single row: it is created once and then only the row with _id 1
		// is changed.
		Cursor lastLoginCursor = db.rawQuery("SELECT * FROM sbox_last_login", null);
		if (lastLoginCursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("sbox_user_id", userId);
			db.insert("sbox_last_login", null, values);
		} else {
			ContentValues values = new ContentValues();
			values.put("sbox_user_id", userId);
			db.update("sbox_last_login", values, "_id='1'", null);
		}

		if (lastLoginCursor != null) lastLoginCursor.close();
		if (db != null) db.close();
		if (dbHelper != null) dbHelper.close();
	}

	/**
	 * Check whether sbox_login_info table is empty.
	 * @return true if empty, else false.
	 */
	protected boolean isLoginInfoEmpty() {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor loginInfoCursor;
		boolean isEmpty;

		loginInfoCursor = db.rawQuery("SELECT * FROM sbox_login_info", null);
		isEmpty = !(loginInfoCursor.getCount() > 0);

		if (loginInfoCursor != null) 	loginInfoCursor.close();
		if (db != null)					db.close();
		if (dbHelper != null)			dbHelper.close();

		return isEmpty;
	}

	/**
	 * Save supported version of KMS server to database, byte array is 2 bytes.
	 * @param kmsServer		KMS server url
	 * @param version		current supported version of the KMS, first byte is major and second byte is minor
	 */
	protected void saveKmsSupportVersion(String kmsServer, byte[] version) {
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(
				"SELECT * FROM sbox_kms_support_version WHERE kms_server = ?",
				new String[] { String.valueOf(kmsServer) });
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("kms_server", kmsServer);
			// The version is stored as "major.minor" text, for example {1, 2} becomes "1.2". Bytes
			// are signed, so 200 is written as "-56" and still reads back as the same byte.
			values.put("support_version", version[0] + "." + version[1]);
			db.insert("sbox_kms_support_version", null, values);
		} else {
			cursor.moveToFirst();
			String updateVersion = cursor.getString(2);
			String[] stringVersion = updateVersion.split("\\.");
			// version needs at least two elements. Only the first two bytes are compared after
			// parsing, and the row is rewritten only when they differ.
			byte[] byteVersion = new byte[version.length];
			byteVersion[0] = (byte) Integer.parseInt(stringVersion[0]);
			byteVersion[1] = (byte) Integer.parseInt(stringVersion[1]);
			if (!Arrays.equals(version, byteVersion)) {
				ContentValues values = new ContentValues();
				values.put("kms_server", kmsServer);
				values.put("support_version", version[0] + "." + version[1]);
				db.update("sbox_kms_support_version", values, "kms_server = ?",
						new String[] { String.valueOf(kmsServer) });
			}
		}

		if (cursor != null)		cursor.close();
		if (db != null)			db.close();
		if (dbHelper != null)	dbHelper.close();
	}


	/**
	 * Get supported version of KMS server from database, byte array is 2 bytes.
	 * @param kmsServer		KMS server url
	 * @return				current supported version of the KMS, first byte is major and second byte is minor
	 */
	protected byte[] getKmsSupportVersion(String kmsServer) {
		byte[] version = new byte[2];
		StrongboxDbHelper dbHelper = new StrongboxDbHelper(this.context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cursor = db.rawQuery(
				"SELECT * FROM sbox_kms_support_version WHERE kms_server = ?",
				new String[] { String.valueOf(kmsServer) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String curVersion = cursor.getString(2);
			String[] stringVersion = curVersion.split("\\.");
			version[0] = (byte) Integer.parseInt(stringVersion[0]);
			version[1] = (byte) Integer.parseInt(stringVersion[1]);
		} else {
			// Without a stored row the version defaults to 0.4.
			version[0] = 0;
			version[1] = 4;
		}
		if (cursor != null)		cursor.close();
		if (db != null)			db.close();
		if (dbHelper != null)	dbHelper.close();

		return version;
	}

	/**
	 * Delete Strongbox database.
	 */
	protected void deleteDatabase() {
		// This removes the whole database file, including users, keys and login history, not just
		// the login table.
		context.deleteDatabase(StrongboxDbHelper.getDbName());
	}
}
