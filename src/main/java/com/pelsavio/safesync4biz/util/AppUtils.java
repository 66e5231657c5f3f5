/*
 * Static helpers used across the app: reading the package version, choosing the localized EULA
 * asset and date-time layout, formatting byte sizes, mapping file type strings to drawables,
 * applying size and extension limits from AppPreferences, checking runtime permissions, and
 * launching the settings or splash screen. Every method that needs resources, assets or activities
 * goes through one application context captured when the class loads. The date formatters are
 * shared static instances used without any locking.
 */
package com.pelsavio.safesync4biz.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.HumyoNode;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync.core.util.StorageUtils;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.data.AppPreferences;
import com.pelsavio.safesync4biz.data.TransferManager;
import com.pelsavio.safesync4biz.info.AppConfig;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.setting.SettingActivity;
import com.pelsavio.safesync4biz.ui.SplashActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * App-specific helper methods.
 */
public class AppUtils {

    /**
     * Date-only layout used for the share-link expiry date.
     */
    private static final SimpleDateFormat dateFormat;

    static {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat = df_yyyy_MM_dd;
    }
    
    /**
     * Default twelve-hour layout with the marker after the time; KK counts hours 0 to 11, so half
     * past noon prints as 00:30:00 PM.
     */
    private static final SimpleDateFormat usDateTimeFormat;

    static {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df_MM_dd_yyyy_hh_mm_a = new SimpleDateFormat("MM/dd/yyyy KK:mm:ss aa");
        usDateTimeFormat = df_MM_dd_yyyy_hh_mm_a;
    }

    /**
     * Layout used when the configured language is Chinese; it puts the AM/PM marker before the
     * time.
     */
    private static final SimpleDateFormat zhDateTimeFormat;

    static {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df_yyyy_slashes_MM_dd_a_hh_mm = new SimpleDateFormat("yyyy/MM/dd aa KK:mm:ss");
        zhDateTimeFormat = df_yyyy_slashes_MM_dd_a_hh_mm;
    }

    /**
     * Layout used for Japanese: year first, with the AM/PM marker after the time.
     */
    private static final SimpleDateFormat jaDateTimeFormat;

    static {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df_yyyy_slashes_MM_dd_hh_mm_a = new SimpleDateFormat("yyyy/MM/dd KK:mm:ss aa");
        jaDateTimeFormat = df_yyyy_slashes_MM_dd_hh_mm_a;
    }

    /**
     * Compact stamp with a date part, an underscore and a 24-hour time part, used by
     * generateFileName.
     */
    private static final SimpleDateFormat fileStampFormat;

