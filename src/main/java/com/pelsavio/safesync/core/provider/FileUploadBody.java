/*
 * Supplies an OkHttp request body that streams a file's bytes to the sink in 2048-byte reads,
 * flushing after each read. Its length is the file length, and the content type is sent as a
 * generic octet stream. Progress is reported through the optional callback at most once per
 * callback interval.
 */
package com.pelsavio.safesync.core.provider;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

class FileUploadBody extends RequestBody {

	private final String mediaType;
	private final File file;
	private final ProgressCallback progressCallback;
	/**
	 * Kept as a field, so the throttle carries over if writeTo is called again for a retry.
	 */
	private long lastReportTime = 0L;

	public FileUploadBody(String mediaType, File file,
			ProgressCallback progressCallback) {
		this.mediaType = mediaType;
		this.file = file;
		this.progressCallback = progressCallback;
	}

	@Override
	public long contentLength() {
		return file.length();
	}

	@Override
	public MediaType contentType() {
		return MediaType.parse("application/octet-stream");
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Source source = null;
		try {
			source = Okio.source(file);
			long read = 0;
			long byteCount = 0;
			long totalByteCount = file.length();

			// Example: for a 10240-byte file, after 5120 bytes the reported progress is 5120 /
			// 10240 * 100 = 50.
			while ((read = source.read(sink.buffer(), 2048)) != -1) {
				byteCount += read;
				sink.flush();

				if (progressCallback != null) {
					long currentTime = System.currentTimeMillis();
					// The first chunk always reports, because lastReportTime starts at 0.
					if (currentTime - lastReportTime > progressCallback
							.getInterval()) {
						lastReportTime = currentTime;
						int progress = (int) ((float) byteCount
								/ (float) totalByteCount * 100.f);
						progressCallback.onProgress(byteCount, progress);
					}
				}
			}
		} finally {
			// The file source is closed even when writing to the sink throws.
			Util.closeQuietly(source);
		}
	}
}
