/*
 * Builds a map of device properties for the diagnostic archive: Build fields, a root check, the
 * configured locale's country and language, and the app's full version. LogFileManager writes each
 * entry as a "key = value" line, and HashMap fixes no order for those lines.
 */
package com.pelsavio.safesync4biz.log;

import android.os.Build;

import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.util.AppUtils;

import java.io.File;
import java.util.HashMap;

class DeviceInfo {
  /**
   * Looks for an executable file named su in each PATH directory, or in a fixed list of system
   * directories when PATH is unset; an error on one directory is printed and the search goes on.
   */
  private static boolean hasSuBinary() {
    final String suBinaryName = "su";
    String paths = System.getenv("PATH");
    String[] pathAry = paths != null ? paths.split(":") : "/sbin:/system/sbin:/system/bin:/system/xbin".split(":");
    for (String dir : pathAry) {
      try {
        File f = new File(dir, suBinaryName);
        if (f.isFile() && f.exists() && f.canExecute()) {
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }
  
  private static String getRootStatus() {
    return hasSuBinary() ? "rooted" : "unrooted";
  }

  private static String getCountry() {
    return SafeSyncApplication.getAppContext().getResources().getConfiguration().locale.getCountry();
  }
  
  private static String getLanguage() {
    return SafeSyncApplication.getAppContext().getResources().getConfiguration().locale.getLanguage();
  }
  
  static HashMap collectDeviceInfo() {
    HashMap info = new HashMap();  

    // hw descriptor
    info.put("OS Version", Build.VERSION.RELEASE);
    info.put("Build Version", Build.DISPLAY);
    info.put("Model", Build.MODEL);
    info.put("Product Name", Build.PRODUCT);
    info.put("Board Name", Build.BOARD);
    info.put("Brand", Build.BRAND);
    info.put("Fingerprint", Build.FINGERPRINT);
    info.put("Manufacture", Build.MANUFACTURER);
    info.put("Bootloader Version", Build.BOOTLOADER);
    info.put("Hardware Name", Build.HARDWARE);

    // detailed info
    info.put("Rooted", getRootStatus());
    info.put("Country", getCountry());
    info.put("Language", getLanguage());
    info.put("App Build Number", AppUtils.getFullVersion());

    return info;
  }
}
