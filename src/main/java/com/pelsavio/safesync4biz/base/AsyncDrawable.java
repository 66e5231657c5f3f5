/*
 * BitmapDrawable that also carries its BaseViewerLoader and a weak reference to a BitmapLoadTask,
 * so the drawable does not keep the task alive; getTask returns null once the task has been
 * collected.
 */
package com.pelsavio.safesync4biz.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class AsyncDrawable extends BitmapDrawable {
    final BaseViewerLoader loader;
    private final WeakReference taskRef;

    public AsyncDrawable(BaseViewerLoader loader, Resources res, Bitmap bitmap, BitmapLoadTask task) {
        super(res, bitmap);
        this.loader = loader;
        taskRef = new WeakReference(task);
    }

    public BitmapLoadTask getTask() {
        return (BitmapLoadTask)taskRef.get();
    }
}
