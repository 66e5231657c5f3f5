/*
 * Loads images into ImageViews, using an in-memory bitmap cache when it can and otherwise starting
 * a BitmapLoadTask on a fixed executor. While a load is pending, the view holds an AsyncDrawable
 * that points to its task, and later calls use it to find, skip or cancel that work. Progress is
 * reported to a LoadStateListener. The paused flag and the lock objects are package-visible so the
 * load tasks can share them.
 */
package com.pelsavio.safesync4biz.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.pelsavio.safesync.core.provider.CoreFacade;
import com.pelsavio.safesync.core.provider.SboxClient;
import com.pelsavio.safesync4biz.R;
import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.model.AsyncTask;

import java.io.File;

public class BaseViewerLoader {
    Context context = null;
    BitmapMemoryCache thumbnailCache = null;
    /**
     * Default duration in milliseconds; the constructor replaces it with the value from resources.
     */
    private int transitionDuration = 200;
    boolean paused = false;
    /**
     * Guarded by lock. Setting it to false wakes every thread waiting on that lock.
     */
    boolean loadingDone = false;
    final Object lock = new Object();
    final Object loadLock = new Object();
    SboxClient localStore = null;

    /**
     * Target size for each view, applied in loadImage. It stays 0 until setSize is called.
     */
    protected int width = 0;
    protected int height = 0;

    public BaseViewerLoader() {
        context = SafeSyncApplication.getAppContext();
        thumbnailCache = new BitmapMemoryCache(this);
        transitionDuration = context.getResources().getInteger(R.integer.thumbnail_transition_duration);
        localStore = CoreFacade.getInstance().getAccountProvider();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Reports LOADING first, then SUCC at once on a cache hit. On a miss the listener is handed to
     * the new task and this method reports nothing more. If the view is already loading the same
     * key, no new task starts.
     */
    public void loadImage(Object data, String key, File location, ImageView imageView,
                          LoadStateListener listener) {
        listener.onLoadStateChanged(BaseViewerLoader.ViewerLoaderState.LOADING);

        // Every call resizes the view to the loader's size, so setSize must be called first or
        // views end up 0 by 0.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;

        BitmapDrawable value = thumbnailCache.get(key);

        if (value != null) {
            this.setImageWithTransition(imageView, value);
            listener.onLoadStateChanged(BaseViewerLoader.ViewerLoaderState.SUCC);
        } else if (shouldLoad(key, imageView)) {
            BitmapLoadTask task = new BitmapLoadTask(this, data, key, location, imageView, listener);
            // The placeholder is set before the task runs, so shouldLoad and cancelLoad can reach
            // this task through the view.
            imageView.setImageDrawable(new AsyncDrawable(this, context.getResources(), null, task));
            task.executeOnExecutor(AsyncTask.fixedExecutor, new Void[0]);
        }
    }

    /**
     * Every change to the pause state also resets loadingDone to false, which wakes the threads
     * waiting on lock.
     */
    public void setPaused(boolean isPaused) {
        paused = isPaused;
        setLoadingDone(false);
    }

    public void cancelLoad(ImageView imageView) {
        BitmapLoadTask task = getImageTask(imageView);
        if (task != null) {
            task.cancel(true);
        }
    }

    public void clearCache() {
        thumbnailCache.clear();
    }

    protected BitmapDrawable getCachedDrawable(String key) {
        return thumbnailCache.get(key);
    }

    /**
     * Fades from a transparent layer to the new image over transitionDuration milliseconds.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setImageWithTransition(ImageView imageView, Drawable drawable) {
        final Drawable[] layer = {new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)),
                drawable};

        final TransitionDrawable transitionDrawable =
                new TransitionDrawable(layer);

        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(transitionDuration);
    }

    /**
     * Example: a view recycled from key "a" to key "b" still holds the task for "a", so that task
     * is cancelled and the new load goes ahead. The same key returns false, so a second task is
     * not created.
     */
    private boolean shouldLoad(Object key, ImageView imageView) {
        boolean shouldLoad = true;
        BitmapLoadTask task = getImageTask(imageView);
        if (task != null) {
            if (task.key != null && task.key.equals(key)) {
                shouldLoad = false;
            } else {
                task.cancel(true);
            }
        }

        return shouldLoad;
    }

    private void setLoadingDone(boolean isLoadingDone) {
        synchronized (lock) {
            loadingDone = isLoadingDone;
            if (!loadingDone) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Returns null for a null view, or when the view's drawable is not an AsyncDrawable, for
     * example once an image has been set.
     */
    BitmapLoadTask getImageTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }

        return null;
    }

	public enum ViewerLoaderState {
	    INIT, // initial
	    LOADING,
	    SUCC,
	    FILE_NOT_FOUND, // file not found
	    NO_NETWORK, // no network
	    SBOX_DISABLE,
	    DECRYPTED_FAIL,
	    DECODE_FAIL
	}
}
