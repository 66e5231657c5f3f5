/*
 * Upload-list version of the base ThumbnailLoader, shared as one lazily created instance.
 * loadThumbnail builds a cache key for an item and passes the item, its media type and the target
 * view to the base loader. createBitmap, the override the base class can call with that item,
 * decodes the thumbnail from the file's source URL: a frame for an unencrypted video, or a scaled
 * bitmap for an image.
 */
package com.pelsavio.safesync4biz.upload;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.info.HumyoConstant.ViewStyle;
import com.pelsavio.safesync4biz.util.ImageUtils;

class ThumbnailLoader extends com.pelsavio.safesync4biz.base.ThumbnailLoader {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private volatile static ThumbnailLoader instance = null;

    static ThumbnailLoader getInstance() {
        if (instance == null) {
            synchronized (ThumbnailLoader.class) {
                if (instance == null) {
                    instance = new ThumbnailLoader();
                }
            }
        }
        return instance;
    }

    private ThumbnailLoader() {
        super();
    }

    void loadThumbnail(ViewStyle viewStyle, TransferListItem item, ImageView imageView) {
        // The key joins the destination, fileSeparator and lastModified, for example destination
        // D, the separator, then 123. A changed modification time gives a new key, so an older
        // bitmap is not matched.
        String cacheKey = item.getTransferFile().getFullDestination()
                + fileSeparator + String.valueOf(item.getTransferFile().getLastModified());
        loadThumbnail(viewStyle, item, cacheKey, item.getMediaType(), imageView);
    }

    @Override
    public Bitmap createBitmap(Object data, int width, int height) {
        // The cast means data must be a TransferListItem, as loadThumbnail above passes it.
        return createThumbnail((TransferListItem)data, width, height);
    }

    public Bitmap createThumbnail(TransferListItem item, int width, int height) {
        try {
            Bitmap thumb = null;
            // Encrypted videos and any media type other than video or image give null; encrypted
            // images are still decoded.
            if (item.getMediaType().equals("video") && !item.isEncrypted()) {
                thumb = extractVideoThumbnail(item.getTransferFile().getSourceUrl(), width, height);
            }
            else if (item.getMediaType().equals("image")) {
                thumb = ImageUtils.loadBitmap(item.getTransferFile().getSourceUrl(), width, height);
            }
            return thumb;
        }
        catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean supportsVideo() {
        return false;
    }

    private Bitmap extractVideoThumbnail(String path, int width, int height) {
        return ThumbnailUtils.extractThumbnail(
                ThumbnailUtils.createVideoThumbnail(path, 1), width, height
        );
    }

}
