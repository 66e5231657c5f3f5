/*
 * Loads item thumbnails into ImageViews off the main thread, with an in-memory cache and a fade-in
 * on display. loadThumbnail records which id each view now shows, serves cache hits at once, and
 * otherwise shows a placeholder and queues a ThumbnailLoadTask on a single worker thread. That
 * task caches the result and posts a ThumbnailSetter back through mainHandler, which calls
 * fadeInDrawable. Both the task and the setter call isViewReused against viewKeys, so results for
 * a view rebound to another id are dropped, and cancelAll cancels queued work and empties the
 * maps.
 */
package com.pelsavio.safesync4biz.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.util.AppUtils;
import com.pelsavio.safesync4biz.util.ImageUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@SuppressWarnings("FieldCanBeLocal")
class ThumbnailLoader {

    static Context appContext;
    static int cornerRadius;
    static int borderWidth;
    static int borderColor;
    /**
     * The default of 200 ms is replaced by the resource value in the static block.
     */
    private static int transitionDuration = 200;

    static {
        // Runs once, when the class is first initialized, so the application context must already
        // exist; the pixel sizes and color are shared by ThumbnailLoadTask.
        appContext = SafeSyncApplication.getAppContext();
        borderWidth = appContext.getResources().getDimensionPixelSize(R.dimen.photo_item_border);
        cornerRadius = appContext.getResources().getDimensionPixelSize(R.dimen.photo_item_radius);
        borderColor = ContextCompat.getColor(appContext, R.color.photo_item_border);
        transitionDuration = appContext.getResources().getInteger(R.integer.thumbnail_transition_duration);
    }

    /**
     * Maps each ImageView to the id it should show; weak keys let views that are garbage collected
     * drop out, and the synchronized wrapper covers reads from the worker thread.
     */
    private Map viewKeys = null;
    /**
     * Id to the Future of its queued ThumbnailLoadTask; a second request for the same id replaces
     * the stored Future.
     */
    Map pendingTasks = null;
    ThumbnailMap memoryCache = null;
    Handler mainHandler = null;
    private ExecutorService executor = null;
    private Drawable folderPlaceholder = null;
    private Drawable imagePlaceholder = null;

    ThumbnailLoader() {
        viewKeys = Collections.synchronizedMap(new WeakHashMap());
        pendingTasks = Collections.synchronizedMap(new HashMap());
        memoryCache = new ThumbnailMap(this);

        // The no-argument Handler binds to the looper of the constructing thread, so the loader
        // must be built on the thread that owns the views.
        mainHandler = new Handler();
        // One worker thread, so thumbnails decode one at a time in the order they were requested.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Decodes each placeholder only while it is null, at the given square size; once one exists,
     * later calls with other sizes leave it unchanged, while a failed decode leaves it null so the
     * next call retries.
     */
    void loadPlaceholders(int folderSize, int imageSize) {
        if (folderPlaceholder == null) {
            try {
                Bitmap bitmap = ImageUtils.loadRawResource(R.drawable.ic_filetype_folder, folderSize, folderSize);
                if (bitmap != null && !bitmap.isRecycled()) {
                    folderPlaceholder = new BitmapDrawable(appContext.getResources(), bitmap);
                } else {
                    folderPlaceholder = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                folderPlaceholder = null;
            }
        }
        if (imagePlaceholder == null) {
            try {
                Bitmap bitmap = ImageUtils.loadRawResource(R.drawable.ic_filetype_img, imageSize, imageSize);
                if (bitmap != null && !bitmap.isRecycled()) {
                    imagePlaceholder = new BitmapDrawable(appContext.getResources(), bitmap);
                } else {
                    imagePlaceholder = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                imagePlaceholder = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void loadThumbnail(FolderInfo request, ImageView imageView, int targetSize) {
        // Recorded first, so any earlier task still running for this view sees a different id and
        // discards its result.
        viewKeys.put(imageView, request.getId());

        Drawable cacheDrawable = memoryCache.get(request.getId());
        if (cacheDrawable != null) {
            fadeInDrawable(request.getName(), imageView, cacheDrawable);
        } else {
            // Clears the previous item's background with the call that matches the platform level.
            if (AppUtils.isSdkVersionAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                imageView.setBackground(null);
            } else {
                imageView.setBackgroundDrawable(null);
            }
            // Only an item named exactly "folder" gets the folder placeholder; every other name
            // gets the image placeholder, which is null until loadPlaceholders succeeds.
            if (request.getName().equals("folder")) {
                imageView.setImageDrawable(folderPlaceholder);
            } else {
                imageView.setImageDrawable(imagePlaceholder);
            }

            // A shut-down executor rejects submissions, so a fresh single-thread pool replaces it
            // first.
            if (executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(1);
            }
            Future future = executor.submit(new ThumbnailLoadTask(this, request, imageView, targetSize));
            pendingTasks.put(request.getId(), future);
        }
    }

    // true when the view is no longer bound to the given item
    boolean isViewReused(FolderInfo request, ImageView imageView) {
        String itemId = (String) viewKeys.get(imageView);
        return (itemId == null || !itemId.equals(request.getId()));
    }

    void cancelAll() {
        // Iterating the key set of a synchronized map requires holding the map's lock;
        // cancel(true) also interrupts a task that is already running.
        synchronized (pendingTasks) {
            Iterator it = pendingTasks.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Future future = (Future) pendingTasks.get(key);
                future.cancel(true);
            }
            pendingTasks.clear();
        }
        // With viewKeys empty, isViewReused returns true for every view, so any task or setter
        // still running after this drops its result.
        memoryCache.clear();
        viewKeys.clear();
    }

    /**
     * Shows a drawable by cross-fading from transparent over transitionDuration ms; items not
     * named "folder" also get their background cleared and, on Lollipop and later, a ripple
     * wrapped around the image.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void fadeInDrawable(String name, ImageView imageView, Drawable drawable) {
        Drawable inDrawable = drawable;
        if (!name.equals("folder")) {
            if (AppUtils.isSdkVersionAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                imageView.setBackground(null);
            } else {
                imageView.setBackgroundDrawable(null);
            }
        }
        if (!name.equals("folder") && AppUtils.isSdkVersionAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            int rippleColor = ContextCompat.getColor(appContext, R.color.app_ripple_dark_color);
            // A single empty state set matches every view state, so the ripple always uses this
            // color.
            ColorStateList states = new ColorStateList(new int[][] { new int[] {} }, new int[] { rippleColor });
            inDrawable = new RippleDrawable(states, drawable, null);
        }

        final TransitionDrawable fadeInDrawable = new TransitionDrawable(
                new Drawable[] {
                        new ColorDrawable(ContextCompat.getColor(appContext, android.R.color.transparent)),
                        inDrawable
                });
        imageView.setImageDrawable(fadeInDrawable);
        // The transition starts on the transparent layer, so the image fades in instead of
        // appearing at once.
        fadeInDrawable.startTransition(transitionDuration);
    }
}
