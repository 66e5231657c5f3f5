/*
 * Background job that decodes one item's thumbnail at a square size, rounds its corners with the
 * loader's shared border settings, caches it, and hands it to the main thread. It checks the
 * view's binding before decoding and again after caching, so a view that was rebound to another
 * item does not receive this item's image.
 */
package com.pelsavio.safesync4biz.photo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.util.ImageUtils;

class ThumbnailLoadTask implements Runnable {

    final ThumbnailLoader loader;
    private final FolderInfo request;
    private final ImageView imageView;
    private final int size;

    ThumbnailLoadTask(ThumbnailLoader loader, FolderInfo request, ImageView imageView, int size) {
        this.loader = loader;
        this.request = request;
        this.imageView = imageView;
        this.size = size;
    }

    @Override
    public void run() {
        try {
            if (loader.isViewReused(request, imageView)) {
                return;
            }

            // Decodes a bitmap of size by size from the item's path; a null or recycled result
            // ends the task with nothing cached.
            Bitmap bitmap = ImageUtils.loadBitmap(request.getPath(), size, size);
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            bitmap = ImageUtils.toRoundedCorners(bitmap, ThumbnailLoader.cornerRadius, ThumbnailLoader.borderColor, ThumbnailLoader.borderWidth);
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            BitmapDrawable drawable = new BitmapDrawable(ThumbnailLoader.appContext.getResources(), bitmap);
            // Cached before the second reuse check, so the decoded result is kept for the next
            // loadThumbnail of this id even if the view has moved on.
            loader.memoryCache.put(request.getId(), drawable);

            if (loader.isViewReused(request, imageView)) {
                return;
            }

            ThumbnailSetter setter = new ThumbnailSetter(loader, request, imageView, drawable);
            // Views must be touched on the main thread, so the drawable is posted to the loader's
            // handler rather than set here.
            loader.mainHandler.post(setter);
            // The id stays in pendingTasks on every early return above; only this path removes it.
            loader.pendingTasks.remove(request.getId());
        } catch (Throwable th) {
            // Any throwable is only printed; the view keeps its placeholder.
            th.printStackTrace();
        }
    }
}
