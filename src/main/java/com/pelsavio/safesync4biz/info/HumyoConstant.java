package com.pelsavio.safesync4biz.info;

/**
 * Values shared across the app. The paths are set at run time: serverHostUrl on login,
 * storageDirectory when the product file is loaded, cacheDirectory and logDirectory when the root
 * folder listing arrives.
 */
public final class HumyoConstant {

    /** Server address, e.g. "https://localhost"; null until the login screen or the splash screen sets it. */
    public static String serverHostUrl = null;

    /** Id of the folder that searches run in. */
    public static String cacheDirectory = null;

    /** URI of the "Share" folder under the team root. */
    public static String logDirectory = null;

    /** Local download folder. */
    public static String storageDirectory = null;

    public enum ViewStyle {
        ListView, GridView
    }

    public enum MediaType {
        All, Images, Audios, Videos
    }

    private HumyoConstant() {
    }
}
