package com.pelsavio.safesync4biz.info;

import android.os.Environment;
import android.text.Html;

import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Product settings read once from the product file in the assets folder. Texts may hold the
 * {{short_name}} and {{full_name}} placeholders, which the with*ProductName methods fill in.
 */
public final class AppConfig {
    private static final String TAG = "AppConfig";

    /**
     * The product file: a properties file at the root of the assets folder.
     */
    private static final String PRODUCT_FILE = "product.properties";

    private static final String SHORT_NAME_TAG = "{{short_name}}";
    private static final String FULL_NAME_TAG = "{{full_name}}";

    private static String shortProductName = "";
    private static String fullProductName = "";

    /** Cache size in GB; CoreFacade.setCacheSize takes it times 1024, in MB. */
    public static int cacheSize = 0;
    public static boolean eulaRequired = false;
    public static boolean showEula = false;
    public static boolean betaBuild = false;
    /** Server preset on the login screen; empty when the user types it. */
    public static String serverUrl = "";
    /** Name of the download folder under the external storage root. */
    public static String offlineFolder = "";
    public static String[] feedbackEmails = new String[0];

    private AppConfig() {
    }

    /**
     * Reads the product file. Returns false when it is missing, unreadable or lacks the product
     * names or the offline folder.
     */
    public static boolean loadProductFile() {
        Properties product = new Properties();
        InputStream in = null;
        try {
            in = SafeSyncApplication.getAppContext().getAssets().open(PRODUCT_FILE);
            product.load(in);
        } catch (IOException e) {
            SafeSyncLog.logError(TAG, "Can not read " + PRODUCT_FILE + ": " + e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        shortProductName = product.getProperty("short_name", "").trim();
        fullProductName = product.getProperty("full_name", "").trim();
        offlineFolder = product.getProperty("offline_folder", "").trim();
        if (shortProductName.length() == 0 || fullProductName.length() == 0 || offlineFolder.length() == 0) {
            SafeSyncLog.logError(TAG, "Product names or offline folder missing");
            return false;
        }
        serverUrl = product.getProperty("server_url", "").trim();
        eulaRequired = Boolean.parseBoolean(product.getProperty("eula_required", "false").trim());
        showEula = Boolean.parseBoolean(product.getProperty("show_eula", "false").trim());
        betaBuild = Boolean.parseBoolean(product.getProperty("beta_build", "false").trim());
        try {
            cacheSize = Integer.parseInt(product.getProperty("cache_size", "0").trim());
        } catch (NumberFormatException e) {
            SafeSyncLog.logError(TAG, "Bad cache_size");
            return false;
        }
        String emails = product.getProperty("feedback_emails", "").trim();
        feedbackEmails = emails.length() > 0 ? emails.split("\\s*,\\s*") : new String[0];

        // Downloads go to this folder under the external storage root.
        HumyoConstant.storageDirectory = Environment.getExternalStorageDirectory().getPath()
                + File.separator + offlineFolder;
        return true;
    }

    /**
     * Puts the short product name in place of each {{short_name}} in text.
     */
    public static String withShortProductName(String text) {
        return text.replace(SHORT_NAME_TAG, shortProductName);
    }

    /**
     * Puts the full product name in place of each {{full_name}} in text.
     */
    public static String withFullProductName(String text) {
        return text.replace(FULL_NAME_TAG, fullProductName);
    }

    /**
     * Fills in both product names.
     */
    public static String formatText(String text) {
        return withFullProductName(withShortProductName(text));
    }

    /**
     * Fills in both product names and reads the result as HTML, for texts holding markup such as
     * line breaks.
     */
    public static CharSequence formatMessage(String text) {
        return Html.fromHtml(formatText(text));
    }
}
