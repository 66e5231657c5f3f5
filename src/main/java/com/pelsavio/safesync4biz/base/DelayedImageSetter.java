/*
 * Runnable that applies a finished thumbnail to an ImageView after ThumbnailLoadTask posts it with
 * a delay. It does nothing if the view's tag no longer matches imageKey. Otherwise it sets the
 * drawable as the background, then sets the foreground to a video thumbnail for video media the
 * owner supports, or clears it.
 */
package com.pelsavio.safesync4biz.base;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.info.HumyoConstant;

class DelayedImageSetter implements Runnable {
    final ThumbnailLoader owner;
    private final HumyoConstant.ViewStyle viewStyle;
    private final String imageKey;
    private final String mediaType;
    private final ImageView imageView;
    private final Drawable drawable;

    public DelayedImageSetter(ThumbnailLoader owner, HumyoConstant.ViewStyle viewStyle, 
            String imageKey, String mediaType, ImageView imageView, Drawable drawable) {
        this.owner = owner;
        this.viewStyle = viewStyle;
        this.imageKey = imageKey;
        this.mediaType = mediaType;
        this.imageView = imageView;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // Check if the image view has been reassigned to another drawable
        if(owner.isTagMismatch(imageKey, imageView))
            return;

        ThumbnailLoader.applyBackground(imageView, drawable);
        if(mediaType.equals("video") && owner.supportsVideo())
            imageView.setImageBitmap(owner.createVideoThumbnail(viewStyle, imageView));
        else 
            imageView.setImageBitmap(null);
    }
}
