/*
 * Builds request URLs for file operations against a /api/v2 web API and starts one background job
 * per call. Each public operation generates a random key, logs it with the URL, hands a job object
 * plus the caller's Handler and listener to RandomUtil.runTask, and returns the key at once,
 * before any network work happens. One instance is shared through getInstance2, and the
 * constructor fills inherited path fields and a column list that listDir and searchName send as
 * the columns parameter.
 */
package com.pelsavio.safesync.core.provider;

import android.net.Uri;
import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.AbortDispatcher;
import com.pelsavio.safesync.core.dispatch.ContactDispatcher;
import com.pelsavio.safesync.core.dispatch.DeviceInfoDispatcher;
import com.pelsavio.safesync.core.dispatch.HeartbeatDispatcher;
import com.pelsavio.safesync.core.dispatch.IdleDispatcher;
import com.pelsavio.safesync.core.dispatch.MessageDispatcher;
import com.pelsavio.safesync.core.dispatch.NoteDispatcher;
import com.pelsavio.safesync.core.dispatch.PhotoDispatcher;
import com.pelsavio.safesync.core.dispatch.PingDispatcher;
import com.pelsavio.safesync.core.dispatch.StatusDispatcher;

class HumyoProvider extends WebApiProvider
{
	/**
	 * volatile is required for the double-checked locking in getInstance2, so other threads never
	 * see a partly built instance.
	 */
	private static volatile HumyoProvider instance = null;
		
	/**
	 * shareLinkPath is prefixed to a node ID in getShareLinkInfo.
	 */
	protected String shareLinkPath = null;
	protected String bookmarksPath = null;
	protected String notificationsPath = null;
	
	protected HumyoProvider()
	{
		// These inherited fields hold server paths; getPolicy, for one, uses deviceId as its
		// request path, so changing a value here changes that request.
		userEmail               = "/api/v2/usersession";
		sessionToken           = "/api/v2/nobinroot";
		apiVersion          = "/api/v2/:files:teamspaces";
		serverUrl            = "/api/v2/me?Columns=email,spaceUsage,spaceQuota";
		deviceId              = "/api/v2/me/policy";
		// Comma-separated column list appended as columns= in listDir and searchName, so each
		// listed or searched node is requested with these attributes.
		cacheDir = "actions,fullName,icon,thumb,size,displayModified,parent,isShared,searchId,av_scan_status,virus_name,video_stream,audio_stream";
		
		shareLinkPath           = "/api/v2/sharelink/";
		bookmarksPath           = "/api/v2/bookmarks";
		notificationsPath       = "/api/v2/notifications";
	}
	
	static HumyoProvider getInstance2(){
		// The outer null check skips the lock once the instance exists; the inner one stops two
		// threads that both passed the first check from creating two instances.
		if (instance == null) {
			synchronized (HumyoProvider.class) {
			    if (instance == null) {
			    	instance = new HumyoProvider();
			    }
			}
		}
		return instance;
	}

	@Override
	String getBaseUrl()
	{
		return "/api/v2/";
	}

	/**
	 * convert WebApi sortType to server support type
	 */
	@Override
	public String listDir(String nodeUri,int page,SyncProvider.SortType sortType,SyncProvider.SortDirection sortDirection,SyncProvider.ThumbSize thumbSize,boolean fromServer,Handler handle,StatusDispatcher listener){
		String key = RandomUtil.randomString();
		
		// Cached listings skip all the sort, direction and thumbnail mapping below; those
		// arguments affect only server requests.
		if (!fromServer) {
			SyncLog.debug(logTag, String.format("(%s) listDir from cache nodeUri(%s) page(%d) type(%s)", key,nodeUri,page,sortType != null ? sortType.name() : null));
			new CachedNodeListThread(this,key, nodeUri,page,handle,listener).start();
		} else {
			SyncLog.debug(logTag, String.format("(%s) listDir from server nodeUri(%s) page(%d) type(%s)", key,nodeUri,page,sortType != null ? sortType.name() : null));
			// Null or unmatched values keep the defaults fileName, Desc and 94.
			String sortBy = "fileName";
			if (sortType != null){
				if (sortType.equals(SyncProvider.SortType.Name)){
					sortBy = "fileName";
				}
				else if (sortType.equals(SyncProvider.SortType.Time)){
					sortBy = "fileModified";
				}
				else if (sortType.equals(SyncProvider.SortType.Size)){
					sortBy = "fileSize";
				}
			}
			
			String direction = "Desc";
			if (sortDirection != null){
				if (sortDirection.equals(SyncProvider.SortDirection.Ascending)){
					direction = "Asc";
				}
				else if (sortDirection.equals(SyncProvider.SortDirection.Descending)){
					direction = "Desc";
				}
			}
			
			String size = "94";
			if (thumbSize != null){
				if (thumbSize.equals(SyncProvider.ThumbSize.Size_94)){
					size = "94";
				}
				else if (thumbSize.equals(SyncProvider.ThumbSize.Size_300)){
					size = "300";
				}
			}
			
			// Example: nodeUri "/api/v2/x", page 2, Time, Ascending and Size_300 give the server
			// URL +
			// "/api/v2/x?page=2&perPage=100&orderBy=fileModified&orderDirection=Asc&thumbSize=300&columns="
			// + cacheDir.
			String listPath = new StringBuilder(100).append(appConfig.getServerUrl()).append(nodeUri).
					 append("?page=").append(page).append("&perPage=").append(100).
					 append("&orderBy=").append(sortBy).append("&orderDirection=").append(direction).
					 append("&thumbSize=").append(size).append("&columns=").append(cacheDir).toString();
			
			RandomUtil.runTask(new ListNodesTask(this,key, listPath,nodeUri,handle,listener),true);
		}
		return key;
	}

