/*
 * Walks external storage on a background thread, from the root given at construction, and groups
 * readable, non-hidden image files by the directory that directly holds them. Each directory with
 * at least one image becomes a FolderItem. Its sorted PhotoItem list is also stored in PhotoCache
 * under the folder id. The folders are sorted and handed to the ScanListener on completion. Before
 * scanning it sets the ThumbnailLoader's placeholder sizes, and every PhotoItem carries the upload
 * URL, folder name and encrypt flag given to the constructor.
 */
package com.pelsavio.safesync4biz.photo;

import android.os.AsyncTask;

import com.pelsavio.safesync.core.filetype.FileExtensions;
import com.pelsavio.safesync.core.util.FileUtils;
import com.pelsavio.safesync4biz.util.SafeSyncLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

class PhotoScanTask extends AsyncTask<String, Void, ArrayList> {
	private final String uploadUrl;
	private final String folderName;
	private final boolean needEncrypt;
	private final ThumbnailLoader thumbnailCache;
	
    /**
     * Compared against lower-cased names, so ANDROID or Lost.Dir are skipped too.
     */
    private static final List skipDirNames = Arrays.asList("asec", "obb", "lost.dir", "android");
	private File rootDir = null;
	/**
	 * Set in onPreExecute so deliverResult can log the elapsed scan time in milliseconds.
	 */
	private Long startTime = 0L;
	private final ScanListener listener;
	
	PhotoScanTask(String uploadUrl, String folderName, boolean needEncrypt,
			ThumbnailLoader thumbnailCache, String rootPath, ScanListener listener) {
		this.uploadUrl = uploadUrl;
		this.folderName = folderName;
		this.needEncrypt = needEncrypt;
		this.thumbnailCache = thumbnailCache;
		this.rootDir = new File(rootPath);
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		startTime = System.currentTimeMillis();
	}
	
	@Override
	protected ArrayList doInBackground(String... params) {
		return scanPhotos(params);
	}

	/**
	 * Scans all photos below the root directory.
	 * 
	 * @return The ArrayList of FolderItem
	 *   (which may be empty if there aren't any supported photos found).
	 */
	protected ArrayList scanPhotos(String... params) {
		// Set the thumbnail loader's small and large image dimensions to
		// fit the current grid configuration.
		final int folderImageSize = PhotoUtil.getFolderImageSize();
		final int fileImageSize = PhotoUtil.getFileImageSize();
		thumbnailCache.loadPlaceholders(folderImageSize, fileImageSize);

		// Scan all photos
		ArrayList folders = new ArrayList<FolderItem>();
		// Recursion fills the list in depth-first order; the sort that follows decides the final
		// order.
		scanDirectory(rootDir, folders);
		Collections.sort(folders);
		return folders;
	}

	@Override
	protected void onPostExecute(ArrayList result) {
		deliverResult(result);
	}
	
	protected void deliverResult(ArrayList result) {
		SafeSyncLog.logInfo("PhotoScanTask", String.format("Scan during time(%s)", 
				String.valueOf(System.currentTimeMillis() - startTime)));
		if (listener != null) {
			listener.onScanFinished(result);
		}
	}
	
	private void scanDirectory(File rootFolder, ArrayList allImageFolders) {
		// listFiles returns null for an unreadable directory or on an I/O error, so such a
		// directory is passed over.
		if (rootFolder.isDirectory() && rootFolder.listFiles() != null) {
			final ArrayList imageOnlyFiles = new ArrayList<PhotoItem>();
						
			for (File file : rootFolder.listFiles()) {
				if (!isSkipped(file)) {
					if (file.isDirectory()) {
						scanDirectory(file, allImageFolders);
					} else {
						String fileExtension = FileUtils.getExtension(file.getName());
						// A file is kept only when the result of FileUtils.getExtension is in
						// webImageExtensions.
						if (FileExtensions.webImageExtensions.contains(fileExtension)) {
							PhotoItem imageItem = new PhotoItem(
									file, uploadUrl, folderName, needEncrypt);
							imageOnlyFiles.add(imageItem);
						} // if extension is supported
					}
				} // if not skipped 
			} // For each file
			
			// A folder is recorded only for images directly inside it, so a directory holding only
			// photo subdirectories gets no entry of its own, e.g. DCIM with only Camera inside
			// yields just Camera.
			if (imageOnlyFiles.size() != 0) {
				Collections.sort(imageOnlyFiles);
				FolderItem folder = new FolderItem(rootFolder, imageOnlyFiles);
				PhotoCache.putPhotos(folder.getId(), imageOnlyFiles);
				allImageFolders.add(folder);
			}
		} // if root folder is a directory
	}
	
    /**
     * Treats null, missing, hidden or unreadable entries and listed names as skipped; the check
     * applies to files as well as directories.
     */
    private boolean isSkipped(File dir) {
        if (dir != null && dir.exists()) {
            String dirName = dir.getName();
            if (!dir.isHidden() && dir.canRead() && !skipDirNames.contains(dirName.toLowerCase(Locale.getDefault()))) {
                return false;
            }
        }
        return true;
    }
}