    static {
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df_yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss");
        fileStampFormat = df_yyyyMMdd_HHmmss;
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, so 1.50 prints as 1.5 and 2.00 as 2.
     */
    private static final DecimalFormat sizeFormat = new DecimalFormat("#.##");
    
    /**
     * Read once when the class loads; if the application context is still null at that moment, it
     * stays null for the life of the class.
     */
    private static final Context appContext = SafeSyncApplication.getAppContext();

    /**
     * If the asset file exists.
     */
    public static boolean assetExists(String name) {
        // Only the root of the assets folder is listed, so a name inside a subfolder is never
        // found; a failed listing leaves list null and the result is false.
        final AssetManager am = appContext.getAssets();
        List<String> list = null;
        try {
            list = Arrays.asList(am.list(""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list != null && list.contains(name);
    }

    /**
     * Requires SDK version to be at least.
     */
    public static boolean isSdkVersionAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Get android app version (versionName field).
     */
    public static String getAppVersionName() {
    	// Returns null instead of throwing when the package info cannot be read; getFullVersion
    	// relies on that null.
    	String version = null;
        try {
            version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Get android app version (versionCode field).
     */
    public static int getAppVersionCode() {
        try {
            // Unlike getAppVersionName, a lookup failure here becomes an unchecked exception.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // Should never happen!
            throw new RuntimeException("Could not get app version code!");
        }
    }

    /**
     * Get full android app version.
     */
    public static String getFullVersion() {
        String versionName = AppUtils.getAppVersionName();
        String versionCode = String.valueOf(AppUtils.getAppVersionCode());
        // With versionName 2.1 and versionCode 34 the result is 2.1.34; with no name it is just
        // 34.
        return versionName != null ? String.format("%s.%s", versionName, versionCode) : String.format("%s", versionCode);
    }

    /**
     * Gets eula url for the app version.
     */
    public static String getEulaUrl() {
        // Fallback page used when no locale-specific page is bundled.
        final String REGION_DEFAULT = "TMSafeSync_Eula.htm";
        final String country = appContext.getResources().getConfiguration().locale.getCountry();
        final String language = appContext.getResources().getConfiguration().locale.getLanguage();
        String eulaAssetName;
        // Non-Chinese languages choose the page by country alone, so country DE gives the _DE
        // suffix. Chinese uses the language plus the upper-cased country, so zh with TW gives
        // _zh_TW, and Chinese regions get separate pages.
        if (!language.toUpperCase(Locale.getDefault()).equals("ZH")) {
            eulaAssetName = "TMSafeSync_Eula_" + country + ".htm";
        } else {
            eulaAssetName = "TMSafeSync_Eula_" + language + (country != null ? "_" + country.toUpperCase(Locale.getDefault()) : "") + ".htm";
        }
        String eulaLocal;
        if (assetExists(eulaAssetName)) {
            eulaLocal = "file:///android_asset/" + eulaAssetName;
        } else {
            eulaAssetName = REGION_DEFAULT;
            eulaLocal = "file:///android_asset/" + eulaAssetName;
        }
        return eulaLocal;
    }

    /**
     * Format file size in KB/MB/...
     */
    public static String formatFileSize(long fileLen) {
    	// Thresholds step by 1024. Sizes of 0 and 1 use the singular byte unit, 1536 bytes gives
    	// 1.5 KB, and 5,000,000 bytes gives 4.77 MB.
    	if (fileLen < 1024) {  // 1KB = 1024bytes.
            String fileSizeString = Long.toString(fileLen);
            if (fileLen <= 1)
            	return appContext.getString(R.string.file_unit_byte, fileSizeString);
            else
            	return appContext.getString(R.string.file_unit_bytes, fileSizeString);
        } else if (fileLen < 1024 * 1024) {  // 1KB = 1024bytes, 1MB = 1024KB
            // Float division keeps the fraction that long division would drop.
            String fileSizeString = sizeFormat.format(fileLen / 1024f);
            return appContext.getString(R.string.file_unit_kb, fileSizeString);
        } else if (fileLen < 1024 * 1024 * 1024) {  // 1MB = 1024 * 1024bytes, 1GB = 1024MB
            String fileSizeString = sizeFormat.format(fileLen / (1024f * 1024f));
            return appContext.getString(R.string.file_unit_mb, fileSizeString);
        } else {
            // Anything from 1 GB upward stays in GB, so 3 TB prints as 3072 GB.
            String fileSizeString = sizeFormat.format(fileLen / (1024f * 1024f * 1024f));
            return appContext.getString(R.string.file_unit_gb, fileSizeString);
        }
    }

    /**
     * Format the date string for display.
     */
    public static String formatDateTime(long dateInSec) {
    	// The argument is passed straight to new Date, so it is treated as milliseconds since the
    	// epoch.
    	final String language = appContext.getResources().getConfiguration().locale.getLanguage();
    	// Only the language is matched, so every Chinese region gets the same layout, and all
    	// other languages fall through to the US-style layout.
    	if (language.equalsIgnoreCase("ZH")) {
    		return zhDateTimeFormat.format(new Date(dateInSec));
    	} else if (language.equalsIgnoreCase("JA")) {
    		return jaDateTimeFormat.format(new Date(dateInSec));
    	}
    	// default format
        return usDateTimeFormat.format(new Date(dateInSec));
    }

    /**
     * Gets the default locale's language code in lower case.
     */
    public static String getLanguageCode() {
    	// Reads the JVM default locale, which may differ from the resource configuration locale
    	// that formatDateTime and getEulaUrl use.
    	return "" + java.util.Locale.getDefault().getLanguage().toLowerCase(java.util.Locale.getDefault());
    }

    /**
     * File size exceeds the max size in MB from the app preferences.
     */
    public static boolean exceedsMaxFileSize(long fileSizeInBytes) {
        // Do nothing if no limit set.
        final long limitMbForNothing = 0;
        // The preference is in megabytes and 0 means no limit. With a limit of 10, a file of
        // 10,485,760 bytes passes and one of 10,485,761 bytes exceeds it.
        final long compareBase = 1024 * 1024;
        final long limitBytesForNothing = limitMbForNothing * compareBase;
        final long limitBytesForAppSettings = AppPreferences.getInstance().getBlockSize() * compareBase;
        return (limitBytesForAppSettings > limitBytesForNothing) && (fileSizeInBytes > limitBytesForAppSettings);
    }

    /**
     * Whether the file's extension is in the extension list from the app preferences.
     */
    public static boolean isFileTypeAllowed(String fileName) {
        final String fileExt = FileUtils.getExtension(fileName);
        final String extList = AppPreferences.getInstance().getBlockType();
        // True only when both strings are non-empty and the stored list contains the extension.
        // The match is a case-sensitive substring test, so an extension that is part of a longer
        // listed one, such as doc inside docx, also matches.
        return (extList.length() > 0) && (fileExt.length() > 0) && extList.contains(fileExt);
    }

    /**
     * Performs app logout.
     */
    public static void logout() {
    	// Clears in this order: pending transfer notifications, stored login data, then the core
    	// layer's data with the false flag. restartToSplash runs this before relaunching.
    	TransferManager.getInstance().cancelAllNotifications();
    	AppPreferences.getInstance().clearLoginData();
    	CoreFacade.getInstance().clearData(false);
    }

    /**
     * Gets the app icon for file type.
     */
    public static int getFileTypeIcon(String fileType) {
    	// Starts at the undefined icon, so a null type returns it unchanged.
    	int imageID = R.drawable.ic_filetype_undefined;
		if (fileType != null) {
	    	// Suffix checks run before the exact matches, and pairfolder is tested before folder
	    	// because any type ending in pairfolder also ends in folder.
	    	if (fileType.endsWith("pairfolder"))
		        imageID = R.drawable.ic_filetype_folder_pair;
	    	else if (fileType.endsWith("folder"))
		        imageID = R.drawable.ic_filetype_folder;
    		else if ( fileType.endsWith("teamspaces") 
    				|| fileType.endsWith("teamspace owner")
    				|| fileType.endsWith("teamspace editor")
    				|| fileType.endsWith("teamspace viewer")
    				|| fileType.endsWith("teamspace no_access"))
		        imageID = R.drawable.ic_filetype_folder_team;
			else if (fileType.equals("audio"))
		        imageID = R.drawable.ic_filetype_audio;
			else if (fileType.equals("video"))
		        imageID = R.drawable.ic_filetype_video;
			else if (fileType.equals("image"))
		        imageID = R.drawable.ic_filetype_img;
			else if (fileType.equals("text"))
		        imageID = R.drawable.ic_filetype_txt;
			else if (fileType.equals("webpage"))
		        imageID = R.drawable.ic_filetype_url;
			else if (fileType.equals("microsoftworddocument"))
		        imageID = R.drawable.ic_filetype_doc;
			else if (fileType.equals("microsoftexcelworkbook"))
		        imageID = R.drawable.ic_filetype_xls;
			else if (fileType.equals("microsoftpowerpointpresentation"))
		        imageID = R.drawable.ic_filetype_ppt;
			else if (fileType.equals("pdfdocument"))
		        imageID = R.drawable.ic_filetype_pdf;
			else if (fileType.equals("archive"))
		        imageID = R.drawable.ic_filetype_archive;
			else if (fileType.equals("microsoftaccessdatabase"))
		        imageID = R.drawable.ic_filetype_access;
			else if (fileType.equals("flash"))
		        imageID = R.drawable.ic_filetype_swf;
			else if (fileType.equals("executable"))
		        imageID = R.drawable.ic_filetype_exe;
			else if (fileType.equals("virus"))
		        imageID = R.drawable.ic_filetype_malware;
			else 
		        imageID = R.drawable.ic_filetype_undefined;
		}
        return imageID;
    }
    
    /**
     * Sets a custom icon on imageView for file type fileType.
     * @param fileType name of file type
     * @param imageView widget used to show the custom icon
     */
    public static void setFileTypeIcon(String fileType, ImageView imageView) {
    	// Uses the same branch order and icons as getFileTypeIcon, so any edit to one mapping
    	// needs the same edit in the other to keep them consistent.
    	if (fileType==null) {
	        imageView.setImageResource(R.drawable.ic_filetype_undefined);
    	} else if(fileType.endsWith("pairfolder")) {
	        imageView.setImageResource(R.drawable.ic_filetype_folder_pair);
    	} else if(fileType.endsWith("folder")) {
	        imageView.setImageResource(R.drawable.ic_filetype_folder);
		} else if ( fileType.endsWith("teamspaces") 
				|| fileType.endsWith("teamspace owner")
        		|| fileType.endsWith("teamspace editor")
        		|| fileType.endsWith("teamspace viewer")
        		|| fileType.endsWith("teamspace no_access")) {
	        imageView.setImageResource(R.drawable.ic_filetype_folder_team);
    	} else if (fileType.equals("audio")) {
	        imageView.setImageResource(R.drawable.ic_filetype_audio);
    	} else if (fileType.equals("video")) {
	        imageView.setImageResource(R.drawable.ic_filetype_video);
    	} else if (fileType.equals("image")) {
	        imageView.setImageResource(R.drawable.ic_filetype_img);
    	} else if (fileType.equals("text")) {
	        imageView.setImageResource(R.drawable.ic_filetype_txt);
    	} else if (fileType.equals("webpage")) {
	        imageView.setImageResource(R.drawable.ic_filetype_url);
    	} else if (fileType.equals("microsoftworddocument")) {
	        imageView.setImageResource(R.drawable.ic_filetype_doc);
    	} else if (fileType.equals("microsoftexcelworkbook")) {
	        imageView.setImageResource(R.drawable.ic_filetype_xls);
    	} else if (fileType.equals("microsoftpowerpointpresentation")) {
	        imageView.setImageResource(R.drawable.ic_filetype_ppt);
    	} else if (fileType.equals("pdfdocument")) {
	        imageView.setImageResource(R.drawable.ic_filetype_pdf);
    	} else if (fileType.equals("archive")) {
	        imageView.setImageResource(R.drawable.ic_filetype_archive);
    	} else if (fileType.equals("microsoftaccessdatabase")) {
	        imageView.setImageResource(R.drawable.ic_filetype_access);
    	} else if (fileType.equals("flash")) {
	        imageView.setImageResource(R.drawable.ic_filetype_swf);
    	} else if (fileType.equals("executable")) {
	        imageView.setImageResource(R.drawable.ic_filetype_exe);
    	} else if (fileType.equals("virus")) {
	        imageView.setImageResource(R.drawable.ic_filetype_malware);
    	} else {
	        imageView.setImageResource(R.drawable.ic_filetype_undefined);
    	}
    }

    /**
     * Creates the directory when external storage is mounted and the directory does not exist.
     */
    public static void ensureDirectory(String dirPath) {
    	// Does nothing when external storage is not mounted; a path that exists as a regular file
    	// also goes on to mkdirs.
    	if (StorageUtils.isExternalStorageMounted()) {
        	File dir = new File(dirPath);
        	if (!dir.exists() || dir.isFile()) {
        		dir.mkdirs();
        	}
    	}
    }

    /**
     * Opens app settings screen from menu button in other screens.
     */
    public static void openSettings() {
        // NEW_TASK is required because an application context, not an activity, starts the screen;
        // CLEAR_TOP brings an existing settings screen forward instead of stacking another one.
        final Intent intent = new Intent(appContext, SettingActivity.class); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        appContext.startActivity(intent);
    }


    /**
     * Shows a toast whose message is passed through the full product name formatting.
     */
    public static void showToastById(Context context, int id, int duration) {
        // Uses the caller's context for both the string lookup and the toast, not appContext.
        Toast.makeText(context, AppConfig.withFullProductName(context.getString(id)), duration).show();
    }

    /**
     * Shows a toast whose message is passed through the full product name formatting.
     */
    public static void showToastByText(Context context, String text, int duration) {
        Toast.makeText(context, AppConfig.withFullProductName(text), duration).show();
    }
    
    /**
     * (int)pixel <---> dp 
     *  density  dpi      attribute 
     *  ==================================
     *  0.75     120      ldpi 
     *  1        160      mdpi 
     *  1.33     213      (not used) 
     *  1.5      240      hdpi 
     *  2        320      xhdpi
     */
    public static int dpToPx(Context context, float dp) {
    	// At density 1.5, 10 dp gives 15 px; Math.round rounds halves up, so 2 dp at 0.75 (1.5)
    	// gives 2.
    	float density = context.getResources().getDisplayMetrics().density;
    	return Math.round(dp * density);
    }
    
    /**
     * Returns true when the perceived brightness of the color is above 130.
     */
    public static boolean isColorDark(int color) {
        // Square root of the weighted squared channels, which is 255 for white and 0 for black.
        // Pure red scores about 125 and returns false, and pure green about 212 returns true.
        return Math.sqrt(Color.red(color) * Color.red(color) * 0.241 + Color.green(color) * Color.green(color) * 0.691
                + Color.blue(color) * Color.blue(color) * 0.068) > 130.0;
    }

    public static RecyclerView.Adapter identity(RecyclerView.Adapter widget) {
        return widget;
    }

    /**
     * A limit of 0 yields the fixed forced-expiration text; otherwise the date shown is the last
     * day of the period, counting today as day one.
     */
    public static String getShareLinkExpiration() {
        final int expireDays = AppPreferences.getInstance().getShareLinkExpirationLimit();
        String expireString;
        if (expireDays == 0) {
            expireString = appContext.getString(R.string.share_link_force_expiration_day);
        } else {
            final Date today = new Date();
            final GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(today);
            // Moves the time to local midnight; MILLISECOND is not reset, which leaves under one
            // second past midnight and does not change the formatted date.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            final long msPerDay = 24 * 60 * 60 * 1000;
            // An expireDays of 1 gives today, and 7 gives six days after today.
            final long limitMillis = cal.getTimeInMillis() + (expireDays - 1) * msPerDay;
            final Date limitDate = new Date(limitMillis);
            final String dateString = dateFormat.format(limitDate);
            expireString = appContext.getString(R.string.share_link_force_expiration_limit, dateString);
        }
        return expireString;
    }

    /**
     * Matches the tag that the support FragmentPagerAdapter gives its fragments when the item id
     * equals the position, so a page's fragment can be found with findFragmentByTag.
     */
    public static String getSwitcherTag(int position) {
        return "android:switcher:" + R.id.viewpager + ":" + position;
    }


    public static boolean downloadFile(HumyoNode node) {
        boolean isSuccess = false;
        // Containers are never offline and return false. A file is looked for under
        // HumyoConstant.storageDirectory by the name taken from its URI.
        if (node.isContainer())
            return isSuccess;
        final String fileName = FileUtils.getFileName(node.getUri(), true);
        final String localPath = HumyoConstant.storageDirectory + File.separator + fileName;
        // The result comes from the offline provider's lookup of the remote URI together with this
        // expected local path.
        isSuccess = CoreFacade.getInstance().getOfflineProvider().existsByRemoteAndLocalPath(node.getUri(), localPath);
        return isSuccess;
    }

    public static void restartToSplash() {
        // Logout runs first; CLEAR_TASK with NEW_TASK empties the current task, so the splash
        // screen becomes its only activity.
        logout();
        final Intent intent = new Intent(appContext, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        appContext.startActivity(intent);
    }

    public static String generateFileName() {
        final String FORMAT = "SSFE_";
        // The stamp has one-second resolution, so two calls within the same second return the same
        // name.
        return FORMAT + fileStampFormat.format(new Date());
    }
    
    public static boolean hasPermission(String permission) {
        // Before Android M, permissions are granted at install, so any permission counts as held.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissions(String[] permissions) {
        boolean hasAllPermissions = true;
        // Below M the loop is skipped and the result stays true; an empty array also yields true,
        // and the loop stops at the first missing permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (final String permission : permissions) {
                if (!hasPermission(permission)) {
                    hasAllPermissions = false;
                    break;
                }
            }
        }
        return hasAllPermissions;
    }

}
