/*
 * Captures the status code and all headers of an OkHttp response. For a 200 response it also
 * consumes the body: it streams it into the given file with throttled progress, or it reads it
 * fully into a string when no file is given. Any other status leaves the body null and the file
 * untouched. The constructor does all of this, so the getters only return what was already read.
 */
package com.pelsavio.safesync.core.provider;

import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class HttpResponse {

	final HttpManager manager;
	private String url = null;
	private int statusCode = -1;
	private String body = null;
	private Map headers = new HashMap();

	HttpResponse(HttpManager manager, String url, Response response, File file,
			ProgressCallback progressListener) throws IOException {
		this.manager = manager;
		this.url = url;
		statusCode = response.code();
		// Headers go into a HashMap, so when a header name repeats, only its last value is kept.
		if ((response.headers() != null) && (response.headers().size() > 0)) {
			for (int i = 0; i < response.headers().size(); i++) {
				headers.put(response.headers().name(i), response.headers().value(i));
			}
		}
		if (statusCode == 200) {
			if (file != null) {
				if (response.body() != null) {
					// A file from an earlier attempt is deleted before the new body is written.
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					writeToFile(response, file, progressListener);
				}
			} else {
				readToBody(response);
			}
		}
	}

	String getUrl() {
		return url;
	}

	int getStatusCode() {
		return statusCode;
	}

	void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	Map getHeaders() {
		return headers;
	}

	String getBody() {
		return body;
	}

	private void writeToFile(Response response, File file,
			ProgressCallback progressListener) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		InputStream in = null;
		try {
			in = response.body().byteStream();
			long totalBytes = response.body().contentLength();
			int bytesRead = 0;
			byte[] readData = new byte[2048];
			long lastUpdateTime = 0;
			long currentBytes = 0;

			// Progress is reported before the chunk is written and counted, so the first report is
			// always 0 bytes.
			while ((bytesRead = in.read(readData)) != -1) {
				if (progressListener != null) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastUpdateTime > progressListener
							.getInterval()) {
						// Example: 3000 of 12000 bytes reports 3000 * 100 / 12000 = 25.
						progressListener.onProgress(currentBytes,
								(int) (currentBytes * 100 / totalBytes));
						lastUpdateTime = currentTime;
					}
				}
				fos.write(readData, 0, bytesRead);
				currentBytes += bytesRead;
			}
		} finally {
			// The nested finally closes the output file even if closing the input stream throws.
			try {
				if (in != null) {
					in.close();
				}
			} finally {
				fos.close();
			}
		}
	}

	private void readToBody(Response response) throws IOException {
		InputStream in = response.body().byteStream();
		try {
			ByteArrayOutputStream bytesBuffer = new ByteArrayOutputStream();
			byte[] readData = new byte[2048];
			int bytesRead = 0;
			while ((bytesRead = in.read(readData)) > 0) {
				bytesBuffer.write(readData, 0, bytesRead);
			}
			bytesBuffer.close();
			// The bytes are decoded with the platform default charset.
			body = new String(bytesBuffer.toByteArray());
		} finally {
			in.close();
		}
	}
}
