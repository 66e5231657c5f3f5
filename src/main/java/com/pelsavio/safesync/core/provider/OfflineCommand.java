/*
 * Downloads one remote file for offline use and keeps the offline record store in step with the
 * file on disk. performTransfer first asks the server for the file's metadata with a HEAD request.
 * It then streams the body into a temp file under the work folder while CommandProgressHandler
 * reports progress, inserts or updates the record, and only then replaces the destination file. A
 * failure removes the temp file, and a failure after the record is written also tries to undo that
 * record change.
 */
package com.pelsavio.safesync.core.provider;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.IOException;
import java.util.Map;

@SuppressLint("DefaultLocale")
final class OfflineCommand extends AbstractCommand 
{
	private OfflineProviderImpl recordStore = null;
	private String folderUrl;
	private String fileName;
	private String sourceUrl;
	/**
	 * Progress listener read by CommandProgressHandler; when it is null, progress is not reported.
	 */
	TransferProgressListener listener2;
	/**
	 * Set at the start of performTransfer; onCancelled reads the temp path again to remove the
	 * partial download.
	 */
	private String destFilePath = null;
	private String tempFilePath = null;
	TransferFile transferFile;
	
	OfflineCommand(TransferFile transferFile, TransferListener listener, TransferProgressListener progressListener)
	{
		super(listener, transferFile);
		recordStore = OfflineProviderImpl.getInstance();
		this.transferFile = transferFile;
		this.folderUrl = transferFile.getDestinedFolderUrl();
		this.fileName = transferFile.getFullName();
		this.sourceUrl = transferFile.getSourceUrl();
		this.listener2 = progressListener;
	}

	// Downloads into the work folder, records the file in the offline database, then moves it into place.
	@Override
	protected void performTransfer() throws ErrorException 
	{
		if(null == workDir) 
    	{
    		throw new ErrorException("can not find temp folder!", 11106);
    	}
		// Example: folder /sdcard/Sync and name a.txt give /sdcard/Sync/a.txt as the destination
		// and <work folder>/a.txt as the temp file.
		destFilePath = folderUrl + File.separator + fileName;
    	tempFilePath = workDir.getAbsolutePath() + File.separator + fileName;
		SyncLog.info("OfflineCommand", String.format("(%s) run mFilePath(%s), mFileName(%s), writeFilePath(%s)", this.name, sourceUrl, fileName, tempFilePath));
		OfflineFileInfoImpl newRecord = null;
		OfflineFileInfoImpl oldRecord = null;
		File destFile;
		File tempFile;
		ErrorException e4Http;
		
		try
		{
			// Metadata is fetched before any download, so a missing or flagged remote file fails
			// before any local file is touched.
			newRecord = fetchRemoteInfo(destFilePath);
			
			destFile = new File(destFilePath);
			tempFile = new File(tempFilePath);
			// A leftover temp file from an earlier run is removed first so that the download
			// starts from an empty file; if it cannot be removed, the command fails.
			if(tempFile.exists() && tempFile.isFile()) 
			{
				if(!tempFile.delete())
				{
					throw new ErrorException("delete temp new file fail!", 11106);
				}
			}
			CommandProgressHandler progressHandler = new CommandProgressHandler(this);
			// The body goes to the temp file, not straight to the destination, so an interrupted
			// download leaves the existing copy in place.
			HttpResponse response2 = this.httpManager.requestWithFile(HttpManager.METHOD.BO_GET, this.name, sourceUrl, null, tempFile, progressHandler);
			// A non-null result means the status code counts as an error.
			e4Http = toHttpError(response2.getStatusCode());
			if(null != e4Http) 
			{
				throw e4Http;
			}
			
			// The new record's local path is destFilePath, so this finds any earlier record for
			// the same destination.
			oldRecord = recordStore.findRecord(null, newRecord.getLocalPath());
			if(null != oldRecord) 
			{
				// The old key ID is copied so that the update is keyed to the existing entry.
				newRecord.setKeyID(oldRecord.getKeyID());
				if(!recordStore.updateRecord(newRecord))
				{
					throw new ErrorException("update offline record to database fail", 11106);
				}
			}
			else
			{
				if(!recordStore.insertRecord(newRecord)) 
				{
					throw new ErrorException("insert offline record to database fail", 11106);
				}
			}
			
			// The record is already written at this point, so each failure below rolls it back
			// before throwing.
			if(destFile.exists() && destFile.isFile()) 
			{
				if(!destFile.delete())
				{
					// The old file could not be removed, so the old record is put back, or the new one is dropped.
					if(null != oldRecord ? !recordStore.updateRecord(oldRecord) : !recordStore.deleteRecordByPath(destFile.getAbsolutePath()))
					{
						SyncLog.error("OfflineCommand", String.format("(%s) restore old record fail", name));
					}
					throw new ErrorException("delete original file fail", 11106);
				}
			}
			
			// renameTo can fail, for example across file systems; the record for the destination
			// is then removed.
			if(!tempFile.renameTo(destFile))
			{
				if(!recordStore.deleteRecordByPath(destFile.getAbsolutePath())) 
				{
					SyncLog.error("OfflineCommand", String.format("(%s) delete old record fail", name));
				}
				throw new ErrorException("move temp file to real file fail", 11106);
			}
		} 
		catch(Exception e) 
		{
			// Every exception thrown in the try ends up here, including the explicit throws above,
			// and the temp file is deleted first.
			onCancelled();
			// Only an IOException whose message mentions "No space" is mapped to the storage error
			// 11087; everything else is rethrown unchanged.
			if(e instanceof IOException && null != e.getMessage() && e.getMessage().contains("No space"))
			{
				throw new ErrorException("local storage is insufficient", 11087) ;
			}
			else throw e;
		}	
	}
	
