/*
 * Supplies thumbnails for offline items through the shared ThumbnailLoader base. loadThumbnail
 * builds an identifying key and hands the request to the base, which calls createBitmap back to
 * produce the bitmap. Only unencrypted local files get a picture, decoded from images or taken
 * from videos; download items and encrypted files yield null. One lazily created instance is
 * shared.
 */
package com.pelsavio.safesync4biz.offline;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pelsavio.safesync4biz.base.ThumbnailLoader;
import com.pelsavio.safesync4biz.info.HumyoConstant;
import com.pelsavio.safesync4biz.util.ImageUtils;

import java.io.File;

class OfflineThumbnailLoader extends ThumbnailLoader {

    /**
     * Volatile so that the double-checked locking in getInstance hands out a fully constructed
     * instance.
     */
    private static volatile OfflineThumbnailLoader instance = null;

    @Override
    public Bitmap createBitmap(Object item, int width, int height) {
        // The base passes the item as an Object, so it must be an OfflineItem.
        OfflineItem offlineItem = (OfflineItem)item;

        return createThumbnail(offlineItem, width, height);
    }

    public static OfflineThumbnailLoader getInstance() {

        if(instance == null) {
            synchronized (OfflineThumbnailLoader.class) {
                if (instance == null) {
                    instance = new OfflineThumbnailLoader();
                }
            }
        }

        return instance;
    }

    private OfflineThumbnailLoader() {
    }

    void loadThumbnail(HumyoConstant.ViewStyle viewStyle, OfflineItem item, ImageView thumbView) {
        // The key joins the name and the last-modified time, so a file changed in place gets a new
        // key; for example, a.jpg, the separator, then the millisecond timestamp.
        String idKey = item.getName();
        if (item instanceof LocalItem) {
            LocalItem localItem = (LocalItem)item;
            idKey += fileSeparator + String.valueOf(localItem.getFile().lastModified());

        } else if (item instanceof DownloadItem) {
            DownloadItem downloadItem = (DownloadItem)item;
            idKey += fileSeparator + String.valueOf(downloadItem.getItem().getLastModified());
        }

        loadThumbnail(viewStyle, item, idKey, item.getType(), thumbView);
    }

    public Bitmap createThumbnail(OfflineItem item, int width, int height) {

        // only unencrypted local items get a thumbnail
        if(item instanceof DownloadItem || item.isEncrypted()) {

            return null;
        }

        LocalItem localItem = (LocalItem)item;
        File localFile = localItem.getFile();

        // Any Throwable, including an out-of-memory error while decoding, is printed and ends in a
        // null thumbnail. A type other than video or image also gives null.
        try {
            if (item.getType().equals("video")) {

                return extractVideoThumbnail(localFile.getAbsolutePath(), width, height);

            } else if (item.getType().equals("image")) {

                return ImageUtils.loadBitmap(localFile.getAbsolutePath(), width, height);

            }

        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean supportsVideo() {

        return true;
    }

    private Bitmap extractVideoThumbnail(String filePath, int width, int height) {

        final int VIDEO_THUMBNAIL_KIND = MediaStore.Video.Thumbnails.MINI_KIND;
        // Takes a MINI_KIND frame from the video, then scales and crops it to the requested width
        // and height.
        Bitmap srcBitmap = ThumbnailUtils.createVideoThumbnail(filePath, VIDEO_THUMBNAIL_KIND);

        return ThumbnailUtils.extractThumbnail(srcBitmap, width, height);
    }
}
