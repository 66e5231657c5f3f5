package com.minezo.strongbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the Strongbox database. LoginStore reads the tables by column index, so the column order of
 * each table below is part of its contract.
 */
class StrongboxDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "strongbox.db";
	private static final int DB_VERSION = 1;

	protected StrongboxDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	protected static String getDbName() {
		return DB_NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sbox_key_status (_id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT NOT NULL UNIQUE);");
		// Rows in KeyStatus order, so that a status row _id is its ordinal plus one.
		for (CryptoKey.KeyStatus status : CryptoKey.KeyStatus.values()) {
			ContentValues values = new ContentValues();
			values.put("status", status.toString());
			db.insert("sbox_key_status", null, values);
		}
		db.execSQL("CREATE TABLE sbox_key (_id INTEGER PRIMARY KEY AUTOINCREMENT, key_id TEXT NOT NULL UNIQUE, owner_id INTEGER, status_id INTEGER NOT NULL, pub_key TEXT, priv_key TEXT, next_key_status_check_time INTEGER NOT NULL DEFAULT 0, FOREIGN KEY (owner_id) REFERENCES sbox_user(_ID), FOREIGN KEY (status_id) REFERENCES sbox_key_status(_ID));");
		db.execSQL("CREATE TABLE sbox_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL UNIQUE, passphrase TEXT, key_id INTEGER NOT NULL, FOREIGN KEY (key_id) REFERENCES sbox_key(_ID));");
		db.execSQL("CREATE TABLE sbox_login_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, sbox_user_id INTEGER NOT NULL UNIQUE, token TEXT NOT NULL, kms_server TEXT NOT NULL, login_timestamp INTEGER NOT NULL UNIQUE, timeout_timestamp TEXT NOT NULL, session_key_id TEXT NOT NULL, FOREIGN KEY (sbox_user_id) REFERENCES sbox_user(_ID));");
		db.execSQL("CREATE TABLE sbox_login_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, sbox_user_id INTEGER NOT NULL UNIQUE, token TEXT NOT NULL, kms_server TEXT NOT NULL, login_timestamp INTEGER NOT NULL UNIQUE, timeout_timestamp TEXT NOT NULL, session_key_id TEXT NOT NULL, FOREIGN KEY (sbox_user_id) REFERENCES sbox_user(_ID));");
		db.execSQL("CREATE TABLE sbox_last_login (_id INTEGER PRIMARY KEY AUTOINCREMENT, sbox_user_id INTEGER NOT NULL, FOREIGN KEY (sbox_user_id) REFERENCES sbox_user(_ID));");
		db.execSQL("CREATE TABLE sbox_kms_support_version (_id INTEGER PRIMARY KEY AUTOINCREMENT, kms_server TEXT NOT NULL UNIQUE, support_version TEXT NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}
}
