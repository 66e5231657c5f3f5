/*
 * Declares the client contract for the remote service. It starts download and upload runs that
 * each return a String and take a Handler plus a dispatcher, and it reports connection, readiness,
 * busy and login state. It also resolves a local path to a remote URL, requests listings and
 * metadata, and closes the client. getRemoteUrl, requestListing, requestMetadata and close declare
 * SboxException.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.BackupDispatcher;
import com.pelsavio.safesync.core.dispatch.RestoreDispatcher;
import com.pelsavio.safesync.core.dispatch.SyncDispatcher;
import com.pelsavio.safesync.core.dispatch.SyncDoneDispatcher;
import com.pelsavio.safesync.core.exception.SboxException;

public interface SboxClient {

    public String startDownload(Handler sboxHandler, SyncDispatcher dispatcher, boolean autoUpdate);

    public String startUpload(Handler modifyHandler, SyncDoneDispatcher modDispatcher, boolean autoUpdate);

    public boolean isConnected();

    public boolean isReady();

    public boolean isBusy();
    
    public String getRemoteUrl(String fullLocalPath, boolean autoUpdate) throws SboxException;

    public void requestListing(String remotePath, Handler listHandler, RestoreDispatcher disp) throws SboxException;

    public void requestMetadata(String remotePath, boolean withList, Handler metaHandler, BackupDispatcher disp) throws SboxException;
    
    public void close() throws SboxException;
    
    public boolean isLoggedIn();
    
}
