/*
 * Produces thumbnails for local list rows through a lazily created singleton built on
 * ThumbnailLoader. loadThumbnail derives a target string from the item and passes it with the type
 * to the base loader. createBitmap forwards to createThumbnail, which chooses how to decode an
 * image or video. The ContentResolver is taken from the application context rather than from any
 * screen.
 */
package com.pelsavio.safesync4biz.local;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.SafeSyncApplication;
import com.pelsavio.safesync4biz.base.ThumbnailLoader;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.ImageUtils;

class LocalThumbnailLoader extends ThumbnailLoader {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile LocalThumbnailLoader instance = null;
    private ContentResolver contentResolver = null;

    @Override
    public Bitmap createBitmap(Object item, int itemWidth, int itemHeight) {
        return createThumbnail((LocalFileItem) item, itemWidth, itemHeight);
    }

    private LocalThumbnailLoader() {
        contentResolver = SafeSyncApplication.getAppContext().getContentResolver();
    }

    public static LocalThumbnailLoader getInstance() {
        if (instance == null) {
            synchronized (LocalThumbnailLoader.class) {
                if (instance == null) {
                    instance = new LocalThumbnailLoader();
                }
            }
        }
        return instance;
    }

    void loadThumbnail(HumyoConstant.ViewStyle viewStyle, LocalFileItem item, ImageView imageView) {
        // The target string joins the destination and the last-modified time with fileSeparator,
        // so an edited file yields a different target.
        String target = item.getFileInfo().getFullDestination() + fileSeparator + item.getFileInfo().getLastModified();
        String type = item.getType();
        loadThumbnail(viewStyle, item, target, type, imageView);
    }

    public Bitmap createThumbnail(LocalFileItem item, int targetWidth, int targetHeight) {
        Bitmap bitmap;
        try {
            // Videos from MediaStore (id not -1) use the stored mini thumbnail. Browsed videos are
            // decoded from their path unless FileUtils.isSboxFile matched the name, in which case
            // no bitmap is made. Images are decoded at the requested size, and other types give
            // null.
            if (item.getType().equals("video")) {
                if (item.getId() != -1) {
                    bitmap = createVideoThumbnailById(item.getId(), targetWidth, targetHeight);
                } else if (!item.isMediaFile()) {
                    bitmap = createVideoThumbnailByPath(item.getSourceUrl(), targetWidth, targetHeight);
                } else {
                    bitmap = null;
                }
            } else if (item.getType().equals("image")) {
                bitmap = ImageUtils.loadBitmap(item.getSourceUrl(), targetWidth, targetHeight);
            } else {
                bitmap = null;
            }
        } catch (Throwable t) {
            bitmap = null;
            t.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public boolean supportsVideo() {
        return false;
    }

    private Bitmap createVideoThumbnailById(long id, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The mini thumbnail is then scaled and cropped to the target size by extractThumbnail.
        Bitmap thumb = (MediaStore.Video.Thumbnails.getThumbnail(contentResolver, id, MediaStore.Video.Thumbnails.MINI_KIND, options));
        return ThumbnailUtils.extractThumbnail(thumb, targetWidth, targetHeight);
    }

    private Bitmap createVideoThumbnailByPath(String path, int targetWidth, int targetHeight) {
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return ThumbnailUtils.extractThumbnail(thumb, targetWidth, targetHeight);
    }
}