	@Override
	public String createFolder(HumyoPage page, String name, Handler handle, PingDispatcher listener){
		String key = RandomUtil.randomString();
		// Node IDs are joined to a fixed "/api/v2/" prefix, unlike shareLink and unShareLink,
		// which append the node's URI directly to the server URL.
		String urlPath = new StringBuilder(100).append(appConfig.getServerUrl()).append("/api/v2/").append(page.getID()).toString();
		SyncLog.debug(logTag, String.format("(%s) createFolder jobUrl(%s)", key,urlPath));
		RandomUtil.runTask(new CreateFolderJob(this,key, urlPath,name,handle,listener),true);
		return key;
	}

	@Override
	public String deleteNode(HumyoNode node, Handler handle, HeartbeatDispatcher listener){
		String key = RandomUtil.randomString();
		String uri = node.getID();
		String urlPath = new StringBuilder(100).append(appConfig.getServerUrl()).append("/api/v2/").append(uri).toString();
		SyncLog.debug(logTag, String.format("(%s) deleteNode jobUrl(%s)", key,urlPath));
		RandomUtil.runTask(new DeleteNodeJob(this,key, urlPath,node,handle,listener),true);
		return key;
	}

	@Override
	public String renameNode(HumyoNode node, String name, Handler handle, AbortDispatcher listener){
		
		// Encrypted files get the extension from their current full name added to the new name
		// before it is sent; folders and plain files send the name as given.
		if(!node.isContainer() && node.isEncrypted()){
			name = name + getFileExtension(node.getFullName());
		}
		
		String key = RandomUtil.randomString();
		String url = node.getID();
		String urlPath = new StringBuilder(100).append(appConfig.getServerUrl()).append("/api/v2/").append(url).toString();
		SyncLog.debug(logTag, String.format("(%s) renameNode jobUrl(%s)", key,urlPath));
		RandomUtil.runTask(new RenameNodeJob(this,key, urlPath,node,name,handle,listener),true);
		return key;
	}

	@Override
	public String searchName(String nodeUri, String name, Handler handle, ContactDispatcher listener){
		String key = RandomUtil.randomString();
		String uri = nodeUri;
		// Only the search text is URI-encoded; nodeUri is inserted as is.
		String searchUrl = new StringBuilder(100).append(appConfig.getServerUrl()).append("/api/v2/").append(uri).append("?q=").append(Uri.encode(name)).append("&columns=").append(cacheDir).toString();
		SyncLog.debug(logTag, String.format("(%s) searchName jobUrl(%s)", key,searchUrl));
		RandomUtil.runTask(new SearchNameTask(this,key, searchUrl,handle,listener),true);
		return key;
	}
	
	@Override
	public String getPolicy(Handler handle, DeviceInfoDispatcher listener, boolean startNow){
		String key = RandomUtil.randomString();
		String url = deviceId;
		String urlPath = new StringBuilder(100).append(appConfig.getServerUrl()).append(url).toString();
		SyncLog.debug(logTag, String.format("(%s) getPolicy jobUrl(%s)", key,urlPath));
		// startNow is passed through to runTask, where every other method here passes true.
		RandomUtil.runTask(new GetPolicyJob(this,key, urlPath,handle,listener), startNow);
		return key;
	}

	@Override
	public String getShareLinkInfo(HumyoNode node, Handler handle, MessageDispatcher listener){
		String key = RandomUtil.randomString();
		// The share-link URL comes from shareLinkPath plus the node ID rather than the /api/v2/
		// prefix used by deleteNode.
		String url = shareLinkPath + node.getID();
		String urlPath = new StringBuilder(100).append(appConfig.getServerUrl()).append(url).toString();
		SyncLog.debug(logTag, String.format("(%s) getShareLinkInfo jobUrl(%s)", key,urlPath));
		RandomUtil.runTask(new GetShareLinkInfoJob(this,key, urlPath,node,handle,listener),true);
		return key;
	}
	
	@Override
	public String shareLink(HumyoNode node, String password, String expires, boolean forGuest, Handler handle, PhotoDispatcher listener){
		String key = RandomUtil.randomString();
		String url = node.getUri();
		String urlPath = new StringBuilder(100).append(appConfig.getServerUrl()).append(url).toString();
		SyncLog.debug(logTag, String.format("(%s) shareLink jobUrl(%s)", key,urlPath));
		RandomUtil.runTask(new ShareLinkCommand(this,key, urlPath,node,password,expires,forGuest,handle,listener),true);
		return key;
	}
	
	@Override
	public String unShareLink(HumyoNode node, Handler handle, IdleDispatcher listener){
		String key = RandomUtil.randomString();
		String url = node.getUri();
		String urlPath = new StringBuilder(100).append(appConfig.getServerUrl()).append(url).toString();
		SyncLog.debug(logTag, String.format("(%s) unShareLink jobUrl(%s)", key,urlPath));
		RandomUtil.runTask(new UnshareLinkCommand(this,key, urlPath,node,handle,listener),true);
		return key;
	}

	@Override
	public String composeStreamUrl(HumyoNode node, Handler handle, NoteDispatcher listener){
		String key = RandomUtil.randomString();
		// The node's stream URI is handed to the job unchanged, without the server URL prefix the
		// other operations add.
		String urlPath = node.getStreamUri();
		SyncLog.debug(logTag, String.format("(%s) composeStreamUrl", key));
		RandomUtil.runTask(new StreamUrlCommand(this,key, urlPath,handle,listener),true);
		return key;
	}
}
