package com.pelsavio.safesync.core.provider;

import java.io.Serializable;
import java.util.Map;

/**
 * Remote file information.
 * 
 */
class RemoteFileInfo implements Serializable {

	/** Standard serial version UID. */
	private static final long serialVersionUID = 2173762590464934342L;

	/** HTTP status code. */
	private int statusCode = 200;

	/** Remote file path. */
	private String remotePath = null;

	/** ETag. */
	private String eTag = null;

	/** Last modified. */
	private String lastModified = null;

	/** Content length. */
	private long contentLength = 0;

	/** Content MD5. */
	private String contentMD5 = null;

	/** Is file scanning. */
	private boolean isScanning = false;

	/** Virus scan. */
	private String virusScan = "";

	/**
	 * Instantiates a new RemoteFileInfo object.
	 * 
	 * @param statusCode
	 *            - the status code.
	 * @param remotePath
	 *            - the remote file path.
	 * @param eTag
	 *            - the ETag.
	 * @param lastModified
	 *            - the last modified.
	 * @param contentLength
	 *            - the content length.
	 * @param contentMD5
	 *            - the content MD5.
	 * @param isScanning
	 *            - is file scanning.
	 * @param virusScan
	 *            - the virus scan.
	 */
	RemoteFileInfo(int statusCode, String remotePath, String eTag, String lastModified, long contentLength,
			String contentMD5, boolean isScanning, String virusScan) {
		this.statusCode = statusCode;
		this.remotePath = remotePath;
		this.eTag = eTag;
		this.lastModified = lastModified;
		this.contentLength = contentLength;
		this.contentMD5 = contentMD5;
		this.isScanning = isScanning;
		this.virusScan = virusScan;
	}

	/**
	 * Get the HTTP status code.
	 * 
	 * @return the status code.
	 */
	int getStatusCode() {
		return statusCode;
	}

	/**
	 * Get the remote file path.
	 * 
	 * @return the remote file path.
	 */
	String getRemotePath() {
		return remotePath;
	}

	/**
	 * Get ETag.
	 * 
	 * @return the ETag.
	 */
	String getETag() {
		return eTag;
	}

	/**
	 * Get last modified.
	 * 
	 * @return the last modified.
	 */
	String getLastModified() {
		return lastModified;
	}

	/**
	 * Get content length.
	 * 
	 * @return the content length.
	 */
	long getContentLength() {
		return contentLength;
	}

	/**
	 * Get content MD5.
	 * 
	 * @return the content MD5.
	 */
	String getContentMD5() {
		return contentMD5;
	}

	/**
	 * Is the file scanning.
	 * 
	 * @return true, if is scanning.
	 */
	boolean isScanning() {
		return isScanning;
	}

	/**
	 * Get virus scan.
	 * 
	 * @return the virus scan.
	 */
	String getVirusScan() {
		return virusScan;
	}

	/**
	 * Create a RemoteFileInfo.
	 * 
	 * @param statusCode
	 *            - the HTTP status code.
	 * @param remotePath
	 *            - the remote path.
	 * @param headers
	 *            - the HTTP headers.
	 * @return the RemoteFileInfo object.
	 */
	static RemoteFileInfo getInstance(int statusCode, String remotePath, Map headers) {
		String eTag = null;
		String lastModified = null;
		long contentLength = 0;
		String contentMD5 = null;
		boolean isScanning = false;
		String virusScan = "";

		// Header keys are matched exactly as written. A missing ETag, Last-Modified or Content-MD5
		// stays null. Values must be Strings, or the cast throws.
		eTag = (String) headers.get("ETag");

		lastModified = (String) headers.get("Last-Modified");

		if (headers.containsKey("Content-Length") == true) {
			// A non-numeric Content-Length throws NumberFormatException. A missing header leaves
			// the length at 0.
			contentLength = Long.parseLong((String) headers.get("Content-Length"));
		}

		contentMD5 = (String) headers.get("Content-MD5");

		if (headers.containsKey("X-Humyo-ScanStatus") == true) {
			String scanStatus = (String) headers.get("X-Humyo-ScanStatus");
			// An empty value, "skip" or "scanned", in any case, means not scanning. Any other
			// value marks the file as still being scanned. A missing header also means not
			// scanning.
			if (scanStatus.length() == 0 || scanStatus.equalsIgnoreCase("skip")
					|| scanStatus.equalsIgnoreCase("scanned")) {
				// Not Scanning
			} else {
				isScanning = true;
			}
		}

		if (headers.containsKey("X-Humyo-VirusScan") == true) {
			String vs = (String) headers.get("X-Humyo-VirusScan");
			// An empty value or "unknown" leaves virusScan as "", meaning no result. Any other
			// value is kept exactly as the server sent it.
			if (vs.length() == 0 || vs.equalsIgnoreCase("unknown")) {
				// No Scan
			} else {
				virusScan = vs;
			}
		}

		// The status code and remote path pass through unchanged. Only the header-derived fields
		// are interpreted above.
		return new RemoteFileInfo(statusCode, remotePath, eTag, lastModified, contentLength, contentMD5, isScanning,
				virusScan);
	}
}
