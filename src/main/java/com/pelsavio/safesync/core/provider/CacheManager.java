/*
 * Keeps a size-limited cache of files in the app's external files directory, with one SQLite row
 * per cached item holding its file name, metadata, time and size. createEntry makes an entry and
 * an empty file but writes no row; putEntry stores the row. getEntry reads a row back and drops it
 * if its file has vanished, and touch refreshes its time. Eviction deletes rows with the oldest
 * time first and then removes their files; freeSpace drives it for checkSpace and reserveSpace
 * against maxSize. ensureDirectory lazily resolves cacheDir before file work.
 */
package com.pelsavio.safesync.core.provider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

final class CacheManager {

    /**
     * FILE entries own a file in cacheDir; DIR and NOTIFICATION entries keep their checksum in the
     * path field with size 0 and no file.
     */
    enum CACHE_TYPE {
        UNKNOWN,
        
        DIR,
        FILE,
        NOTIFICATION
    }

    private static final String DATABASE_FILENAME = "safesync.db";
    private static final String TABLE_CACHE = "cache";
    private static final String COL_URL = "url";
    private static final String COL_FILEPATH = "filepath";
    private static final String COL_JSON = "json";
    private static final String COL_LASTMODIFY = "lastmodify";
    private static final String COL_EXPIRES = "expires";
    private static final String COL_MIMETYPE = "mimetype";
    private static final String COL_CONTENTLENGTH = "contentlength";
    /**
     * A stored version other than this one triggers a full drop and rebuild in the constructor; a
     * new database reports 0 and takes the same path.
     */
    private static final int DATABASE_VERSION = 1;
    private static volatile CacheManager instance = null;
    /**
     * Limit in bytes; 0 counts as unlimited for isLimited.
     */
    private long maxSize = 0L;
    private Context context = null;
    private SQLiteDatabase database = null;
    /**
     * usedSize and lastCheckTime form a running estimate that only reserveSpace uses.
     */
    private long usedSize = 0L;
    private long lastCheckTime = 0L;
    /**
     * Built once in the constructor; saveEntry relies on it and on the column indices below.
     */
    private DatabaseUtils.InsertHelper insertHelper;
    private int urlColumn;
    private int filepathColumn;
    private int jsonColumn;
    private int lastModifyColumn;
    private int expiresColumn;
    private int mimetypeColumn;
    private int contentLengthColumn;
    private File cacheDir = null;

    /**
     * Double-checked locking; because instance is volatile, threads that skip the lock see a fully
     * built object.
     */
    static CacheManager getInstance() {
    	if (instance == null) {
    		synchronized (CacheManager.class) {
	    		if (instance == null) {
	    			instance = new CacheManager();
	    		}
    		}
    	}
    	
    	return instance;
    }
    
