/*
 * Provides the sync operations over the server's web API through a lazily created singleton.
 * Nearly every public method follows one pattern: create a random session string, build the
 * request URL from appConfig.getServerUrl() plus a fixed or node-derived path, log it, pass a job
 * holding the caller's handler and listener to RandomUtil.runTask, and return the session. The
 * fixed paths live in inherited fields set by the constructor. The jobs read appConfig and update
 * caches through the provider they are given. Some calls answer without a job: cached directory
 * listings, cached file lookups, cache clearing and the synchronous thumbnail fetch.
 */
package com.pelsavio.safesync.core.provider;

import android.net.Uri;
import android.os.Handler;

import com.pelsavio.safesync.core.data.NamedItem;
import com.pelsavio.safesync.core.data.Parcel;
import com.pelsavio.safesync.core.dispatch.AbortDispatcher;
import com.pelsavio.safesync.core.dispatch.BookmarkDispatcher;
import com.pelsavio.safesync.core.dispatch.ContactDispatcher;
import com.pelsavio.safesync.core.dispatch.DeviceInfoDispatcher;
import com.pelsavio.safesync.core.dispatch.DispatchDispatcher;
import com.pelsavio.safesync.core.dispatch.FinishDispatcher;
import com.pelsavio.safesync.core.dispatch.HeartbeatDispatcher;
import com.pelsavio.safesync.core.dispatch.IdleDispatcher;
import com.pelsavio.safesync.core.dispatch.MessageDispatcher;
import com.pelsavio.safesync.core.dispatch.NoteDispatcher;
import com.pelsavio.safesync.core.dispatch.NotifyDispatcher;
import com.pelsavio.safesync.core.dispatch.PhotoDispatcher;
import com.pelsavio.safesync.core.dispatch.PingDispatcher;
import com.pelsavio.safesync.core.dispatch.ProgressDispatcher;
import com.pelsavio.safesync.core.dispatch.QueryDispatcher;
import com.pelsavio.safesync.core.dispatch.StatusDispatcher;
import com.pelsavio.safesync.core.dispatch.SyncInfoDispatcher;
import com.pelsavio.safesync.core.dispatch.TransferDispatcher;
import com.pelsavio.safesync.core.dispatch.TransferStopDispatcher;
import com.pelsavio.safesync.core.dispatch.WarningDispatcher;
import com.pelsavio.safesync.core.loginparam.AbstractLoginParam;

import java.io.File;
import java.util.ArrayList;

// 使用web api的同步
class WebApiProvider extends BaseSyncProvider implements SyncProvider {

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance. The second check inside the lock stops two threads that both saw null from
	 * each creating one.
	 */
	static WebApiProvider getInstance() {
		if (sInstance == null) {
			synchronized (WebApiProvider.class) {
				if (sInstance == null) {
					sInstance = new WebApiProvider();
				}
			}
		}
		return sInstance;
	}

	private static volatile WebApiProvider sInstance = null;

	/**
	 * Each field holds a path, column list or query that later methods append to a host URL.
	 * userEmail is joined to the login host, serverUrl is used for user info, baseUrl for the
	 * status check, deviceId for the policy, appVersion for mobile settings and lastSyncToken for
	 * the version check. cacheDir is sent as the columns list of a directory listing.
	 */
	protected WebApiProvider() {
		userEmail = "/api/v1/sessiontoken";
		sessionToken = "/api/v1/nobinroot";
		apiVersion = "/api/v1/:files:teamspaces";
		baseUrl = "/api/v1/plugin_status?product=sbox";
		serverUrl = "/api/v1/me?Columns=http_host,email,spaceUsage,spaceQuota";
		deviceId = "/api/v1/me/policy";
		appVersion = "/api/v2/mobilesettings";
		lastSyncToken = "/api/v2/mobile_version";
		cacheDir = "thumb,displaySize,displayModified";
	}

	@Override
	String getBaseUrl() {
		return "/api/v1/";
	}
	
	@Override
	void setSessionToken(String mSessionToken) {
		String jobUrl = appConfig.getServerUrl() + baseUrl;
		String logInfo = String.format("(%s) getSboxStatus jobUrl(%s)", mSessionToken, jobUrl);
		SyncLog.debug(logTag, logInfo);
		boolean bCheckWithServer = false;
		RandomUtil.runTask(new StrongboxStatusTask(this, mSessionToken, jobUrl, null, null), bCheckWithServer);
	}
	
	@Override
	public void cancelTask(String nodeUri) {
		if (nodeUri != null) {
			RandomUtil.requestInBackground(nodeUri);
		}
	}
	
