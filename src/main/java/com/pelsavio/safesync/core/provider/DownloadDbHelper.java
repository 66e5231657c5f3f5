package com.pelsavio.safesync.core.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns download.db, which holds the single table "dlrelation".
 */
class DownloadDbHelper extends SQLiteOpenHelper {
    
    private static final int DATABASE_VERSION = 1;
    
    private static final String DATABASE_NAME = "download.db";
    
    DownloadDbHelper(Context context) { 
        super(context, DATABASE_NAME, null, DATABASE_VERSION); 
    }
    
    

    @Override
    public void onCreate(SQLiteDatabase db) {
        // OfflineProviderImpl.cursorToInfo reads these columns by position, so their order must
        // not change. Both paths are UNIQUE, so a remote file maps to one local file and a local
        // file to one remote file.
        db.execSQL("CREATE TABLE " + "dlrelation" + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "remotePath" + " Text UNIQUE NOT NULL, "  // remote file path, file unique key
                + "remoteETag" + " TEXT, " //remote file ETag
                + "remoteLastModified" + " TEXT, " //remote file last-modified
                + "remoteContentLength" + " INTEGER, " //remote file length
                + "remoteContentMD5" + " TEXT, " //remote content MD5
                + "localPath" + " Text UNIQUE NOT NULL, " //local file path
                + "localETag" + " TEXT, " //ETag when downloaded
                + "localLastModified" + " TEXT, " //last-modified when downloaded
                + "localContentLength" + " INTEGER, " // length when download
                + "localContentMD5" + " TEXT, " // content MD5 when download
                + "virusScan" + " TEXT, "
                + "status" + " INTEGER DEFAULT 0" +
                ")");
    }
    

    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every record instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + "dlrelation"); 
        onCreate(db);
    }
}
