/*
 * Gathers diagnostic files into a zip archive in the app's external storage. The working files
 * live in the internal files directory: a device-info log written fresh each time, the debug log
 * that LogService's logcat process fills, and an optional crash log. createZipFile deletes earlier
 * archives, writes and collects these files, zips them, then deletes the sources, including the
 * debug log. It returns the archive only if it is non-empty. The singleton's directory paths are
 * fixed at construction, except that the external path is looked up again while it is null.
 */
package com.pelsavio.safesync4biz.log;

import android.content.Context;

import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogFileManager {

  private static LogFileManager instance = null;
  private String filesDir = null; // /data/{pkg}/files
  /**
   * Null when external storage is unavailable at construction; ensureZipDir retries the lookup.
   */
  private String zipDir = null; // /storage/sdcard/Android/data/{pkg}/files/log

  public static LogFileManager getInstance() {
    if (instance == null) {
      synchronized (LogFileManager.class) {
        if (instance == null) {
          instance = new LogFileManager();
        }
      }
    }
    return instance;
  }

  private LogFileManager() {
    Context appContext = SafeSyncApplication.getAppContext();
    filesDir = appContext.getFilesDir().getAbsolutePath();
    File extDir = appContext.getExternalFilesDir("log");
    zipDir = (extDir != null) ? extDir.getAbsolutePath() : null;
  }

  /**
   * True when the directory already exists or mkdirs creates it; createZipFile ignores the result.
   */
  private boolean ensureFilesDir() {
    File dir = new File(filesDir);
    boolean success = false;
    if (dir.exists() && dir.isDirectory()) {
      success = true;
    } else {
      success = dir.mkdirs();
    }
    return success;
  }

  /**
   * Returns false when external storage still gives no directory, which makes createZipFile return
   * null before touching any file.
   */
  private boolean ensureZipDir() {
    if (zipDir == null) {
      File extDir = SafeSyncApplication.getAppContext().getExternalFilesDir("log");
      if (extDir == null) {
        return false;
      }
      zipDir = extDir.getAbsolutePath();
    }
    File dir = new File(zipDir);
    boolean success = false;
    if (dir.exists() && dir.isDirectory()) {
      success = true;
    } else {
      success = dir.mkdirs();
    }
    return success;
  }

  /**
   * Recreates device_info.log from DeviceInfo and appends it to the list. If the file cannot be
   * opened the list is left unchanged, while a write error still adds the partly written file.
   */
  private void writeDeviceInfoLog(ArrayList fileList) {
    File f = null;
    FileOutputStream fos = null;
    HashMap info = null;
    if (fileList != null) {
      f = new File(filesDir, "device_info.log");
      if (f.exists()) {
        f.delete();
      }
      try {
        fos = new FileOutputStream(f.getAbsoluteFile());
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        fos = null;
      }

      if (fos != null) {
        info = DeviceInfo.collectDeviceInfo();
        if (info != null) {
          try {
            for (String k : (Set<String>) info.keySet()) {
              fos.write((k + " = " + (String) info.get(k) + "\n").getBytes());
            }
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            try {
              fos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          fileList.add(f);
        } else {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Adds the debug log only when it is a non-empty regular file, so an empty capture adds no zip
   * entry.
   */
  private void addDebugLog(ArrayList fileList) {
    if (fileList != null) {
      File f = new File(filesDir, "app_debug.log");
      if (f.exists() && f.isFile() && f.length() > 0) {
        fileList.add(f);
      }
    }
  }

  /**
   * Writes a header line and the crash text to a fresh file; skipped entirely for null or empty
   * text, which is always the case for the one-argument createZipFile.
   */
  private void writeCrashLog(ArrayList fileList, String crashInfo) {
    File f = null;
    FileOutputStream fos = null;
    if (fileList != null && crashInfo != null && crashInfo.length() > 0) {
      f = new File(filesDir, "app_carsh.log");
      if (f.exists()) {
        f.delete();
      }
      try {
        fos = new FileOutputStream(f.getAbsolutePath());
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        fos = null;
      }
      if (fos != null) {
        try {
          fos.write(("-= Crash Information =- \n").getBytes());
          fos.write(crashInfo.getBytes());
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        fileList.add(f);
      }
    }
  }

  /**
   * Each file is read whole into one buffer sized from its length and stored under its bare name.
   * An exception while reading or writing an entry is printed and ends the loop, but the stream is
   * still closed, so the archive may hold fewer entries. Only a failure to open the output file is
   * thrown to the caller.
   */
  private void zipFiles(ArrayList fileList, File zipFile) throws IOException {
    FileOutputStream fos = new FileOutputStream(zipFile);
    ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
    String name = null;
    File tmp = null;
    FileInputStream fis;
    byte[] buf = null;
    try {
      for (File file : (ArrayList<File>) fileList) {
        name = file.getName();
        tmp = file;
        buf = new byte[(int) tmp.length()];
        fis = new FileInputStream(tmp);
        try {
          fis.read(buf);
        } finally {
          fis.close();
        }
        zos.putNextEntry(new ZipEntry(name));
        zos.write(buf);
        zos.closeEntry();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      zos.close();
    }
  }

  /**
   * Same path that addDebugLog checks; LogService hands it to the logcat process as its output
   * file.
   */
  final String getDebugLogPath() {
    return (filesDir + File.separator + "app_debug.log");
  }

  public final File createZipFile(String name) {
    return createZipFile(name, null);
  }

  /**
   * Returns null when name is null or empty, when the zip directory cannot be prepared, or when
   * the archive ends up missing or empty; for example, name "SSFE_1" becomes SSFE_1.zip in the
   * external log directory.
   */
  public final File createZipFile(String name, String crashInfo) {
    File zip = null;
    File[] lst = null;
    int length = 0;

    if (name != null && name.length() > 0) {
      if (!name.endsWith(".zip")) {
        name += ".zip";
      }

      if (!ensureZipDir()) {
        SafeSyncLog.logError("LogRetriever", String.format("initialize mZipDir(%s) fail", zipDir));
        return zip;
      }

      // => delete old zip
      File zipDirFile = new File(zipDir);
      // Every file whose name starts with "SSFE_" is removed before the new archive is written,
      // while other files in the directory are left.
      if (zipDirFile.listFiles() != null && zipDirFile.listFiles().length > 0) {
        lst = zipDirFile.listFiles();
        length = lst.length;
        for (int i = 0; i < length; ++i) {
          File file = lst[i];
          if (file.getName().startsWith("SSFE_")) {
            file.delete();
          }
        }
      }
      ensureFilesDir();

      // => prepare log file list
      ArrayList fileList = new ArrayList();
      // device info
      // /data/{pkg}/files/device_info.log
      writeDeviceInfoLog(fileList);
      // app debug log
      // /data/{pkg}/files/app_debug.log
      addDebugLog(fileList);
      // crash info
      // /data/{pkg}/files/app_carsh.log
      writeCrashLog(fileList, crashInfo);

      // => zip logs
      zip = new File(zipDir, name);
      // When nothing was collected, no zip is written and the check below turns the result into
      // null.
      if (fileList.size() > 0) {
        try {
          zip.createNewFile();
          zipFiles(fileList, zip);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      // => delete log files to release space
      for (File file : (ArrayList<File>) fileList) {
        try {
          if (file.exists() && file.isFile()) {
            if (!file.delete()) {
              // delete old log file fail.
              SafeSyncLog.logDebug("LogRetriever",
                  String.format("delete log file(%s) fail", file.getAbsoluteFile()));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      fileList.clear();

      // A zip that failed part way may exist but be empty, so both a missing and an empty file
      // count as failure.
      if (!(zip.exists() && zip.length() > 0)) {
        SafeSyncLog.logError("LogRetriever", "getZipFile fail");
        zip = null;
      }
    }

    return zip;
  }
}
