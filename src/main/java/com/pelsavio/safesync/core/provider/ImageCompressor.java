/*
 * Re-encodes an image as a JPEG at quality 80 into the core cache folder, downsampled to the
 * chosen picture quality, and returns the new path or null. compress reads the EXIF orientation
 * first, decodes through decodeBitmap and writes through saveJpeg. It then copies the orientation
 * onto the new file, because Bitmap.compress writes no EXIF data.
 */
package com.pelsavio.safesync.core.provider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageCompressor {
	private File folder = null;
	private TransferProvider.PictureQuality quality = TransferProvider.PictureQuality.Original;

	ImageCompressor(TransferProvider.PictureQuality quality) {
		// The cache folder is fixed at construction, so if it was unavailable then, every compress
		// call returns null.
		this.folder = CoreFacade.getInstance().getCacheFolder();
		if (quality != null) {
			this.quality = quality;
		}
	}

	final String compress(String src) {
		File fin = new File(src);
		if (!fin.exists()) {
			return null;
		}
		if (this.folder == null) {
			SyncLog.error("CompressImage", "Compress folder is null!");
			return null;
		}
		// The output keeps the source file name, extension included, even though the content is
		// always JPEG.
		String dest = this.folder.getAbsolutePath() + File.separator
				+ fin.getName();

		// -1 marks an unknown orientation and is never written back.
		int orientation = -1;
		try {
			ExifInterface exif = new ExifInterface(src);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Bitmap bm = decodeBitmap(src);
			if (bm == null) {
				return null;
			}
			File fout = new File(dest);
			if (fout.exists()) {
				// The source already lives in the compress folder: write to a new random name instead
				if (dest.equals(fin.getAbsolutePath())) {
					String random = RandomUtil.randomString(8);
					dest = String
							.format("%s%s%s_%s", this.folder, File.separator, random, fin.getName());
					File another = new File(dest);
					if (another.exists()) {
						another.delete();
					}
				} else {
					fout.delete();
				}
			}
			saveJpeg(bm, dest);
		} catch (IOException e) {
			e.printStackTrace();
			new File(dest).delete();
		}

		// A write error in saveJpeg removes the partial file, so null is returned. A
		// failure to rewrite EXIF still returns dest.
		File temp = new File(dest);
		if (temp.exists()) {
			try {
				ExifInterface exif2 = new ExifInterface(dest);
				if (orientation != -1) {
					exif2.setAttribute("Orientation", String.valueOf(orientation));
					exif2.saveAttributes();
				}
				return dest;
			} catch (Exception e) {
				e.printStackTrace();
				return dest;
			}
		}
		return null;
	}

	private Bitmap decodeBitmap(String path) {
		int sampleSize = 1;
		// Sample sizes are 1 for Original, 2 for Medium and 4 for Low. A 4000x3000 photo decodes
		// at 2000x1500 for Medium and at 1000x750 for Low.
		if (!this.quality.equals(TransferProvider.PictureQuality.Original)) {
			if (this.quality.equals(TransferProvider.PictureQuality.Medium)) {
				sampleSize = 2;
			} else if (this.quality.equals(TransferProvider.PictureQuality.Low)) {
				sampleSize = 4;
			}
		}
		Bitmap bm = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			bm = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bm;
	}

	/**
	 * Encodes at JPEG quality 80. Write errors are printed and thrown as IOException, as are
	 * errors from close().
	 */
	private void saveJpeg(Bitmap bm, String path) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			if (!bm.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				throw new IOException("JPEG encoding failed");
			}
			fos.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IOException(ex);
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}
}