    private CacheManager() {
        context = CoreFacade.getInstance().getContext();
        
        ensureDirectory();

        // If opening fails, the file is deleted and opened once more. If that also fails, database
        // stays null and the methods that test it for null skip their work.
        try {
        	database = context.openOrCreateDatabase(DATABASE_FILENAME, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
        	e.printStackTrace();
        	if (context.deleteDatabase(DATABASE_FILENAME)) {
        		database = context.openOrCreateDatabase(DATABASE_FILENAME, Context.MODE_PRIVATE, null);
        	}
        }
        
        // Drop and recreate run in one transaction, so a failure leaves neither a half-dropped
        // table nor a stamped version.
        if (this.database != null && this.database.getVersion() != DATABASE_VERSION) {
            this.database.beginTransaction();
            try {
                upgradeSchema();
                createSchema();

                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        }
        
        if(this.database != null){
            // Lets reads see uncommitted rows and turns off the database object's own locking;
            // writes go through this class's synchronized methods.
            this.database.execSQL("PRAGMA read_uncommitted = true;");
            this.database.setLockingEnabled(false);
            
        	insertHelper = new DatabaseUtils.InsertHelper(this.database, TABLE_CACHE);
        	
        	urlColumn = insertHelper.getColumnIndex(COL_URL);
        	filepathColumn = insertHelper.getColumnIndex(COL_FILEPATH);
        	jsonColumn = insertHelper.getColumnIndex(COL_JSON);
        	lastModifyColumn = insertHelper.getColumnIndex(COL_LASTMODIFY);
        	expiresColumn = insertHelper.getColumnIndex(COL_EXPIRES);
        	mimetypeColumn = insertHelper.getColumnIndex(COL_MIMETYPE);
        	contentLengthColumn = insertHelper.getColumnIndex(COL_CONTENTLENGTH);
        }
    }

    /**
     * Removes the cached files together with the table and stamps the new version; createSchema
     * then rebuilds the table in the same transaction. An old version of 0 means a fresh database,
     * so nothing is logged.
     */
    private void upgradeSchema() {
        int oldVersion = this.database.getVersion();
        
        if(oldVersion != 0){
        	SyncLog.info("CacheManager", String.format("Upgrading database from oldVersion(%d) to version(%d), which will destroy all old data", oldVersion, DATABASE_VERSION));
        }
        
        deleteCacheDir();
        this.database.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
        this.database.setVersion(DATABASE_VERSION);
    }

    private void createSchema() {
    	if (this.database != null) {
    		// UNIQUE on url with ON CONFLICT REPLACE makes each saveEntry an upsert: a second save
    		// for the same key replaces the row.
    		this.database.execSQL("CREATE TABLE " + TABLE_CACHE + " (_id INTEGER PRIMARY KEY, " + COL_URL + " TEXT NOT NULL, " + COL_FILEPATH + " TEXT, " + COL_JSON + " TEXT, " + COL_LASTMODIFY + " TEXT, " + COL_EXPIRES + " INTEGER, " + COL_MIMETYPE + " TEXT, " + COL_CONTENTLENGTH + " INTEGER,  UNIQUE (" + COL_URL + ") ON CONFLICT REPLACE);");
    		this.database.execSQL("CREATE INDEX cacheUrlIndex ON " + TABLE_CACHE + " (" + COL_URL + ")");
    	}
    }

    /**
     * Columns map to fields as filepath to key, json to path, lastmodify to url, expires to time,
     * mimetype to checksum and contentlength to size. saveEntry writes the same pairing, so an
     * entry round-trips. Returns null when no row matches or the cursor fails.
     */
    private CacheEntry queryEntry(String url) {
        CacheEntry entry = null;
        if((url != null) && (this.database != null)){
        	Cursor cursor = null;
        	try {
	            cursor = this.database.rawQuery("SELECT " + COL_FILEPATH + ", " + COL_JSON + ", " + COL_LASTMODIFY + ", " + COL_EXPIRES + ", " + COL_MIMETYPE + ", " + COL_CONTENTLENGTH + " FROM " + TABLE_CACHE + " WHERE " + COL_URL + " = ?", new String[]{ url });
	            if (cursor.moveToFirst()) {
	            	entry = new CacheEntry(this);
	            	entry.setKey(cursor.getString(0));
	            	entry.setPath(cursor.getString(1));
	            	entry.setUrl(cursor.getString(2));
	            	entry.setTime(cursor.getLong(3));
	            	entry.setChecksum(cursor.getString(4));
	            	entry.setSize(cursor.getLong(5));
	            	cursor.close();
	            }
        	} catch (IllegalStateException e){
        		e.printStackTrace();
        		entry = null;
        	} finally {
        		if(cursor != null){
        			cursor.close();
        		}
        	}
        }
        
        return entry;
    }

    synchronized private void deleteEntry(String url) {
        if((url != null) && (this.database != null)){
        	this.database.execSQL("DELETE FROM " + TABLE_CACHE + " WHERE " + COL_URL + " = ?", new String[]{ url });
        }
    }

    synchronized private void saveEntry(String url, CacheEntry entry) {
        if((url != null) && (this.database != null)){
        	insertHelper.prepareForInsert();
        	
        	insertHelper.bind(urlColumn, url);
        	insertHelper.bind(filepathColumn, entry.getKey());
        	insertHelper.bind(jsonColumn, entry.getPath());
        	insertHelper.bind(lastModifyColumn, entry.getUrl());
        	insertHelper.bind(expiresColumn, entry.getTime());
        	insertHelper.bind(mimetypeColumn, entry.getChecksum());
        	insertHelper.bind(contentLengthColumn, entry.getSize());
        	
        	insertHelper.execute();
        }
    }
    
    /**
     * Removes the files first and then every row, leaving the table empty but in place.
     */
    void clearCache() {
    	SyncLog.debug("CacheManager", "clear cache record and file");
    	deleteCacheDir();
    	this.database.execSQL("DELETE FROM " + TABLE_CACHE);
    }

    /**
     * Sums the recorded sizes, not the bytes on disk; directorySize measures the disk.
     */
    private long getTotalSize() {
    	long total = 0;
    	
    	Cursor cursor = null;
    	try {
        	cursor = this.database.rawQuery("SELECT SUM(" + COL_CONTENTLENGTH + ") as sum FROM " + TABLE_CACHE, null);
        	if(cursor.moveToFirst()){
        		total = cursor.getLong(0);
        	}
    	} catch (IllegalStateException e){
    		e.printStackTrace();
    	} finally {
    		if(cursor != null){
    			cursor.close();
    		}
    	}
    	
        SyncLog.debug("CacheManager", "getCacheTotalSize: " + total);
        
        return total;
    }
    
    /**
     * Deletes rows oldest time first until at least oversize bytes of recorded size are gone, and
     * returns their file names so the caller can delete the files. Rows of size 0 are skipped and
     * never deleted here. Example: oversize 5 MB with rows of 2 MB, 0 and 4 MB removes the first
     * and third rows and stops at -1 MB.
     */
    private List evictEntries(long oversize) {
        List<String> paths = new ArrayList<String>(100);
        
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT " + COL_CONTENTLENGTH + ", " + COL_FILEPATH + " FROM " + TABLE_CACHE + " ORDER BY " + COL_EXPIRES + " ASC", null);
            if (cursor.moveToFirst()) {
                // One DELETE with 100 placeholders is compiled once and reused for every batch.
                StringBuilder query = new StringBuilder(1620);
                query.append("DELETE FROM " + TABLE_CACHE + " WHERE " + COL_FILEPATH + " IN (?");
                for (int i = 1; i < 100; i++) {
                    query.append(", ?");
                }
                query.append(")");

                SQLiteStatement statement = null;
                try {
                    statement = this.database.compileStatement(query.toString());
                 
                    int param = 1;
                    while (true) {
                        long len = cursor.getLong(0);
                        if (len != 0) {
                            oversize -= len;
                            String path = cursor.getString(1);

                            statement.bindString(param, path);
                            paths.add(path);

                            // When all 100 slots are bound, the batch runs and the bindings are
                            // cleared for the next one.
                            if (param++ == 100) {
                                statement.execute();
                                statement.clearBindings();
                                param = 1;
                            }
                        }
                        
                        if ((!cursor.moveToNext()) || (oversize <= 0)) {
                            // A partial batch runs with its remaining placeholders unbound; SQLite
                            // treats them as NULL, which matches no row in an IN list.
                            if (param > 1) {
                                statement.execute();
                            }
                            break;
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    if (statement != null) {
                        statement.close();
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return paths;
    }
    
    /**
     * Returns null, not an empty list, when the table has no rows.
     */
    private List listFilePaths() {
        List<String> paths = null;
        
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT " + COL_FILEPATH + " FROM " + TABLE_CACHE, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
            	paths = new ArrayList<String>(cursor.getCount());
            	
            	do {
            		String path = cursor.getString(0);
            		
            		paths.add(path);
            	} while (cursor.moveToNext());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return paths;
    }
    
    void deleteCacheDir() {
    	if (ensureDirectory()) {
    		FileUtils.startFileTask(cacheDir.getAbsolutePath());
    	}
    }
    
    /**
     * A non-zero offset is prefixed to the url: "a/b" with offset 512 keys as "512a/b", while
     * offset 0 keeps "a/b". createEntryWithOffset builds its key the same way.
     */
    private String makeKey(String url, long offset) {
        String key = url;
        if(offset != 0){
        	key = offset + url;
        }
        
        return key;
    }
    
    void touch(String url) {
    	touchWithOffset(url, 0L);
    }
    
    /**
     * A fresh time moves the entry to the end of the oldest-first eviction order; unknown keys are
     * ignored.
     */
    synchronized void touchWithOffset(String url, long offset) {
        String path = makeKey(url, offset);
        CacheEntry entry = queryEntry(path);
        if(entry != null){
        	entry.setTime(System.currentTimeMillis());
        	saveEntry(path, entry);
        }
    }
    
    CacheEntry getEntry(String url, CACHE_TYPE type) {
    	return getEntryWithOffset(url, 0L, type);
    }
    
    /**
     * For a FILE entry the stored key names a file in cacheDir. If that file is gone, the row is
     * deleted and null is returned. A FILE row without a key comes back with no file attached.
     */
    CacheEntry getEntryWithOffset(String url, long offset, CACHE_TYPE type) {
        CacheEntry entry = null;
        if(ensureDirectory()){
        	String path = makeKey(url, offset);
        	entry = queryEntry(path);
        	if(entry != null){
        		entry.setType(type);
        		if(type.equals(CACHE_TYPE.FILE)){
        			String filename = entry.getKey();
        			if(filename != null){
                		File file = new File(cacheDir, filename);
                		if(file.exists()){
                			entry.setFile(file);
                		}else{
                			deleteEntry(path);
                			entry = null;
                		}
        			}
        		}
        	}
        }
        
        return entry;
    }
    
    void putEntry(String url, CacheEntry entry) {
    	putEntryWithOffset(url, 0L, entry);
    }
    
    /**
     * Skips the save only for a FILE entry whose file is set but absent on disk; a FILE entry with
     * no file is still saved.
     */
    synchronized void putEntryWithOffset(String url, long offset, CacheEntry entry) {
    	if((!entry.getType().equals(CACHE_TYPE.FILE)) || (entry.getFile() == null) || entry.getFile().exists()){
    		String path = makeKey(url, offset);
    		saveEntry(path, entry);
    	}
    }
    
    /**
     * Returns -1 when the request fits, after freeing room for it. Returns 11082 when size alone
     * exceeds maxSize, and 11083 when storage is unavailable or free external space is not larger
     * than size.
     */
    synchronized int checkSpace(long size) {
        int result = -1;
        
    	if (size > maxSize) {
    		result = 11082;
    	} else if (ensureDirectory() && (size < StorageUtils.getExternalFreeSpace())) {
    		freeSpace(size);
            result = -1;
    	} else {
    		result = 11083;
    	}
    	
        return result;
    }
    
    /**
     * The directory scan runs only when 12 seconds have passed or the clock went back. Example:
     * maxSize 100 MB, usedSize 95 MB and size 10 MB leave 5 MB, so freeSpace runs and the total is
     * rescanned before 10 MB is added. Returns false only when the directory is unavailable.
     */
    synchronized boolean reserveSpace(long size) {
        boolean result = false;
        if(ensureDirectory()){
        	long now = System.currentTimeMillis();
        	if (now - lastCheckTime >= 12000 || now < lastCheckTime) {	// cache size may be wrong, recalculate
        		usedSize = directorySize(cacheDir);
        	}
            if (maxSize < usedSize || (maxSize - usedSize) < size) {
            	freeSpace(size);
            	usedSize = directorySize(cacheDir);
            }
            usedSize += size;
            lastCheckTime = now;
            result = true;
        }
        
        return result;
    }

	CacheEntry createEntry(String url, CACHE_TYPE type, String checksum) {
		return createEntryWithOffset(url, 0, type, checksum);
	}
	
    /**
     * Other types get a name from assignFileName and an empty file, created or truncated by
     * opening and closing a stream; a failed open is tried once more. Returns null when the
     * directory or file cannot be opened.
     */
    CacheEntry createEntryWithOffset(String url, long offset, CACHE_TYPE type, String checksum) {
        CacheEntry entry = null;
        
        String path = url;
        if(offset != 0){
        	path = offset + url;
        }
        
        entry = new CacheEntry(this);
        entry.setType(type);
        
        if (type.equals(CACHE_TYPE.DIR) || type.equals(CACHE_TYPE.NOTIFICATION)) {
			entry.setPath(checksum);
            entry.setSize(0);
		} else {
			if(!ensureDirectory()){
				return null;
			}
			
			assignFileName(path, entry);
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(entry.getFile());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				try {
					fos = new FileOutputStream(entry.getFile());
				} catch (FileNotFoundException e2) {
					e2.printStackTrace();
					
					return null;
				}
			}
			
			try {
				fos.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
        entry.setTime(System.currentTimeMillis());
        
        return entry;
    }
    
    void removeEntry(String url, CACHE_TYPE type) {
    	removeEntryWithOffset(url, 0, type);
    }
    
    /**
     * getEntryWithOffset already drops the row and returns null for a FILE entry whose file is
     * gone; otherwise the file is deleted before its row.
     */
    void removeEntryWithOffset(String url, long offset, CACHE_TYPE type) {
        String path = makeKey(url, offset);
        CacheEntry entry = getEntryWithOffset(url, offset, type);
        if (entry != null) {
            if (entry.getFile() != null) {
                try {
                    entry.getFile().delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            deleteEntry(path);
        }
    }
    
    /**
     * Works in three passes. It deletes files that ExcludeFilenameFilter accepts, given the
     * recorded names, then trims the directory to maxSize. Finally it evicts at least size more
     * bytes of rows if the recorded total leaves less than size free. Example: maxSize 100 MB with
     * a recorded total of 95 MB and size 8 MB evicts at least 8 MB.
     */
    private void freeSpace(long size) {
    	List<String> paths = listFilePaths();
    	File[] files = cacheDir.listFiles(new ExcludeFilenameFilter(this, paths));
    	if(files != null){
	    	if (files.length > 0) {
	    		for(File f : files){
	    			f.delete();
	    		}
	    	}
    	}
    	
    	long oversize = directorySize(cacheDir) - maxSize;		//	if the folder exceeds the size limit, evict entries until it fits
    	if(oversize > 0){
    		paths = evictEntries(oversize);
           	if (paths.size() > 0) {
        		for(String path : paths){
        			File f = new File(cacheDir, path);
        			f.delete();
        		}
           	} 
    	} 
    	
    	if((maxSize - getTotalSize()) < size){
           	paths = evictEntries(size);
           	if (paths.size() > 0) {
        		for(String path : paths){
        			File f = new File(cacheDir, path);
        			f.delete();
        		}
           	} 
    	}
    }
    
    /**
     * The name is the key's hash as 8 hex digits plus the suffix from
     * FileUtils.getExtensionWithSuffix: hash 0x1a2b with suffix ".jpg" gives "00001a2b.jpg". If
     * that file exists, a row for the lowercased key with positive size lends its stored name.
     * Otherwise the hash is incremented, trying "00001a2c.jpg", until an unused name appears.
     */
    @SuppressLint("DefaultLocale")
    private void assignFileName(String key, CacheEntry entry) {
    	int hashCode = key.hashCode();
    	String ext = FileUtils.getExtensionWithSuffix(key.toLowerCase());
    	StringBuilder sb = new StringBuilder(8);
    	appendHexPadded(hashCode, sb);
    	String filename = sb.toString() + ext;
    	File file = new File(cacheDir, filename);
    	
    	boolean created = false;
    	// The row lookup happens only on the first collision; later collisions just keep
    	// incrementing.
    	while (file.exists()) {
    		if (!created) {
    			CacheEntry e = queryEntry(key.toLowerCase());
    			if (e != null && e.getSize() > 0) {
    				filename = e.getKey();
    				
    				if (filename.equals(sb.toString() + ext)) {
    					break;
    				} 
    				
    				file = new File(cacheDir, filename);
    				break;
    			}
    			
    			created = true;
    		}
    		
    		sb = new StringBuilder(8);
            appendHexPadded(++hashCode, sb);
            filename = sb.toString() + ext;
            file = new File(cacheDir, filename);
    	}
    	
    	entry.setKey(filename);
    	entry.setFile(file);
    }
    
    /**
     * Left-pads to 8 hex digits: 255 gives "000000ff" and 0 gives "00000000". Negative values
     * print as 8 digits in two's complement and get no padding.
     */
    private void appendHexPadded(int hex, StringBuilder sb) {
        String string = Integer.toHexString(hex);
        
        switch (string.length()) {
        case 1:
            sb.append("0000000");
            break;
        case 2:
            sb.append("000000");
            break;
        case 3:
            sb.append("00000");
            break;
        case 4:
            sb.append("0000");
            break;
        case 5:
            sb.append("000");
            break;
        case 6:
            sb.append("00");
            break;
        case 7:
            sb.append("0");
            break;
        }
        
        sb.append(string);
    }

    /**
     * Recursive sum of file lengths. Each subdirectory also adds its own entry length, while the
     * top directory does not. Null or non-directory input yields 0.
     */
    private static long directorySize(File dir) {
    	long size = 0;
    	
    	if(dir != null){
    		if(dir.isDirectory()){
            	File[] files = dir.listFiles();
            	
            	if(files != null){
	            	for(File f : files){
	            		if(f.isFile()){
	            			size += f.length();
	            		}else if(f.isDirectory()){
	            			size += f.length() + directorySize(f);
	            		}
	            	}
            	}
    		}
    	}
    	
        return size;
    }
    
    final boolean isLimited() {
        return (maxSize > 0);
    }
    
    /**
     * The long literal makes the multiply 64-bit: 2048 MB gives 2147483648 bytes, which would
     * overflow int. Negative input maps to 0, meaning unlimited.
     */
    void setMaxSize(int megaBytes) {
    	if(megaBytes >= 0){
    		maxSize = megaBytes * 1024L * 1024L;
    	}else{
    		maxSize = 0L;
    	}
    }
    
	/**
	 * Resolves cacheDir lazily, and again whenever it no longer exists. Returns false when
	 * external storage is not mounted or, below API 8, when the built path cannot be created.
	 */
	@TargetApi(8)
	private boolean ensureDirectory() {
		if (!StorageUtils.isExternalStorageMounted()) {
    		SyncLog.error("CacheManager", "storage is not available!");
    		return false;
    	}
		
    	if (Build.VERSION.SDK_INT >= 8) {
    		if (cacheDir == null || !cacheDir.exists()) {
	    		cacheDir = context.getExternalFilesDir("cache");
	    	}
    	} else {
    		if (cacheDir == null || !cacheDir.exists()) {
    			String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/" + "cache";
		    	cacheDir = new File(path);
		    	
		    	boolean directoryCreated = cacheDir.mkdirs();
		    	if (!directoryCreated) {
		    		SyncLog.error("CacheManager", "create database folder fail!");
		    		cacheDir = null;
		    		return false;
		    	}
	    	}
    	}
    	
    	return true;
	}
}
