/*
 * Runs with the previous and current app version codes to decide whether stored data must be
 * wiped. A previous code of 0 always clears everything; a changed code clears only when the saved
 * login parameters cannot be read; an unchanged code leaves data alone. Clearing resets
 * preferences and core data, then passes both hidden external-storage folders to
 * FileUtils.startFileTask.
 */
package com.pelsavio.safesync4biz.util;

import android.os.Environment;

import com.pelsavio.safesync.core.loginparam.EnterpriseLoginParam;
import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.data.AppPreferences;

import java.io.File;

public class Migrator {
    private static final String safeSyncDir = Environment.getExternalStorageDirectory().getPath() + File.separator + ".safesync"; 
    private static final String tmpDir = Environment.getExternalStorageDirectory().getPath() + File.separator + ".safesynctmp";
    
    private static final AppPreferences appSettings = AppPreferences.getInstance();
    
    /** Migrate app data from preVersionCode to curVersionCode */
    public static void migrate(int preVersionCode, int curVersionCode) {
        SafeSyncLog.logDebug("Migrator", String.format("preVersionCode(%d), curVersionCode(%d)", preVersionCode, curVersionCode));

        if (preVersionCode == 0) {
            SafeSyncLog.logDebug("Migrator", "Install first to clear old date!");
            clearAllData();
        } else if (preVersionCode != curVersionCode) {
            EnterpriseLoginParam loginParam = null;
            // An exception while reading the login parameters is handled the same way as a null
            // result and leads to a full wipe.
            try {
                loginParam = appSettings.getLoginParam();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (loginParam == null) {
                SafeSyncLog.logDebug("Migrator", "Can not get new format login param to clear date!");
                clearAllData();
            }
        }
    }

    /** Clear all cached data */
    private static void clearAllData() {
        appSettings.clearAll();
        CoreFacade.getInstance().clearData(true);
        FileUtils.startFileTask(safeSyncDir);
        FileUtils.startFileTask(tmpDir);
    }
}