	@Override
	protected void onCancelled() 
	{
		// A failure to delete is logged, not thrown.
		File tempFile = new File(tempFilePath);
		if(tempFile.exists() && tempFile.isFile()) 
		{
			if(!tempFile.delete()) 
			{
				SyncLog.error("OfflineCommand", String.format("(%s) delete temp new file(%s) fail", name, tempFile.getAbsolutePath()));
			}
		}
	}
	
	/**
	 * Sends a HEAD request and turns the response headers into a record for filePath.
	 */
	private OfflineFileInfoImpl fetchRemoteInfo(String filePath) throws ErrorException 
	{
    	OfflineFileInfoImpl remoteInfo = null;
    	ErrorException e4Http;
    	HttpResponse response;
    	try 
    	{
    		response = this.httpManager.request(HttpManager.METHOD.HEAD, this.name, sourceUrl);
    		
    		e4Http = toHttpError(response.getStatusCode());
    		if(null != e4Http) 
    		{
    			throw e4Http;
    		}
    		
    		// This runs inside the try, so the 11108 that buildOfflineInfo throws for flagged
    		// files also reaches the status repair below.
    		remoteInfo = buildOfflineInfo(response.getStatusCode(), response.getHeaders(), filePath);
    	} 
    	catch (ErrorException e) 
    	{
    		e.printStackTrace();
    		
    		// A stale local copy of a file that is gone remotely is marked up to date again.
    		if((e.getCode() == 11108 || e.getCode() == 11085))
			{
				String remotePath = sourceUrl.replace(CoreFacade.getInstance().getServerUrl(), "");
				OfflineFileInfoImpl record = recordStore.findRecord(remotePath, filePath);
				if(null != record)
				{
					if(record.getStatus().equals(OfflineProvider.OfflineStatus.OUT_OF_DATE))
		        	{
						record.setStatus(OfflineProvider.OfflineStatus.UP_TO_DATE);
						recordStore.updateRecord(record);
		        	}
				}
			}
    		
    		// The original exception is always rethrown, so the status repair never turns a
    		// failure into a success.
    		throw e;
    	}
    	return remoteInfo;
    }
	
    /**
     * The local fields start as copies of the remote ones, because the file about to be written is
     * that remote version.
     */
    private OfflineFileInfoImpl buildOfflineInfo(int statusCode, Map headers, String filePath) throws ErrorException
    {
    	OfflineFileInfoImpl newRecord = null;
    	RemoteFileInfo fileInfo = RemoteFileInfo.getInstance(statusCode, sourceUrl.replace(CoreFacade.getInstance().getServerUrl(), ""), headers);
    	// A file that is still being scanned, or that has any non-empty virus-scan value, is
    	// reported as not found with code 11108.
    	if(fileInfo.isScanning() || fileInfo.getVirusScan().length() != 0)
    	{
    		throw new ErrorException("file not found", 11108);
    	}
    	else
    	{
    		newRecord = new OfflineFileInfoImpl();
    		
    		newRecord.setRemotePath(fileInfo.getRemotePath());
    		newRecord.setRemoteETag(fileInfo.getETag());
    		newRecord.setRemoteLastModified(fileInfo.getLastModified());
    		newRecord.setRemoteContentLength(fileInfo.getContentLength());
    		newRecord.setRemoteContentMD5(fileInfo.getContentMD5());
    		
    		newRecord.setLocalPath(filePath);
    		newRecord.setLocalETag(fileInfo.getETag());
    		newRecord.setLocalLastModified(fileInfo.getLastModified());
    		newRecord.setLocalContentLength(fileInfo.getContentLength());
    		newRecord.setLocalContentMD5(fileInfo.getContentMD5());
    		
    		newRecord.setVirusScan(fileInfo.getVirusScan());
    	}
    	
    	return newRecord;
    }
}
