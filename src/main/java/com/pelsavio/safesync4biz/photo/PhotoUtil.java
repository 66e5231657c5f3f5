package com.pelsavio.safesync4biz.photo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

/**
 * Pixel sizes for the photo grid, read from dimension resources of the app context on each call.
 */
public class PhotoUtil {

    private static final Context appContext = SafeSyncApplication.getAppContext();
    
    static {
        // Runs once on class load and only logs the display metrics; no size is derived from them.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        SafeSyncLog.logDebug("PhotoUtil", String.format(
                "Device widthPixels(%d), heightPixels(%d), densityDpi(%d) density(%f)",
                displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi, displayMetrics.density));
    }

    /**
     * @return The size of a folder image in pixels, for the current UI
     */
    static int getFolderImageSize() {
    	// getDimensionPixelSize rounds to whole pixels and gives at least 1 for a non-zero size.
    	return appContext.getResources().getDimensionPixelSize(R.dimen.photo_folder_image_size);
    }

    /**
     * @return The size of a file image in pixels, for the current UI
     */
    static int getFileImageSize() {
        return appContext.getResources().getDimensionPixelSize(R.dimen.photo_file_image_size);
    }

    /**
     * @return The space between images in pixels, for the current UI
     */
    static int getFileImageSpace() {
        return appContext.getResources().getDimensionPixelSize(R.dimen.photo_file_image_space);
    }
}
