package com.pelsavio.safesync4biz.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import com.pelsavio.safesync4biz.SafeSyncApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for thumbnails: sampled decoding to a target size and rounded, bordered corners.
 */
public class ImageUtils {

    /**
     * Decodes the file at path, sampled down near reqWidth x reqHeight and then cropped from the
     * centre to exactly that size. Returns null when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return fitTo(bitmap, reqWidth, reqHeight);
    }

    /**
     * Decodes a drawable resource and scales it to width x height.
     */
    public static Bitmap loadResourceScaled(int resId, int width, int height) {
        Resources res = SafeSyncApplication.getAppContext().getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes a resource from its raw stream, sampled near width x height and cropped from the
     * centre to exactly that size.
     */
    public static Bitmap loadRawResource(int resId, int width, int height) throws IOException {
        Resources res = SafeSyncApplication.getAppContext().getResources();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = res.openRawResource(resId);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        in = res.openRawResource(resId);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        return fitTo(bitmap, width, height);
    }

    /**
     * Returns a copy of bitmap with corners rounded by radius and a border of borderWidth pixels
     * in borderColor drawn along its edge. The source bitmap is left as it is.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int radius, int borderColor, int borderWidth) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(borderColor);
            float inset = borderWidth / 2f;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, radius, radius, border);
        }
        return output;
    }

    /**
     * The largest power of two that keeps both sides at or above the requested ones.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
                && (options.outHeight / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap fitTo(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
