/*
 * Thin wrapper over android.util.Log that adds a fixed prefix to every tag; each level method
 * forwards the message unchanged.
 */
package com.pelsavio.safesync4biz.util;

import android.util.Log;

/**
 * App specific log wrapper.
 */
public class SafeSyncLog {
    private static String tagPrefix = "[SafeSyncEnt] "; // Prefix to identify logs from this app.
    
    public static void logDebug(String tag, String msg) {
            Log.d(tagPrefix + tag, msg);
    }

    public static void logError(String tag, String msg) {
            Log.e(tagPrefix + tag, msg);
    }

    public static void logInfo(String tag, String msg) {
            Log.i(tagPrefix + tag, msg);
    }

    public static void logWarning(String tag, String msg) {
            Log.w(tagPrefix + tag, msg);
    }
}
