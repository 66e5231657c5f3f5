/*
 * Background job that decodes one image file into a BitmapDrawable for an ImageView owned by a
 * BaseViewerLoader. doInBackground first waits on the loader's lock while loadingDone is set. It
 * then decrypts or reads the file, downsamples it to the view size, applies the EXIF orientation
 * and stores the result in the loader's thumbnailCache under the path. The result is shown only if
 * the task is not cancelled, the loader is not paused, and the loader still maps the view to this
 * task. loadState records why a load failed and is passed to the listener in onPostExecute.
 */
package com.pelsavio.safesync4biz.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.base.BaseViewerLoader.ViewerLoaderState;
import com.pelsavio.safesync4biz.model.AsyncTask;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

class BitmapLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    final BaseViewerLoader loader;
    final Object key;
    private final String path;
    private final File file;
    /**
     * Weak, so a pending task does not keep a detached view alive; it can read null once the view
     * is collected.
     */
    private final WeakReference viewRef;
    private final LoadStateListener listener;
    /**
     * Starts as DECODE_FAIL and becomes SUCC only after a drawable is built, so any path that
     * gives up early reports a failure state.
     */
    private ViewerLoaderState loadState;

    public BitmapLoadTask(BaseViewerLoader loader, Object key, 
            String path, File file, ImageView view, LoadStateListener listener) { 
        super();
        loadState = ViewerLoaderState.DECODE_FAIL;
        this.loader = loader;
        this.key = key;
        this.path = path;
        this.file = file;
        this.listener = listener;
        viewRef = new WeakReference(view);
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        BitmapDrawable drawable = null;
        // Each task waits here while loader.loadingDone is true; a cancelled task leaves the loop,
        // and onCancelled calls notifyAll so waiting tasks recheck. An InterruptedException is
        // printed and the wait repeats.
        synchronized(this.loader.lock) {
            while(this.loader.loadingDone==true&&isCancelled()==false){
                try {
                    this.loader.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if(!isCancelled() && loader.paused==false){
            if(this.getTargetView()!=null){
                Bitmap bitmap=null;
                // FileUtils.isSboxFile picks the decoder from the file name alone.
                if(FileUtils.isSboxFile(this.file.getName())) bitmap=this.decodeEncrypted();
                else bitmap=this.decodePlain();
                // The cancel, pause and view checks are repeated because any of them can change
                // while the decode runs; if one fails, the bitmap is dropped and nothing is
                // cached.
                if(!isCancelled() && this.getTargetView()!=null&& loader.paused==false){
                    if(bitmap!=null){
                        drawable = new BitmapDrawable(loader.context.getResources(), bitmap);
                        if(loader.thumbnailCache!=null){
                        	// Cached under path rather than under key.
                        	loader.thumbnailCache.put(this.path, drawable);
                        }
                        this.loadState=BaseViewerLoader.ViewerLoaderState.SUCC;
                    }
                }else{
                	drawable = null;
                }

            }else{
            	drawable = null;
            }
        }else{
        	drawable = null;
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // The non-short-circuit | evaluates both flags; either one drops the drawable, so a paused
        // loader never shows a late result.
        if(isCancelled() | loader.paused)
            drawable = null;
        ImageView imageView = getTargetView();
        // The listener hears the state only while the view is still bound to this task; a detached
        // or reassigned view gets neither the image nor the callback.
        if(imageView != null) {
            if(drawable != null)
                loader.setImageWithTransition(imageView, drawable);
            listener.onLoadStateChanged(loadState);
        }
    }

    @Override
    protected void onCancelled(BitmapDrawable drawable) {
        super.onCancelled(drawable);
        // Wakes tasks blocked in doInBackground so they can re-read loadingDone and their own
        // cancel flag.
        synchronized(loader.lock) {
            loader.lock.notifyAll();
        }
        return;
    }

    /**
     * Returns the view only while the loader still maps it to this task; a recycled view now owned
     * by a newer task yields null, so this task never draws into it.
     */
    private ImageView getTargetView() {
        ImageView imageView = (ImageView)viewRef.get();
        if(this != loader.getImageTask(imageView))
            imageView = null;
        return imageView;
    }
    //解密文件，并解码
    private Bitmap decodeEncrypted() {
        Bitmap bitmap = null;
        // Decoding requires localStore.isBusy() to be true; otherwise it reports SBOX_DISABLE and
        // returns null.
        if(loader.localStore.isBusy()) {
            try {
                String decryptPath=null;
                // The checks are redone under loadLock, so a task that was cancelled, detached or
                // paused while waiting for the lock returns null before getRemoteUrl runs. Only
                // the path lookup is serialized; decoding runs outside the lock.
                synchronized(loader.loadLock) {
                    if(isCancelled() | getTargetView()==null | loader.paused)
                        return bitmap;
                    decryptPath = loader.localStore.getRemoteUrl(file.getPath(), false);
                }
                bitmap = decodeSampled(decryptPath);
                if(bitmap==null){
                    SafeSyncLog.logError("BaseViewerLoader", String.format("mFile(%s) decodeSampledBitmap retrun null!", file.getAbsolutePath()));
                    loadState = ViewerLoaderState.DECODE_FAIL;
                }
            } catch(SboxException e) {
                e.printStackTrace();
                loadState = ViewerLoaderState.DECRYPTED_FAIL;
            }
        } else {
            loadState = ViewerLoaderState.SBOX_DISABLE;
        }
        return bitmap;
    }

    private Bitmap decodePlain() {
        Bitmap bitmap = decodeSampled(file.getPath());
        if(bitmap == null) {
            SafeSyncLog.logError("BaseViewerLoader", String.format("mFile(%s) decodeSampledBitmap retrun null!", file.getAbsolutePath()));
            loadState = ViewerLoaderState.DECODE_FAIL;
        }
        return bitmap;
    }

    /**
     * Decodes in two passes: the first reads only the bounds into option, and the second decodes
     * with a sample size chosen from those bounds against the view's layout size.
     */
    private Bitmap decodeSampled(String path) {
        int width = ((ImageView)viewRef.get()).getLayoutParams().width;
        int height = ((ImageView)viewRef.get()).getLayoutParams().height;
        // Match-parent and wrap-content sizes are negative, so the screen size bounds the decode instead.
        if(width <= 0) width = loader.context.getResources().getDisplayMetrics().widthPixels;
        if(height <= 0) height = loader.context.getResources().getDisplayMetrics().heightPixels;

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        option.inSampleSize = calculateInSampleSize(option, width, height);
        
        option.inJustDecodeBounds = false;
        option.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        
        // EXIF is read from the same path, so for encrypted files the orientation comes from the
        // path that getRemoteUrl returned.
        return applyExifOrientation(path, bitmap);
    }

    /**
     * Returns a power of two. It doubles while both half dimensions divided by the sample stay
     * above the request, then keeps doubling while the pixel count, divided once by that sample,
     * exceeds twice the requested area. For example 400x300 into 200x150: the halves 200 and 150
     * are not above 200 and 150, so the sample stays 1; 120000 pixels exceed the cap of 60000, and
     * halving once gives 2. Images within the request return 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        long totalPixels = height * width;

        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Double the sample size while both halved dimensions stay larger
            // than the requested height and width.
            while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            totalPixels /= inSampleSize;

            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 2;
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns the input unchanged for null, normal, unknown or unreadable orientation; otherwise
     * it returns a new filtered bitmap drawn through a matrix built from the EXIF tag. Mirrored
     * tags other than FLIP_HORIZONTAL apply postScale(-1, 1) after the rotation.
     */
    private Bitmap applyExifOrientation(String filePath, Bitmap bitmap) {
        if(bitmap == null)
            return null;

        // Get orientation
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 
                    ExifInterface.ORIENTATION_NORMAL);
        } catch(IOException e) {
            e.printStackTrace();
        }

        // Rotate if required
        Matrix m = new Matrix();
        switch(orientation) {
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            m.setScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
            m.setRotate(90);
            break;
        case ExifInterface.ORIENTATION_TRANSPOSE:
            m.setRotate(90);
            m.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            m.setRotate(180);
            break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            m.setRotate(180);
            m.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            m.setRotate(-90);
            break;
        case ExifInterface.ORIENTATION_TRANSVERSE:
            m.setRotate(-90);
            m.postScale(-1, 1);
            break;
        case ExifInterface.ORIENTATION_NORMAL:
        default:
            return bitmap;
        }
        
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bitmap;
    }
}
