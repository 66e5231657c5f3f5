/*
 * Serializable description of one transfer: what is moved, from where, to which folder, and its
 * current status, progress and error. Three constructors fill it from a remote node, a local file
 * or an offline record, and each gives it a new random UUID; equality depends on that UUID alone.
 * Status, progress and error change only through the package-level setters, which
 * CommandProgressHandler calls while a download runs.
 */
package com.pelsavio.safesync.core.provider;

import android.net.Uri;

import com.pelsavio.safesync.core.util.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

class TransferFileImpl extends TransferFile implements Serializable {
	private static final long serialVersionUID = 7442803432266488964L;
	/**
	 * Random for each instance, so two objects built from the same source are still unequal.
	 */
	private String uuid = null;
	private String type = null;
	private String fullName = null;
	private String shortName = null;
	private String sourceUrl = null;
	private long size = 0;
	private long lastModified = 0;
	private String destinedFolderUrl = null;
	private String destinedFoldeName = null;
	private boolean isEncrypt = false;
	/**
	 * A new transfer starts in Wait, with progress 0 and error code -1, until the setters change
	 * them.
	 */
	private TransferProvider.TransferStatus status = TransferProvider.TransferStatus.Wait;
	private int progress = 0;
	private int errorCode = -1;
	private String errorMessage = null;
	
	TransferFileImpl() {
		uuid = UUID.randomUUID().toString();
	}
	
	/**
	 * For a remote source, the source URL is the server URL joined with the node's URI.
	 */
	TransferFileImpl(HumyoNode node, String destFolderUrl, String destFolderName){
		uuid = UUID.randomUUID().toString();
		
		type = node.getType();
		fullName = node.getFullName();
		shortName = node.getShortName();
		sourceUrl = CoreFacade.getInstance().getServerUrl()+node.getUri();
		size = node.getSize();
		lastModified = node.getModifiedTime();
		destinedFolderUrl = destFolderUrl;
		destinedFoldeName = destFolderName;
		isEncrypt = node.isEncrypted();
	}
	
	/**
	 * For a local source, the source URL is the plain file path, and size and time are read from
	 * the file at construction.
	 */
	TransferFileImpl(File file, String destFolderUrl, String destFolderName, boolean isEnc){
		uuid = UUID.randomUUID().toString();
		
		type = FileUtils.getFileCategory(file);
		fullName = file.getName();
		shortName = FileUtils.getBaseName(file.getName(), false);
		sourceUrl = file.getPath();
		size = file.length();
		lastModified = file.lastModified();
		destinedFolderUrl = destFolderUrl;
		destinedFoldeName = destFolderName;
		isEncrypt = isEnc;
	}
	
	/**
	 * For an offline record, name and time come from the local copy, size from the recorded remote
	 * length, and encryption from the file name.
	 */
	TransferFileImpl(OfflineFileRecord record, String destFolderUrl, String destFolderName) {
		uuid = UUID.randomUUID().toString();
		
		File file = new File(record.getLocalPath());
		type = FileUtils.getFileCategory(file);
		fullName = file.getName();
		shortName = FileUtils.getBaseName(file.getName(), false);
		sourceUrl = CoreFacade.getInstance().getServerUrl()+record.getRemotePath();
		size = record.getRemoteContentLength();
		lastModified = file.lastModified();
		destinedFolderUrl = destFolderUrl;
		destinedFoldeName = destFolderName;
		isEncrypt = FileUtils.isSboxFile(file.getName());
	}
	
	@Override
	public final String getUUID() {
		return uuid;
	}
	
	@Override
	public final String getType() {
		return type;
	}
	
	@Override
	public final String getFullName() {
		return fullName;
	}
	
	@Override
	public final String getShortName() {
		return shortName;
	}
	
	@Override
	public final String getSourceUrl() {
		return sourceUrl;
	}
	
	@Override
	public final long getSize() {
		return size;
	}

	@Override
	public final long getLastModified() {
		return lastModified;
	}
	
	@Override
	public final String getDestinedFolderUrl() {
		return destinedFolderUrl;
	}
	
	@Override
	public final boolean isEncrypt() {
		return isEncrypt;
	}
	
	@Override
	public final TransferProvider.TransferStatus getStatus() {
		return status;
	}
	
	@Override
	public final int getProgress() {
		return progress;
	}
	
	@Override
	public final int getErrorCode() {
		return errorCode;
	}
	
	@Override
	public final String getErrorMessage() {
		return errorMessage;
	}

	// Encrypted files get the configured file suffix appended unless they already carry it.
	@Override
	public final String getFullDestination() {
		// Example: folder /docs or /docs/ with a.txt both give /docs/a.txt, because a slash is
		// added only when it is missing.
		Uri uri = destinedFolderUrl.endsWith("/") ? Uri.parse(destinedFolderUrl+fullName) : Uri.parse(destinedFolderUrl + "/"+fullName);
		String path = uri.toString();
		String suffix = CoreFacade.getInstance().getFileSuffix();
		// Only the comparison uses a lowercased copy; the returned path keeps its case.
		if(isEncrypt && !path.toLowerCase(Locale.getDefault()).endsWith(suffix)) {
			path += suffix;
		}
		return path;
	}
	
	@Override
	public final String getDestinedFolderName() {
		return destinedFoldeName;
	}
	
	@Override
	public boolean equals(Object another) {
		if(null == another) return false;
		if(another instanceof TransferFileImpl) {
			return getUUID().equals(((TransferFileImpl)another).getUUID());
		}
		return false;
	}
	
	/**
	 * CommandProgressHandler sets Run here before each new progress value.
	 */
	void setState(TransferProvider.TransferStatus state) {
		status = state;
	}
	
	void setProgress(int progress) {
		this.progress = progress;
	}
	
	void setError(int code, String message) {
		errorCode = code;
		errorMessage = message;
	}

}
