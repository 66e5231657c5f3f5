/*
 * Keeps the record of downloaded offline files in the dlrelation SQLite table opened through
 * DownloadDbHelper. Each row pairs a remote path with its local copy and stores the ETag,
 * last-modified, length, MD5, virus-scan text and status recorded for each side. One lazily built
 * instance shares a single helper: reads turn rows into OfflineFileInfoImpl through cursorToInfo
 * and writes go through toContentValues, so both must keep the same column order and status
 * numbers. The four public lookups delete rows whose local file is gone, and every successful
 * delete by id or by path also removes the local file.
 */
package com.pelsavio.safesync.core.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.StorageUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

class OfflineProviderImpl implements OfflineProvider {
    
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static OfflineProviderImpl instance = null;
    
    private Context context = null;
    
    private DownloadDbHelper dbHelper = null;
    
    /**
     * Needs CoreFacade to already hold a Context. The helper does not open the database until the
     * first getReadableDatabase or getWritableDatabase call.
     */
    private OfflineProviderImpl() {
        context = CoreFacade.getInstance().getContext();
        dbHelper = new DownloadDbHelper(context);
    }
    
    /**
     * Builds the instance on the first call and returns that same instance afterwards.
     */
    static synchronized OfflineProviderImpl getInstance() {
        if (instance == null) {
            synchronized (OfflineProviderImpl.class) {
                if (instance == null) {
                    instance = new OfflineProviderImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns every stored record whose local path is an existing regular file, and an empty list
     * when storage is unmounted. All rows are read and the cursor is closed before any row is
     * deleted, so the pruning deletes never run while the query is open.
     */
    @Override
    public ArrayList getOfflineFiles() {
        ArrayList fileList = new ArrayList();
        if (!StorageUtils.isExternalStorageMounted()) {
            SyncLog.error("OfflineProviderImpl", "getAll record fail SDCard not ready!");
            return fileList;
        }
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("dlrelation", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            OfflineFileRecord fileInfo = cursorToInfo(cursor);
            fileList.add(fileInfo);
        }
        cursor.close();
        
        // drop records whose local file is gone
        Iterator iterator = fileList.iterator();
        while (iterator.hasNext()) {
            OfflineFileRecord data = (OfflineFileRecord) iterator.next();
            String path = data.getLocalPath();
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                // Goes through deleteRecord, which only acts on OfflineFileInfoImpl, and
                // cursorToInfo always builds that class. The local-file delete inside then has no
                // regular file to remove.
                deleteRecord(data);
                // iterator.remove keeps the returned list in step with the table. Removing from
                // fileList directly inside this loop would throw ConcurrentModificationException.
                iterator.remove();
            }
        }
        
        return fileList;
    }

    /**
     * Returns null when storage is unmounted, when no row matches, or when the row's local file is
     * missing or is not a regular file, and in that last case the row is deleted first. remotePath
     * is UNIQUE, so at most one row can match.
     */
    @Override
    public OfflineFileRecord getByRemotePath(String remotePath) {
        OfflineFileRecord fileInfo = null;
        if (!StorageUtils.isExternalStorageMounted()) {
            SyncLog.error("OfflineProviderImpl", "get record fail SDCard not ready!");
            return fileInfo;
        }
        
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("dlrelation", null, "remotePath"
                + "=?", new String[] { remotePath }, null, null, null, null);
        if (cursor.moveToFirst()) {
            fileInfo = cursorToInfo(cursor);
        }
        cursor.close();
        
        if (fileInfo != null) {
            String localPath = fileInfo.getLocalPath();
            File file = new File(localPath);
            if (!file.exists() || !file.isFile()) {
                deleteRecord(fileInfo);
                fileInfo = null;
            }
        }
        
        return fileInfo;
    }

    /**
     * Records of any other OfflineFileRecord type are ignored silently. Matching records are
     * deleted by row id together with their local file.
     */
    @Override
    public void deleteRecord(OfflineFileRecord record) {
        if (record instanceof OfflineFileInfoImpl) {
            deleteRecordByInfo((OfflineFileInfoImpl) record);
        }
    }

    /**
     * Unlike getOfflineFiles, this checks only File.exists, so a directory at localPath counts as
     * present. A stale row is removed through deleteRecordByPath, which needs mounted storage;
     * when storage is not mounted the row stays, but false is still returned.
     */
    @Override
    public boolean existsByLocalPath(String localPath) {
        boolean exists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("dlrelation", null, "localPath"
                + "=?", new String[] { localPath }, null, null, null, null);
        if (cursor.moveToFirst()) {
            exists = true;
        }
        cursor.close();
        
        if (exists) {
            File file = new File(localPath);
            if (!file.exists()) {
                deleteRecordByPath(localPath);
                exists = false;
            }
        }
        return exists;
    }

    /**
     * Both paths must match on the same row: a row pairing /a with /x gives false for (/a, /y). A
     * stale row is handled as in existsByLocalPath and deleted by localPath alone.
     */
    @Override
    public boolean existsByRemoteAndLocalPath(String remotePath,
            String localPath) {
        boolean exists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("dlrelation", null, "remotePath" + "=? AND " + "localPath" + "=?", new String[] { remotePath, localPath}, null, null, null, null);
        if (cursor.moveToFirst()) {
            exists = true;
        }
        cursor.close();
        
        if (exists) {
            File file = new File(localPath);
            if (!file.exists()) {
                deleteRecordByPath(localPath);
                exists = false;
            }
        }
        return exists;
    }
    
    /**
     * Empties the table without touching any local files. The delete count is the only success
     * signal, so an already empty table gives 0 and the failure line is logged as well.
     */
    void clearAll() {
        boolean success = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            success = db.delete("dlrelation", null, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        

        if (!success) {
            SyncLog.error("OfflineProviderImpl", "clearAll fail");
        }
        
    }
    
    /**
     * On success the new row id is stored in dlData, and updateRecord and deleteRecordByInfo
     * depend on it later. A duplicate remotePath or localPath breaks a UNIQUE column;
     * SQLiteDatabase.insert then returns -1 and this method returns false.
     */
    boolean insertRecord(OfflineFileInfoImpl dlData) {
        boolean success = false;
        if (!StorageUtils.isExternalStorageMounted()) {
            SyncLog.error("OfflineProviderImpl", "insert record fail SDCard not ready!");
            return success;
        }
        
        if (dlData.getRemotePath() == null || dlData.getLocalPath() == null) {
            SyncLog.error("OfflineProviderImpl", "insert record fail remotePath or localPath is null");
            return success;
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(dlData);
        try {
            long result = db.insert("dlrelation", null, values);
            if (result > 0) {
                success = true;
                dlData.setKeyID(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        

        if (!success) {
            SyncLog.error("OfflineProviderImpl", String.format("insert record fail remotePath(" + "%s), localPath(" + "%s)", dlData.getRemotePath(), dlData.getLocalPath()));
        }
        
        return success;
    }
    
    /**
     * Rewrites every column of the row whose _id equals dlData's key. A key of -1 marks a record
     * that was never inserted and is refused. Zero matching rows, for example after the row was
     * deleted, also counts as failure.
     */
    boolean updateRecord(OfflineFileInfoImpl dlData) {
        boolean success = false;
        if (!StorageUtils.isExternalStorageMounted()) {
            SyncLog.error("OfflineProviderImpl", "update record fail SDCard not ready!");
            return success;
        }
        
        if (dlData.getKeyID() == -1) {
            SyncLog.error("OfflineProviderImpl", "update record fail dlData.getKeyID() is -1!");
            return success;
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(dlData);
        String[] whereArgs = new String[] {String.valueOf(dlData.getKeyID())};
        try {
            success = db.update("dlrelation", values, "_id" + "=?", whereArgs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        if (!success) {
            SyncLog.error("OfflineProviderImpl", String.format("update record fail remotePath(" + "%s), localPath(" + "%s)", dlData.getRemotePath(), dlData.getLocalPath()));
        }
        
        return success;
    }
    
    /**
     * Deletes the row by _id and then, only if a row was removed, the local file at its localPath.
     * When storage is unmounted or the key is -1, nothing is touched.
     */
    boolean deleteRecordByInfo(OfflineFileInfoImpl dlData) {
        boolean success = false;
        if (!StorageUtils.isExternalStorageMounted()) {
            SyncLog.error("OfflineProviderImpl", "delete by info fail SDCard not ready!");
            return success;
        }
        
        if (dlData.getKeyID() == -1) {
            SyncLog.error("OfflineProviderImpl", String.format("delete by info fail " + "keyID is -1, remotePath(" + 
                    "%s), localPath(" + "%s)", dlData.getRemotePath(), dlData.getLocalPath()));
            return success;
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = new String[] {String.valueOf(dlData.getKeyID())};
        
        try {
            success = db.delete("dlrelation", "_id" + "=?", whereArgs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        if (success) {
            deleteLocalFile(dlData.getLocalPath());
        } else {
            SyncLog.error("OfflineProviderImpl", String.format("delete by info fail remotePath(" + "%s), localPath(" + "%s)", dlData.getRemotePath(), dlData.getLocalPath()));
        }
        
        return success;
    }
    
    /**
     * Removes the row with this localPath, of which there is at most one because the column is
     * UNIQUE, and then removes the file itself. When no row matches, the file stays in place and
     * an error is logged.
     */
    boolean deleteRecordByPath(String localPath) {
        boolean success = false;
        if (!StorageUtils.isExternalStorageMounted()) {
            SyncLog.error("OfflineProviderImpl", "delete by path fail SDCard not ready!");
            return success;
        }
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] whereArgs = new String[] {localPath};
        
        try {
            success = db.delete("dlrelation", "localPath" + "=?", whereArgs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (success) {
            deleteLocalFile(localPath);
        } else {
            SyncLog.error("OfflineProviderImpl", String.format("delete by path fail localPath(" + "%s)", localPath));
        }
        
        return success;
    }
    
    /**
     * Returns the first matching row exactly as stored, with no storage check and no
     * file-existence check. A null remotePath switches to a match on localPath alone; otherwise
     * both paths must match.
     */
    OfflineFileInfoImpl findRecord(String remotePath, String localPath) {

        OfflineFileInfoImpl dlData = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        if (remotePath != null) {
            cursor = db.query("dlrelation", null, "remotePath" + "=? AND " + "localPath" + "=?", new String[] { remotePath, localPath }, null, null, null, null);
        } else {
            cursor = db.query("dlrelation", null, "localPath" + "=?", new String[] { localPath }, null, null, null, null);
        }
        if (cursor.moveToFirst()) {
            dlData = cursorToInfo(cursor);
        }
        cursor.close();
        
        return dlData;
    }
    
    /**
     * Merges a server answer into dlData and then always saves it with updateRecord. Whether
     * VRIUS_FILE is kept is decided by the dlStatus argument, not by dlData's own status.
     */
    void updateStatus(RemoteFileInfo remoteFileInfo, 
            OfflineFileInfoImpl dlData, OfflineStatus dlStatus) {
        // set new status if update remote info success
        if (remoteFileInfo.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            // For a 404 the remote fields are reset to the local ones, so the record matches what
            // was downloaded. The status becomes UP_TO_DATE unless dlStatus is VRIUS_FILE, in
            // which case dlData's status is left as it is.
            dlData.setRemoteETag(dlData.getLocalETag());
            dlData.setRemoteLastModified(dlData.getLocalLastModified());
            dlData.setRemoteContentLength(dlData.getLocalContentLength());
            dlData.setRemoteContentMD5(dlData.getLocalContentMD5());
            if (!dlStatus.equals(OfflineStatus.VRIUS_FILE)) {
                dlData.setStatus(OfflineStatus.UP_TO_DATE);
            }

        } else if (remoteFileInfo.getStatusCode() == HttpURLConnection.HTTP_OK) {
            // An answer with an epoch last-modified, or one whose scan is still running, leaves
            // dlData unchanged, but the record is still saved below.
            if (!FileUtils.isEpochTime(remoteFileInfo.getLastModified()) && !remoteFileInfo.isScanning()) {
                dlData.setRemoteETag(remoteFileInfo.getETag());
                dlData.setRemoteLastModified(remoteFileInfo.getLastModified());
                dlData.setRemoteContentLength(remoteFileInfo.getContentLength());
                dlData.setRemoteContentMD5(remoteFileInfo.getContentMD5());
                dlData.setVirusScan(remoteFileInfo.getVirusScan());
                // The outcomes are: ETag changed and virusScan empty gives OUT_OF_DATE; ETag
                // changed with virusScan text gives UP_TO_DATE; same ETag and virusScan empty
                // gives UP_TO_DATE; same ETag with virusScan text gives VRIUS_FILE.
                if (!dlData.getLocalETag().equals(remoteFileInfo.getETag())) {
                    if (remoteFileInfo.getVirusScan().length() == 0) {
                        dlData.setStatus(OfflineStatus.OUT_OF_DATE);
                    } else {
                        dlData.setStatus(OfflineStatus.UP_TO_DATE);
                    }
                } else {
                    if (remoteFileInfo.getVirusScan().length() == 0) {
                        dlData.setStatus(OfflineStatus.UP_TO_DATE);
                    } else {
                        dlData.setStatus(OfflineStatus.VRIUS_FILE);
                    }
                }
            }
        } else if (remoteFileInfo.getStatusCode() == 11085) {
            // Status code 11085 gets the same treatment as 404.
            dlData.setRemoteETag(dlData.getLocalETag());
            dlData.setRemoteLastModified(dlData.getLocalLastModified());
            dlData.setRemoteContentLength(dlData.getLocalContentLength());
            dlData.setRemoteContentMD5(dlData.getLocalContentMD5());
            if (!dlStatus.equals(OfflineStatus.VRIUS_FILE)) {
                dlData.setStatus(OfflineStatus.UP_TO_DATE);
            }
        }
        // Runs for every status code, including codes that no branch handles, so the row is
        // rewritten even when nothing changed.
        updateRecord(dlData);
    }
    /**
     * migrate offline files database record to new api path
     */
    void migrateToApiVersion(String newApiPrefix) {
        SyncLog.warn("OfflineProviderImpl", String.format("migrate to newApiVersion(%s)",
                newApiPrefix));
        // All rows are collected and the cursor is closed before any updateRecord call writes to
        // the table.
        ArrayList<OfflineFileInfoImpl> fileList = new ArrayList<OfflineFileInfoImpl>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("dlrelation", null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            OfflineFileInfoImpl fileInfo = cursorToInfo(cursor);
            fileList.add(fileInfo);
        }
        cursor.close();

        for (OfflineFileInfoImpl fileInfo : fileList) {
            String remotePath = fileInfo.getRemotePath();
            if (remotePath.startsWith(newApiPrefix)) {
                SyncLog.warn("OfflineProviderImpl", "not need to migrate!");
                // Skips a row that already starts with the prefix. Rows after it are still
                // checked.
                continue;
            }
            // Swaps the first two path segments for newApiPrefix, and the backslash makes split
            // treat the separator literally. For /api/v1/docs/a.txt the split gives an empty first
            // element, then api and v1, so oldPath is /api/v1/. With the prefix /api/v2/ the path
            // becomes /api/v2/docs/a.txt. The prefix needs its own leading and trailing separators
            // for the result to keep that shape.
            String[] remotePathArray = remotePath.split("\\" + File.separator);
            String oldPath = File.separator + remotePathArray[1] + File.separator
                    + remotePathArray[2] + File.separator;
            remotePath = remotePath.replace(oldPath, newApiPrefix);
            fileInfo.setRemotePath(remotePath);
            // updateRecord returns early when storage is unmounted, and the row then keeps its old
            // path.
            updateRecord(fileInfo);
        }
    }
    

    /**
     * Status is stored as 1 for OUT_OF_DATE, 2 for VRIUS_FILE and 0 for anything else, and
     * cursorToInfo must decode the same numbers. _id is left out, so an insert gets a fresh key
     * and an update keeps the existing one.
     */
    private ContentValues toContentValues(OfflineFileInfoImpl dlData) {
        ContentValues values = new ContentValues();
        values.put("remotePath", dlData.getRemotePath());
        values.put("remoteETag", dlData.getRemoteETag());
        values.put("remoteLastModified",
                dlData.getRemoteLastModified());
        values.put("remoteContentLength",
                dlData.getRemoteContentLength());
        values.put("remoteContentMD5",
                dlData.getRemoteContentMD5());
        values.put("localPath", dlData.getLocalPath());
        values.put("localETag", dlData.getLocalETag());
        values.put("localLastModified",
                dlData.getLocalLastModified());
        values.put("localContentLength",
                dlData.getLocalContentLength());
        values.put("localContentMD5", dlData.getLocalContentMD5());
        values.put("virusScan", dlData.getVirusScan());
        if (dlData.getStatus().equals(OfflineStatus.OUT_OF_DATE)) {
            values.put("status", 1);
        } else if (dlData.getStatus().equals(OfflineStatus.VRIUS_FILE)) {
            values.put("status", 2);
        } else {
            values.put("status", 0);
        }
        return values;
    }
    
    /**
     * Reads each column by position, following the CREATE TABLE order in DownloadDbHelper: 0 is
     * _id, 1 to 5 are the remote fields, 6 to 10 the local ones, 11 is virusScan and 12 is status.
     * The queries here pass null columns, which selects all of them in that order, so adding or
     * reordering a column shifts every index. An unknown status number reads back as UP_TO_DATE.
     */
    private OfflineFileInfoImpl cursorToInfo(Cursor cursor) {
        OfflineFileInfoImpl fileInfo = new OfflineFileInfoImpl();
        fileInfo.setKeyID(cursor.getLong(0));
        fileInfo.setRemotePath(cursor.getString(1));
        fileInfo.setRemoteETag(cursor.getString(2));
        fileInfo.setRemoteLastModified(cursor.getString(3));
        fileInfo.setRemoteContentLength(cursor.getLong(4));
        fileInfo.setRemoteContentMD5(cursor.getString(5));
        fileInfo.setLocalPath(cursor.getString(6));
        fileInfo.setLocalETag(cursor.getString(7));
        fileInfo.setLocalLastModified(cursor.getString(8));
        fileInfo.setLocalContentLength(cursor.getLong(9));
        fileInfo.setLocalContentMD5(cursor.getString(10));
        fileInfo.setVirusScan(cursor.getString(11));
        int dlStatus = cursor.getInt(12);
        if (dlStatus == 1) {
            fileInfo.setStatus(OfflineStatus.OUT_OF_DATE);
        } else if (dlStatus == 2) {
            fileInfo.setStatus(OfflineStatus.VRIUS_FILE);
        } else {
            fileInfo.setStatus(OfflineStatus.UP_TO_DATE);
        }
        return fileInfo;
    }

    /**
     * Only a regular file is deleted; a directory or a missing path is left alone, and the result
     * of the delete is not checked.
     */
    private void deleteLocalFile(String localPath) {
        File file = new File(localPath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