	@Override
	public boolean isPageCached(String nodeUri, int page) {
		if (nodeUri != null) {
			if (cache.getEntryWithOffset(nodeUri, page, CacheManager.CACHE_TYPE.DIR) != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String listDir(String nodeUri, int page, SyncProvider.SortType sortType,
			SyncProvider.SortDirection direcType, SyncProvider.ThumbSize thumbSize, boolean checkWithServer,
			Handler handler, StatusDispatcher listener) {
		String session = RandomUtil.randomString();
		String sortTypeName = sortType != null ? sortType.name() : null;
		if (!checkWithServer) {
			String logInfo = String.format("(%s) listDir from cache nodeUri(%s) page(%d) type(%s)", session, nodeUri,
					page, sortTypeName);
			SyncLog.debug(logTag, logInfo);
			CachedNodeListThread thread = new CachedNodeListThread(this, session, nodeUri, page, handler, listener);
			thread.start();
		} else {
			String logInfo = String.format("(%s) listDir from server nodeUri(%s) page(%d) type(%s)", session, nodeUri,
					page, sortTypeName);
			SyncLog.debug(logTag, logInfo);
			// The defaults are fileName, Desc and thumbnail size 94, and each is kept when its
			// argument is null or matches none of the listed values. For nodeUri N, page 2, Time,
			// Ascending and Size_300, the URL becomes server + N +
			// ?page=2&orderBy=fileModified&orderDirection=Asc&thumbSize=300&columns= followed by
			// cacheDir, with N appended as given.
			String sortBy = "fileName";
			if (sortType != null) {
				if (sortType.equals(SyncProvider.SortType.Name)) {
					sortBy = "fileName";
				} else if (sortType.equals(SyncProvider.SortType.Time)) {
					sortBy = "fileModified";
				} else if (sortType.equals(SyncProvider.SortType.Size)) {
					sortBy = "fileSize";
				}
			}
			String direction = "Desc";
			if (direcType != null) {
				if (direcType.equals(SyncProvider.SortDirection.Ascending)) {
					direction = "Asc";
				} else if (direcType.equals(SyncProvider.SortDirection.Descending)) {
					direction = "Desc";
				}
			}
			String thSize = "94";
			if (thumbSize != null) {
				if (thumbSize.equals(SyncProvider.ThumbSize.Size_94)) {
					thSize = "94";
				} else if (thumbSize.equals(SyncProvider.ThumbSize.Size_300)) {
					thSize = "300";
				}
			}
			StringBuilder sb = new StringBuilder(100);
			String jobUrl = sb.append(appConfig.getServerUrl()).append(nodeUri).append("?page=").append(page)
					.append("&orderBy=").append(sortBy).append("&orderDirection=").append(direction)
					.append("&thumbSize=").append(thSize).append("&columns=").append(cacheDir).toString();

			ListNodesTask listNodesTask = new ListNodesTask(this, session, jobUrl, nodeUri, handler, listener);
			RandomUtil.runTask(listNodesTask, true);
		}
		return session;
	}

	@Override
	public String createFolder(HumyoPage page, String folderName, Handler handler, PingDispatcher listener) {
		String session = RandomUtil.randomString();
		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(page.getUri()).toString();
		String logInfo = String.format("(%s) createFolder jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		boolean bCheckWithServer = true;
		RandomUtil.runTask(new CreateFolderJob(this, session, jobUrl, folderName, handler, listener), bCheckWithServer);
		return session;
	}

	@Override
	public String deleteNode(HumyoNode node, Handler handler, HeartbeatDispatcher listener) {
		String session = RandomUtil.randomString();
		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append("/api/v2/").append(node.getID()).toString();
		String logInfo = String.format("(%s) deleteNode jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new DeleteNodeJob(this, session, jobUrl, node, handler, listener), true);
		return session;
	}

	@Override
	public String renameNode(HumyoNode node, String newName, Handler handler, AbortDispatcher listener) {
		
		if (!node.isContainer() && node.isEncrypted()) {
			newName += getFileExtension(node.getFullName());
		}

		String session = RandomUtil.randomString();
		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(node.getUri()).toString();
		String logInfo = String.format("(%s) renameNode jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new RenameNodeTask(this, session, jobUrl, node, newName, handler, listener), true);
		return session;
	}

	@Override
	public String searchName(String directory, String name, Handler handler, ContactDispatcher listener) {
		String session = RandomUtil.randomString();
		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append("/api/v1/").append(directory).append("?q=")
				.append(Uri.encode(name)).toString();
		String logInfo = String.format("(%s) searchName jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new SearchNameTask(this, session, jobUrl, handler, listener), true);
		return session;
	}

	@Override
	public String uploadFile(String localFilePath, String remoteDir, String remoteFileName, boolean deleteFromLocal,
			Handler handler, WarningDispatcher listener) {
		String session = RandomUtil.randomString();
		if (remoteFileName == null) {
			File file = new File(localFilePath);
			remoteFileName = file.getName();
		}
		remoteFileName = Uri.encode(remoteFileName);
		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(remoteDir).toString();
		String logInfo = String.format("(%s) uploadFile parentUrl(%s) localFilePath(%s)", session, jobUrl,
				localFilePath);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new UploadFileJob(this, session, localFilePath, jobUrl, remoteFileName, deleteFromLocal,
				handler, listener), true);
		return session;
	}

	@Override
	public String downloadFile(HumyoNode node, boolean checkWithServer, Handler handler, DispatchDispatcher listener) {
		String session = RandomUtil.randomString();
		StringBuilder sb = new StringBuilder(100);
		String fileUrl = sb.append(appConfig.getServerUrl()).append(node.getUri()).toString();
		String logInfo = String.format("(%s) downloadFile fileUrl(%s) isCheckWithServer(%s)", session, fileUrl,
				String.valueOf(checkWithServer));
		SyncLog.debug(logTag, logInfo);

		Parcel params = RandomUtil.createParams(session);

		if (checkWithServer) {
			RandomUtil.runTask(new FileDownloadTask(this, session, fileUrl, handler, listener), true);
		} else {
			NamedItem fileInfo = loadFileCache(fileUrl);
			if (fileInfo != null) {
				params.setValue(fileInfo);
				RandomUtil.postCallback(handler, listener, 10073, params);
			} else {
				RandomUtil.postCallback(handler, listener, 10075, params);
			}
		}
		return session;
	}

	@Override
	public String getThumbnailFile(HumyoNode node, boolean isOriginal, boolean checkWithServer, Handler handler,
			BookmarkDispatcher listener) {
		String session = RandomUtil.randomString();

		String jobUrl = null;
		if (isOriginal) {
			jobUrl = appConfig.getServerUrl() + node.getUri();
		} else {
			jobUrl = appConfig.getServerUrl() + node.getThumbUri();
		}
		String logInfo = String.format("(%s) getThumbnailFile jobUrl(%s) isCheckWithServer(%s)", session, jobUrl,
				String.valueOf(checkWithServer));
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new ThumbnailFetchTask(this, session, jobUrl, node, checkWithServer, handler, listener),
				true);
		return session;
	}

	@Override
	public File getThumbnailFileSync(HumyoNode node, boolean isOriginal, boolean checkWithServer) {

		File resultFile = null;
		String jobUrl = null;

		if (isOriginal) {
			jobUrl = appConfig.getServerUrl() + node.getUri();
		} else {
			jobUrl = appConfig.getServerUrl() + node.getThumbUri();
		}

		String logInfo = String.format("getThumbnailFile jobUrl(%s), isCheckWithServer(%s)", jobUrl,
				String.valueOf(checkWithServer));
		SyncLog.debug(logTag, logInfo);

		try {
			ThumbnailFetcher fetcher = new ThumbnailFetcher(jobUrl, node, checkWithServer);
			resultFile = fetcher.getThumbnailFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultFile;
	}

	@Override
	public String login(AbstractLoginParam loginParam, Handler handler, NotifyDispatcher listener) {

		String session = RandomUtil.randomString();

		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(loginParam.getServerHostUrl()).append(userEmail).toString();
		String logInfo = String.format("(%s) login jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new LoginTask(this, session, jobUrl, loginParam, handler, listener), true);
		return session;
	}

	@Override
	public String getUserInfo(Handler handler, QueryDispatcher listener) {
		String session = RandomUtil.randomString();

		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(serverUrl).toString();
		String logInfo = String.format("(%s) getUserInfo jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new GetUserInfoJob(this, session, jobUrl, handler, listener), true);
		return session;
	}

	@Override
	public String getSboxStatus(Handler handler, FinishDispatcher listener, boolean isCheckWithServer) {
		String session = RandomUtil.randomString();

		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(baseUrl).toString();
		String logInfo = String.format("(%s) getSboxStatus jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		boolean checkWithServer = isCheckWithServer;
		RandomUtil.runTask(new StrongboxStatusTask(this, session, jobUrl, handler, listener), checkWithServer);
		return session;
	}

	@Override
	public void clearAllCache() {
		cache.clearCache();
	}

	@Override
	public void releaseResources() {
		OfflineProviderImpl.getInstance().clearAll();
	}

	@Override
	public String getPolicy(Handler handler, DeviceInfoDispatcher listener, boolean isCheckWithServer) {
		String session = RandomUtil.randomString();

		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(deviceId).toString();
		String logInfo = String.format("(%s) getPolicy jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		boolean checkWithServer = isCheckWithServer;
		RandomUtil.runTask(new PolicyFetchTask(this, session, jobUrl, handler, listener), checkWithServer);
		return session;
	}

	@Override
	public String getShareLinkInfo(HumyoNode node, Handler handler, MessageDispatcher listener) {
		String session = RandomUtil.randomString();
		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append("/api/v1/").append(node.getSharingId())
				.append("?Columns=displayModified,humyotreesize,humyotreefiles,isPasswordProtected,expires").toString();
		String logInfo = String.format("(%s) getShareLinkInfo jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new ShareLinkInfoTask(this, session, jobUrl, node, handler, listener), true);
		return session;
	}

	@Override
	public String shareLink(HumyoNode node, String password, String expires, boolean needPassword, Handler handler,
			PhotoDispatcher listener) {
		String session = RandomUtil.randomString();
		String url = appConfig.getServerUrl() + node.getSharingUri();
		String fileUrl = appConfig.getServerUrl() + node.getUri();
		String logInfo = String.format("(%s) shareLink jobUrl(%s)", session, url);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new CreateShareLinkTask(this, session, url, fileUrl, password, expires, needPassword, node,
				handler, listener), true);
		return session;
	}

	@Override
	public String unShareLink(HumyoNode node, Handler handler, IdleDispatcher listener) {
		String session = RandomUtil.randomString();
		String shareUrl = appConfig.getServerUrl() + "/api/v1/" + node.getSharingId();
		String fileUrl = appConfig.getServerUrl() + node.getUri();
		String logInfo = String.format("(%s) unShareLink jobUrl(%s)", session, shareUrl);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new UnshareLinkJob(this, session, shareUrl, fileUrl, node, handler, listener), true);
		return session;
	}

	@Override
	public String composeStreamUrl(HumyoNode node, Handler handler, NoteDispatcher listener) {
		String session = RandomUtil.randomString();

		String jobUrl = node.getFormatsUri();
		String fileUrl = appConfig.getServerUrl() + node.getUri();
		String logInfo = String.format("(%s) composeStreamUrl", session);
		SyncLog.debug(logTag, logInfo);

		RandomUtil.runTask(new GetMediaStreamUrlJob(this, session, jobUrl, fileUrl, handler, listener), true);
		return session;
	}

	@Override
	public String getMobileSettings(Handler handler, SyncInfoDispatcher listener, boolean isCheckWithServer) {
		String session = RandomUtil.randomString();

		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(appVersion).toString();
		String logInfo = String.format("(%s) getMobileSettings jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		boolean checkWithServer = isCheckWithServer;
		RandomUtil.runTask(new MobileSettingsTask(this, session, jobUrl, handler, listener), checkWithServer);
		return session;
	}

	@Override
	public String checkOfflineFile(OfflineFileRecord fileInfo, long start, long limit, Handler handler,
			TransferDispatcher listener, boolean isCheckWithServer) {
		String session = RandomUtil.randomString();

		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(fileInfo.getRemotePath()).toString();
		String logInfo = String.format("(%s) checkOfflineFile jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		boolean checkWithServer = isCheckWithServer;
		RandomUtil.runTask(new CheckOfflineFileJob(this, session, jobUrl, fileInfo, start, limit, handler, listener),
				checkWithServer);

		return session;
	}

	@Override
	public String checkOfflineFiles(ArrayList fileList, long start, long limit, Handler handler,
			TransferStopDispatcher listener, boolean isCheckWithServer) {
		String session = RandomUtil.randomString();

		String logInfo = String.format("(%s) checkOfflineFiles", session);
		SyncLog.debug(logTag, logInfo);

		boolean checkWithServer = isCheckWithServer;
		RandomUtil.runTask(new CheckOfflineFilesJob(this, session, fileList, start, limit, handler, listener),
				checkWithServer);
		return session;
	}

	@Override
	public String checkMobileVersion(String uid, int version, Handler handler, ProgressDispatcher listener,
			boolean isCheckWithServer) {
		String session = RandomUtil.randomString();

		StringBuilder sb = new StringBuilder(100);
		String jobUrl = sb.append(appConfig.getServerUrl()).append(lastSyncToken).append("?client_type=android")
				.append("&version=").append(String.valueOf(version)).append("&MOBILE_CLIENT_IDENTITY=").append(uid)
				.toString();
		String logInfo = String.format("(%s) checkMobileVersion jobUrl(%s)", session, jobUrl);
		SyncLog.debug(logTag, logInfo);

		boolean checkWithServer = isCheckWithServer;
		RandomUtil.runTask(new FetchUriJob(this, session, jobUrl, handler, listener), checkWithServer);
		return session;
	}

}
