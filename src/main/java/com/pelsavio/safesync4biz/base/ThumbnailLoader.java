/*
 * Loads image thumbnails for list or grid cells on a worker thread and paints file-type icons,
 * using sizing and styling values read once from resources when the class loads. loadThumbnail
 * records which image ID each ImageView now wants, serves a cached Drawable at once, and otherwise
 * queues a ThumbnailLoadTask and keeps its Future by ID. isTagMismatch reports whether a view is
 * still bound to a given ID. clearCache cancels queued and running work and forgets cached
 * drawables and view bindings, while subclasses decide video support and produce the bitmaps.
 */
package com.pelsavio.safesync4biz.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.ImageUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ThumbnailLoader {
    public final static String fileSeparator = java.io.File.separator;

    static Context appContext = null;
    private static int listFiletypeRatio;
    private static int gridFiletypeRatio;
    private static int transitionDuration = 200;

    static int itemBorder;
    static int listItemRadius;
    static int gridItemRadius;
    static int listItemBorderColor;
    static int gridItemBorderColor;

    static {
        // Runs at class load, so SafeSyncApplication must already hold its context when this class
        // is first used.
        appContext = SafeSyncApplication.getAppContext();
        listFiletypeRatio = appContext.getResources().getInteger(R.integer.list_filetype_ratio);
        gridFiletypeRatio = appContext.getResources().getInteger(R.integer.grid_filetype_ratio);
        itemBorder = appContext.getResources().getDimensionPixelSize(R.dimen.app_item_border);
        listItemRadius = appContext.getResources().getDimensionPixelSize(R.dimen.app_list_item_radius);
        gridItemRadius = appContext.getResources().getDimensionPixelSize(R.dimen.app_grid_item_radius);
        listItemBorderColor = ContextCompat.getColor(appContext, R.color.app_list_item_border);
        gridItemBorderColor = ContextCompat.getColor(appContext, R.color.app_grid_item_border);
        transitionDuration = appContext.getResources().getInteger(R.integer.thumbnail_transition_duration);
    }

    /**
     * Weak keys let discarded ImageViews drop out; the value is the last image ID requested for
     * that view.
     */
    private Map viewTags = null;
    Map futures = null;
    DrawableCache drawableCache = null;
    /**
     * Created on the thread that constructs the loader, so that thread needs a Looper.
     */
    Handler handler = null;
    /**
     * A single worker thread, so queued loads run one at a time in submission order.
     */
    private ExecutorService executor = null;

    protected ThumbnailLoader() {
        super();
        viewTags = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        futures = Collections.synchronizedMap(new HashMap<String, Future>());
        drawableCache = new DrawableCache();
        handler = new Handler();
        executor = Executors.newFixedThreadPool(1);
    }

    protected void loadThumbnail(final ViewStyle viewStyle, final Object imageTag, final String imageID, final String mediaType, final ImageView imageView) {
        // mediaType must be non-null. On a cache hit, the drawable becomes the background and the
        // foreground is the video play icon when mediaType is video and the subclass supports
        // video; otherwise the foreground is cleared.
        viewTags.put(imageView, imageID);
        Drawable cachedDrawable = drawableCache.get(imageID);
        if (cachedDrawable != null) {
            applyBackground(imageView, cachedDrawable);
            if (mediaType.equals("video") && supportsVideo()) {
                imageView.setImageBitmap(createVideoThumbnail(viewStyle, imageView));
            } else {
                imageView.setImageBitmap(null);
            }
        } else {
            // A shut-down executor rejects new work, so a fresh single-thread pool replaces it.
            if (executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(1);
            }
            Future future = executor.submit(new ThumbnailLoadTask(this, viewStyle, imageTag, imageID, mediaType, imageView));
            // Keyed by image ID. A second request for the same ID replaces the stored future, so
            // clearCache only reaches the latest one.
            futures.put(imageID, future);
        }
    }

    boolean isTagMismatch(String itemID, ImageView view) {
        String viewTag = (String) viewTags.get(view);
        // True when the view has no recorded ID or a different one.
        return viewTag == null || !viewTag.equals(itemID);
    }

    private static Bitmap createFileThumbnail(ViewStyle viewStyle, ImageView view, String tag) {
        // Sizes the icon from the view's layout params divided by the style's ratio and takes the
        // larger side, so 120 by 90 with ratio 3 gives 40 by 30 and a 40-pixel square icon. The
        // layout params must hold pixel sizes, since MATCH_PARENT and WRAP_CONTENT are negative
        // constants.
        int ratio = listFiletypeRatio;
        if (viewStyle.equals(ViewStyle.GridView)) {
            ratio = gridFiletypeRatio;
        }
        int width = view.getLayoutParams().width / ratio;
        int height = view.getLayoutParams().height / ratio;
        int imageSize = (width < height) ? height : width;
        return ImageUtils.loadResourceScaled(AppUtils.getFileTypeIcon(tag), imageSize, imageSize);
    }

    Bitmap createVideoThumbnail(ViewStyle viewStyle, ImageView view) {
        // Uses the same sizing as createFileThumbnail, applied to the video play icon.
        int ratio = listFiletypeRatio;
        if (viewStyle.equals(ViewStyle.GridView)) {
            ratio = gridFiletypeRatio;
        }
        int width = view.getLayoutParams().width / ratio;
        int height = view.getLayoutParams().height / ratio;
        int imageSize = (width < height) ? height : width;
        return ImageUtils.loadResourceScaled(R.drawable.ic_filetype_video_play, imageSize, imageSize);
    }

    public void clearCache() {
        // Iterating a synchronized map's key set requires holding the map's lock, hence the block;
        // cancel(true) also interrupts a load that is already running.
        synchronized (futures) {
            Iterator iterator = futures.keySet().iterator();
            while(iterator.hasNext()) {
                String imageID = (String) iterator.next();
                Future future = (Future) futures.get(imageID);
                future.cancel(true);
            }
            futures.clear();
        }

        drawableCache.clear();
        // Clearing the tags makes isTagMismatch true for every view until it is requested again.
        viewTags.clear();
    }

    public static void showThumbnail(final ViewStyle viewStyle, final String fileType, ImageView imageView) {
        // Only ListView and GridView are accepted; any other style throws before the view is
        // touched. The icon is set only if a usable, unrecycled bitmap comes back.
        Drawable background = null;
        if (viewStyle.equals(ViewStyle.ListView)) {
            background = ContextCompat.getDrawable(appContext, R.drawable.app_list_thumb_bg);
        } else if (viewStyle.equals(ViewStyle.GridView)) {
            background = ContextCompat.getDrawable(appContext, R.drawable.app_grid_thumb_bg);
        } else {
            throw new IllegalArgumentException("Unsupport style: " + viewStyle.name());
        }
        applyBackground(imageView, background);

        Bitmap newImage = createFileThumbnail(viewStyle, imageView, fileType);
        if (newImage != null && !newImage.isRecycled()) {
            imageView.setImageBitmap(newImage);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static void applyBackground(ImageView view, Drawable background) {
        // A null background leaves the view as it was. On API 21 and later, the drawable is
        // wrapped in a ripple whose single empty state set matches every state; setBackground
        // needs API 16, so older versions use setBackgroundDrawable.
        if (background != null) {
            if (AppUtils.isSdkVersionAtLeast(21)) {
                ColorStateList rippleColor = new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[]{
                                ContextCompat.getColor(appContext, R.color.app_ripple_dark_color)
                        });
                background = new RippleDrawable(rippleColor, background, null);
            }

            if (AppUtils.isSdkVersionAtLeast(16)) {
                view.setBackground(background);
            } else {
                view.setBackgroundDrawable(background);
            }
        }
    }

    /**
     * Checked on the cache-hit path of loadThumbnail to decide whether to overlay the play icon.
     */
    public abstract boolean supportsVideo();
    public abstract Bitmap createBitmap(Object tribute, int width, int height);
}
