package com.pelsavio.safesync.core.provider;

import android.os.Handler;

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

/**
 * The methods to get data remote.
 */
public interface SyncProvider {

	/**
	 * Get the file of a node.
	 * 
	 * @param base
	 *            - the node.
	 * @param useCache
	 *            - true, use cache.
	 * @param prefetch
	 *            - true to prefetch.
	 * @return the file.
	 */
	File getThumbnailFileSync(HumyoNode base, boolean useCache, boolean prefetch);

	/**
	 * Query.
	 * 
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String getUserInfo(Handler handler, QueryDispatcher dispatcher);

	/**
	 * Query data sync information.
	 * 
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @param startActivation
	 *            - the start activation flag.
	 * @return the operation return task id.
	 */
	String getMobileSettings(Handler handler, SyncInfoDispatcher dispatcher, boolean startActivation);

	/**
	 * Query device information.
	 * 
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @param startActivation
	 *            - the start activation flag.
	 * @return the operation return task id.
	 */
	String getPolicy(Handler handler, DeviceInfoDispatcher dispatcher, boolean startActivation);

	/**
	 * Finish.
	 * 
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @param force
	 *            - true to force finish.
	 * @return the operation return task id.
	 */
	String getSboxStatus(Handler handler, FinishDispatcher dispatcher, boolean force);

	/**
	 * Query notifications.
	 * 
	 * @param params
	 *            - the login param.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String login(AbstractLoginParam params, Handler handler, NotifyDispatcher dispatcher);

	/**
	 * Do file transfer.
	 * 
	 * @param of
	 *            - the offline file record.
	 * @param message
	 *            - the first long value.
	 * @param size
	 *            - the second long value.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @param loop
	 *            - the loop flag.
	 * @return the operation return task id.
	 */
	String checkOfflineFile(OfflineFileRecord of, long message, long size, Handler handler, TransferDispatcher dispatcher,
			boolean loop);

	/**
	 * Heartbeat.
	 * 
	 * @param node
	 *            - the node object.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String deleteNode(HumyoNode node, Handler handler, HeartbeatDispatcher dispatcher);

	/**
	 * Get messages.
	 * 
	 * @param node
	 *            - the node object.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String getShareLinkInfo(HumyoNode node, Handler handler, MessageDispatcher dispatcher);

	/**
	 * Get notes.
	 * 
	 * @param node
	 *            - the node object.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String composeStreamUrl(HumyoNode node, Handler handler, NoteDispatcher dispatcher);

	/**
	 * Check if node idle.
	 * 
	 * @param node
	 *            - the node object.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String unShareLink(HumyoNode node, Handler handler, IdleDispatcher dispatcher);

	/**
	 * Abort.
	 * 
	 * @param node
	 *            - the node object.
	 * @param message
	 *            - the message.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String renameNode(HumyoNode node, String message, Handler handler, AbortDispatcher dispatcher);

	/**
	 * Request photo.
	 * 
	 * @param node
	 *            - the node object.
	 * @param size
	 *            - the size type.
	 * @param photoSize
	 *            - the photo size.
	 * @param stream
	 *            - the stream flag.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String shareLink(HumyoNode node, String size, String photoSize, boolean stream, Handler handler,
			PhotoDispatcher dispatcher);

	/**
	 * Dispatch.
	 * 
	 * @param node
	 *            - the node object.
	 * @param message
	 *            - the message flag.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String downloadFile(HumyoNode node, boolean message, Handler handler, DispatchDispatcher dispatcher);

	/**
	 * Get bookmarks.
	 * 
	 * @param node
	 *            - the node object.
	 * @param admin
	 *            - the admin flag.
	 * @param page
	 *            - the page flag.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String getThumbnailFile(HumyoNode node, boolean admin, boolean page, Handler handler, BookmarkDispatcher dispatcher);

	/**
	 * Ping.
	 * 
	 * @param page
	 *            - the page.
	 * @param header
	 *            - the header.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String createFolder(HumyoPage page, String header, Handler handler, PingDispatcher dispatcher);

	/**
	 * Sync the uri according to sync flags.
	 * 
	 * @param uri
	 *            - the uri to be sync.
	 * @param flags
	 *            - the sync flags.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @param check
	 *            - the check flag.
	 * @return the operation return task id.
	 */
	String checkMobileVersion(String uri, int flags, Handler handler, ProgressDispatcher dispatcher, boolean check);

	/**
	 * Get a page from the uri according to sort type, sort direction and
	 * thumb size.
	 * 
	 * @param uri
	 *            - the uri to request page status.
	 * @param pid
	 *            - the page ID.
	 * @param sortType
	 *            - the sort type.
	 * @param sortDir
	 *            - the sort direction.
	 * @param thumbSize
	 *            - the thumb size.
	 * @param force
	 *            - the force flag.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String listDir(String uri, int pid, SortType sortType, SortDirection sortDir, ThumbSize thumbSize, boolean force,
			Handler handler, StatusDispatcher dispatcher);

	/**
	 * Get contacts from the uri.
	 * 
	 * @param uri
	 *            - the uri to request contact.
	 * @param uuid
	 *            - the UUID.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String searchName(String uri, String uuid, Handler handler, ContactDispatcher dispatcher);

	/**
	 * Get warnings from the uri.
	 * 
	 * @param uri
	 *            - the warning uri.
	 * @param mode
	 *            - the mode.
	 * @param tag
	 *            - the tag.
	 * @param history
	 *            - the history flag.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @return the operation return task id.
	 */
	String uploadFile(String uri, String mode, String tag, boolean history, Handler handler,
			WarningDispatcher dispatcher);

	/**
	 * Stop a task.
	 * 
	 * @param list
	 *            - the list.
	 * @param offset
	 *            - the offset.
	 * @param length
	 *            - the length.
	 * @param handler
	 *            - the UI handler.
	 * @param dispatcher
	 *            - the UI dispatcher.
	 * @param pause
	 *            - the pause flag.
	 * @return the operation return task id.
	 */
	String checkOfflineFiles(ArrayList list, long offset, long length, Handler handler, TransferStopDispatcher dispatcher,
			boolean pause);

	/**
	 * Reset.
	 */
	void clearAllCache();

	/**
	 * Clear the cached objects.
	 * 
	 * @param fromUri
	 *            - the uri.
	 */
	void cancelTask(String fromUri);

	/**
	 * Check if target uri is valid.
	 * 
	 * @param uri
	 *            - the target uri.
	 * @param flag
	 *            - the checking flag.
	 * @return the check result.
	 */
	boolean isPageCached(String uri, int flag);

	/**
	 * Close.
	 */
	void releaseResources();

	/**
	 * The detail sort type.
	 */
	public enum SortType {
		/** Name. */
		Name,
		/** Time. */
		Time,
		/** Size. */
		Size,
	}

	/**
	 * The detail sort direction.
	 */
	public enum SortDirection {
		/** Ascending. */
		Ascending,
		/** Descending. */
		Descending,
	}

	/**
	 * The detail thumb size.
	 */
	public enum ThumbSize {
		/** Size 94. */
		Size_94,
		/** Size 300. */
		Size_300
	}
}
