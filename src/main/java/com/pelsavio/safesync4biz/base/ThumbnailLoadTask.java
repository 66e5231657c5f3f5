/*
 * Runnable that builds one rounded thumbnail for an ImageView through its ThumbnailLoader owner
 * and hands it to a DelayedImageSetter. It sizes the bitmap from the view's layout params, rounds
 * the corners by view style, caches the drawable under imageKey, and posts the setter on
 * owner.handler.
 */
package com.pelsavio.safesync4biz.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.ImageUtils;

import java.util.Random;

class ThumbnailLoadTask implements Runnable {
    final ThumbnailLoader owner;
    private final HumyoConstant.ViewStyle viewStyle;
    private final Object source;
    private final String imageKey;
    private final String mediaType;
    private final ImageView imageView;

    ThumbnailLoadTask(ThumbnailLoader owner, HumyoConstant.ViewStyle viewStyle, 
            Object source, String imageKey, String mediaType, ImageView imageView) {
        this.owner = owner;
        this.viewStyle = viewStyle;
        this.source = source;
        this.imageKey = imageKey;
        this.mediaType = mediaType;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // The view may have been rebound to another key before this runs; a mismatch skips all
        // work.
        if(owner.isTagMismatch(imageKey, imageView))
            return;

        int w = imageView.getLayoutParams().width;
        int h = imageView.getLayoutParams().height;

        Bitmap thumbnail = owner.createBitmap(source, w, h);
        if(thumbnail == null || thumbnail.isRecycled())
            return;
        
        // Styles other than ListView and GridView keep square corners.
        if(viewStyle.equals(HumyoConstant.ViewStyle.ListView))
            thumbnail = ImageUtils.toRoundedCorners(thumbnail, ThumbnailLoader.listItemRadius, 
                    ThumbnailLoader.listItemBorderColor, ThumbnailLoader.itemBorder);
        else if(viewStyle.equals(HumyoConstant.ViewStyle.GridView))
            thumbnail = ImageUtils.toRoundedCorners(thumbnail, ThumbnailLoader.gridItemRadius, 
                    ThumbnailLoader.gridItemBorderColor, ThumbnailLoader.itemBorder);

        if(thumbnail == null || thumbnail.isRecycled())
            return;
        
        BitmapDrawable d = new BitmapDrawable(ThumbnailLoader.appContext.getResources(), thumbnail);
        // Caching comes before the second tag check, so a built thumbnail is kept even if the view
        // was rebound in the meantime.
        owner.drawableCache.put(imageKey, d);

        if(owner.isTagMismatch(imageKey, imageView))
            return;
        
        Random r = new Random();
        // Delay 1 to 2 seconds
        long delay = (long)(1000 + (r.nextDouble() * 1000));
        owner.handler.postDelayed(new DelayedImageSetter(owner, viewStyle, 
                imageKey, mediaType, imageView, d), delay);
        // The futures entry for imageKey is removed once the setter is posted.
        owner.futures.remove(imageKey);
    }
}
