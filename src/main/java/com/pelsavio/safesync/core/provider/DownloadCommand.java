/*
 * Downloads one transfer file over HTTP into a same-named temporary file in the inherited work
 * folder, then swaps it in place of the destination file. performTransfer builds both paths and
 * removes any leftover temporary file. It streams the response through httpManager with a
 * DownloadCommandListener for progress, and maps the status code through toHttpError. Only then
 * does it delete the old destination file and rename the temporary file onto it. On any failure
 * onCancelled deletes the temporary file before the exception is rethrown, and an out-of-space
 * IOException is turned into error 11087.
 */
package com.pelsavio.safesync.core.provider;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;

@SuppressLint("DefaultLocale")
final class DownloadCommand extends AbstractCommand {

	private String fileName;
	private String sourceUrl;
	private String destinationFolderUrl;
	/**
	 * Both paths stay null until performTransfer sets them; onCancelled builds its File from
	 * tempFilePath.
	 */
	private String destinationFilePath = null;
	private String tempFilePath = null;
	/**
	 * Package-private so DownloadCommandListener can read the transfer and the progress listener
	 * directly.
	 */
	TransferFile transfer;
	TransferProgressListener progressListener;

	DownloadCommand(TransferFile transfer, TransferListener transferListener,
			TransferProgressListener progressListener) {
		super(transferListener, transfer);
		this.transfer = transfer;
		this.destinationFolderUrl = transfer.getDestinedFolderUrl();
		this.fileName = transfer.getFullName();
		this.sourceUrl = transfer.getSourceUrl();
		this.progressListener = progressListener;
	}

	@Override
	protected void performTransfer() throws Exception {
		if (workDir == null)
			throw new ErrorException("can not find temp folder", 11106);

		// Example: folder "/sdcard/Sync" and name "a.txt" give "/sdcard/Sync/a.txt" as the
		// destination and "<workDir>/a.txt" as the temporary file.
		destinationFilePath = destinationFolderUrl + File.separator + fileName;
		tempFilePath = workDir.getAbsolutePath() + File.separator + fileName;
		SyncLog.info(
				"DownloadCommand",
				String.format("(%s) run mFilePath(%s), mFileName(%s), "
						+ "writeFilePath(%s)", name, sourceUrl,
						fileName, tempFilePath));
		try {
			// 處理有重複檔案名稱的的問題
			File originalFile = new File(destinationFilePath);
			File newFile = new File(tempFilePath);
			// A temporary file left by an earlier attempt is removed so the new download starts
			// from an empty file.
			if (newFile.exists() && newFile.isFile() && !newFile.delete()) {
				throw new ErrorException("delete temp new file fail", 11106);
			}
			ProgressCallback callback = new DownloadCommandListener(this);
			HttpResponse response = httpManager.requestWithFile(
					HttpManager.METHOD.BO_GET, name, sourceUrl, null, newFile,
					callback);
			// A non-null result means the status code counts as a failure, so the destination file
			// is left untouched.
			ErrorException errorException = toHttpError(response
					.getStatusCode());
			if (errorException != null)
				throw errorException;

			// The old file is deleted first because File.renameTo does not reliably overwrite an
			// existing target on every platform.
			if (originalFile.exists() && originalFile.isFile()
					&& !originalFile.delete()) {
				throw new ErrorException("delete original file fail", 11106);
			}
			if (!newFile.renameTo(originalFile)) {
				throw new ErrorException("move temp file to real file fail",
						11106);
			}
		} catch (Exception e) {
			// This also runs for the ErrorExceptions thrown inside the try, so a failed download
			// never leaves a partial temporary file behind.
			this.onCancelled();
			// A full disk is recognised only by the IOException message text containing "No
			// space".
			if (e instanceof IOException && e.getMessage() != null
					&& e.getMessage().contains("No space")) {
				throw new ErrorException("local storage is insufficient",
						11087);
			} else {
				throw e;
			}
		}
	}

	@Override
	protected void onCancelled() {
		File newFile = new File(tempFilePath);
		if (newFile.exists() && newFile.isFile()
				&& !newFile.delete()) {
			SyncLog.error(
					"DownloadCommand",
					String.format("(%s) delete temp new file(%s) fail",
							name, newFile.getAbsolutePath()));
		}
	}
}
