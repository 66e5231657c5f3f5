/*
 * Makes a downsampled JPEG copy of an image in the background and reports the outcome to an
 * ImageTaskCallback. AsyncTask drives the steps: onPreExecute calls onStart, doInBackground writes
 * "tmp_" plus the source name into the target folder, and onPostExecute reports either success
 * with the output path or failure with that path and an out-of-memory flag. On cancellation,
 * onCancelled is called instead. The sample factor comes from the picture-quality preference, and
 * the source's EXIF orientation is copied onto the output, because a decoded and re-encoded bitmap
 * carries no EXIF.
 */
package com.pelsavio.safesync4biz.online;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;

import com.pelsavio.safesync4biz.data.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ImageResizeTask
		extends
			AsyncTask<Void, Void, File> {
	private File sourceFile = null;
	private File targetDir = null;
	private ImageTaskCallback listener = null;
	/**
	 * Stays null when the source file is missing, so the callbacks then receive null.
	 */
	private String outputPath = null;
	/**
	 * Set only when decoding throws OutOfMemoryError, and passed on to onResult.
	 */
	private boolean failed = false;

	ImageResizeTask(String originPath, File saveFolder,
			ImageTaskCallback handler) {
		this.sourceFile = new File(originPath);
		this.targetDir = saveFolder;
		this.listener = handler;
	}

	@Override
	protected void onPreExecute() {
		if (this.listener != null) {
			this.listener.onStart();
		}
	}

	@Override
	protected File doInBackground(Void... params) {
		return this
				.createRotatedThumb(params);
	}

	protected File createRotatedThumb(Void... params) {
		// A missing source returns before outputPath is set.
		if (!this.sourceFile.exists()) {
			return null;
		}
		this.outputPath = this.targetDir.getAbsolutePath()
				+ File.separator + "tmp_"
				+ this.sourceFile.getName();
		File resultFile = new File(this.outputPath);
		// Any older copy is removed first, so a file that exists after the save was written by
		// this run.
		if (resultFile.exists()) {
			resultFile.delete();
		}
		// -1 means that no orientation was read, which also covers a failed EXIF read; the copy
		// then gets no tag.
		int temp = -1;
		try {
			ExifInterface oldExif = new ExifInterface(
					this.sourceFile.getAbsolutePath());
			temp = oldExif.getAttributeInt(
					"Orientation", -1);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		Bitmap rotatedBitmap = null;
		try {
			rotatedBitmap = this
					.decodeSampled(this.sourceFile
							.getAbsolutePath());
			// A failed decode returns null and writes nothing.
			if (rotatedBitmap == null) {
				return null;
			}
			this.saveJpeg(rotatedBitmap, this.outputPath);
		} catch (IOException e1) {
			e1.printStackTrace();
			// A failed save deletes any partial file, so the existence check below finds no
			// result.
			new File(this.outputPath).delete();
		}
		resultFile = new File(this.outputPath);
		if (resultFile.exists()) {
			try {
				ExifInterface newExif = new ExifInterface(
						this.outputPath);
				if (temp != -1) {
					newExif.setAttribute("Orientation",
							String.valueOf(temp));
					newExif.saveAttributes();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return resultFile;
		}
		return null;
	}

	@Override
	protected void onPostExecute(File resultFile) {
		this.notifyResult(resultFile);
	}

	protected void notifyResult(File resultFile) {
		if (this.listener != null) {
			// Success needs a non-null result that still exists on disk; otherwise onResult gets
			// the output path, which may be null, and whether memory ran out.
			if (resultFile != null && resultFile.exists()) {
				this.listener.onSuccess(this.outputPath);
			} else {
				this.listener.onResult(this.outputPath,
						this.failed);
			}
		}
	}

	@Override
	protected void onCancelled() {
		if (this.listener != null) {
			this.listener.onCancelled(this.outputPath);
		}
	}

	private Bitmap decodeSampled(String filePath) {
		Bitmap resizedBitmap = null;
		int sampleSize = 1;
		// Quality 0, 1 and 2 give sample sizes 1, 2 and 4, and any other value keeps 1. For
		// example, quality 2 decodes a 4000x3000 photo at about 1000x750, which is a sixteenth of
		// the pixels.
		switch (AppPreferences.getInstance().getPictureQuality()) {
			case 0 : {
				sampleSize = 1;
				break;
			}
			case 1 : {
				sampleSize = 2;
				break;
			}
			case 2 : {
				sampleSize = 4;
			}
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			resizedBitmap = BitmapFactory.decodeFile(filePath,
					options);
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
			this.failed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resizedBitmap;
	}

	private void saveJpeg(Bitmap image, String path) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Encodes at quality 80, and a false return from compress becomes an IOException, so
			// the caller deletes the partial file.
			if (!image.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				throw new IOException("JPEG encoding failed");
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
