/*
 * Main-thread step that displays a thumbnail decoded by ThumbnailLoadTask. It checks the view's
 * binding again right before drawing, because the view may have been rebound to another item while
 * the post was queued, and then hands the fade-in to the loader.
 */
package com.pelsavio.safesync4biz.photo;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ThumbnailSetter implements Runnable {

    final ThumbnailLoader loader;
    private final FolderInfo request;
    private final ImageView imageView;
    private final Drawable drawable;

    public ThumbnailSetter(ThumbnailLoader loader, FolderInfo request, ImageView imageView, Drawable drawable) {
        this.loader = loader;
        this.request = request;
        this.imageView = imageView;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        if (loader.isViewReused(request, imageView)) {
            return;
        }
        loader.fadeInDrawable(request.getName(), imageView, drawable);
    }
}
