/*
 * Wraps one StrongboxManager behind the SboxClient interface and exposes strongbox login, logout,
 * file encryption and file decryption. Login and logout run as LoginSboxTask and LogoutSboxTask
 * through RandomUtil.runTask. Those tasks set the SboxLogin and UseEncrypt flags in
 * SyncPreferences, which the isConnected, isLoggedIn, isReady and isBusy checks read. Encryption
 * is gated by isReady and decryption by isBusy, and both write into the CoreFacade cache folder,
 * either synchronously or on an EncryptFileTask or DecryptFileTask thread. Each strongbox
 * operation first checks that the manager was built, because a failed construction leaves it null.
 */
package com.pelsavio.safesync.core.provider;

import android.content.Context;
import android.os.Handler;

import com.minezo.strongbox.StrongboxManager;
import com.minezo.strongbox.exception.StrongboxException;
import com.minezo.strongbox.exception.StrongboxFileCorruptedException;
import com.minezo.strongbox.exception.StrongboxFileFormatNotSupportedException;
import com.minezo.strongbox.exception.StrongboxHttpException;
import com.minezo.strongbox.exception.StrongboxUserNotAuthorizedException;
import com.minezo.strongbox.exception.StrongboxUserNotLoggedInException;
import com.pelsavio.safesync.core.dispatch.BackupDispatcher;
import com.pelsavio.safesync.core.dispatch.RestoreDispatcher;
import com.pelsavio.safesync.core.dispatch.SyncDispatcher;
import com.pelsavio.safesync.core.dispatch.SyncDoneDispatcher;
import com.pelsavio.safesync.core.exception.SboxException;
import com.pelsavio.safesync.core.loginparam.AbstractLoginParam;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Singleton implementation of SboxClient backed by the Strongbox library.
 */
final class SboxProviderImpl implements SboxClient {

	private static String							logTag = "SboxProviderImpl";
	
	/**
	 * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
	 * constructed provider.
	 */
	private static volatile SboxProviderImpl 				instance = null;

	private Context 								context = null;
	
	private CoreFacade 							config = null;
	
	SyncPreferences									prefs = null;

	/**
	 * Read once from CoreFacade.isSyncEnabled at construction; LogoutSboxTask passes it to
	 * logoutStrongbox as the clearData flag.
	 */
	boolean											strongboxEnabled = false;
	
	private StrongboxManager 						strongbox = null;

	private SboxProviderImpl() {
		config = CoreFacade.getInstance();
		context = config.getContext();
		prefs = SyncPreferences.getInstance();
		strongboxEnabled = config.isSyncEnabled();
		// A StrongboxException here is only logged and leaves strongbox null, so every later call
		// that needs the manager fails with SboxException.
		try {
			strongbox = new StrongboxManager(context);
		} catch (StrongboxException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @return Instance of SboxProviderImpl.
	 */
	static SboxProviderImpl getInstance() {
		// Double-checked locking: the outer check skips the lock once the provider exists, and the
		// inner check stops two threads that both saw null from each building one.
		if(instance == null) {
			synchronized (SboxProviderImpl.class) {
				if(instance == null) {
					instance = new SboxProviderImpl();
				}
			}
		}
		return instance;
	}

	/**
	 * Login on the strongbox
	 * @throws SboxException
	 */
	final void openStrongbox(String sboxUrl, boolean ignoreSsl) throws SboxException {
		if (strongbox == null) {
			throw new SboxException("StrongBox initialized fail");
		}
		try {
			// Credentials come from preferences: the stored email and session token, plus the
			// secret held in the serialized login param.
			AbstractLoginParam loginParam = prefs.getLoginParam();
			if (loginParam == null) {
				throw new SboxException("loginParam is null");
			}
			strongbox.addUser(prefs.getEmail(), loginParam.getSboxSecret(),
					prefs.getSessionToken(), sboxUrl, ignoreSsl);
		} catch (StrongboxException e) {
			// Library failures are logged and rethrown wrapped in SboxException, so callers such
			// as LoginSboxTask handle a single exception type.
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxHttpException e) {
			e.printStackTrace();
			throw new SboxException(e);
		}
	}
	
	/**
	 * Logout on the strongbox
	 * @throws SboxException
	 */
	void logoutStrongbox(boolean clearData) throws SboxException {
		if (strongbox == null) {
			throw new SboxException("StrongBox initialized fail");
		}
		// clearData is passed unchanged to the library's logout.
		strongbox.logout(clearData);
	}

	/**
	 * Encrypt the file into the given folder.
	 * @throws SboxException
	 */
	String encryptWithPath(String fileName, String folderPath) throws SboxException {
		if (strongbox == null) {
			throw new SboxException("StrongBox initialized fail");
		}
		try {
			// The library's result string is returned as is; each checked library exception below
			// is logged and wrapped in SboxException.
			return strongbox.encryptFile(fileName, folderPath);
		} catch (StrongboxException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxFileFormatNotSupportedException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxFileCorruptedException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxUserNotLoggedInException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxUserNotAuthorizedException e) {
			e.printStackTrace();
			throw new SboxException(e);
		}
	}

	/**
	 * Decrypt the file into the given folder.
	 * @param fileName the file name of encrypt file.
	 * @param folderPath the decrypt folder path
	 * @param overwrite the file should be overwritten
	 * @throws SboxException
	 */
	String decryptWithPath(String fileName, String folderPath, boolean overwrite) throws SboxException {
		if (strongbox == null) {
			throw new SboxException("StrongBox initialized fail");
		}
		try {
			// overwrite is passed to the library, and the catch blocks match those of
			// encryptWithPath.
			return strongbox.decryptFile(fileName, folderPath, overwrite);
		} catch (StrongboxException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxFileFormatNotSupportedException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxFileCorruptedException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxUserNotAuthorizedException e) {
			e.printStackTrace();
			throw new SboxException(e);
		} catch (StrongboxUserNotLoggedInException e) {
			e.printStackTrace();
			throw new SboxException(e);
		}
	}

	/**
	 * login sync job
	 * @param key
	 */
	void startLoginJob(String key) {
		// The job URL is the configured server URL with /tmsb/ appended.
		String baseUrl = config.getServerUrl() + "/tmsb/";
		SyncLog.debug(logTag, String.format("(%s) loginSbox jobUrl(%s)", key, baseUrl));
		// Runs with no handler, no listener and sticky set to false, unlike startDownload, which
		// starts the same task for a caller.
		RandomUtil.runTask(new LoginSboxTask(this, key, baseUrl, null, null), false);
	}

	/**
	 * logout sync job
	 * @param key
	 */
	void startLogoutJob(String key) {
		SyncLog.debug(logTag, String.format("(%s) logoutSbox", key));
		// Same as startUpload's task, but with no handler or listener and not sticky.
		RandomUtil.runTask(new LogoutSboxTask(this, key, null, null), false);
	}
	
	@Override
	public boolean isConnected() {
		// True after LoginSboxTask succeeds; false again after LogoutSboxTask succeeds or the
		// preferences are reset.
		return prefs.isSboxLogin();
	}

	@Override
	public boolean isLoggedIn() {
		// Fresh preferences give false: UseEncrypt defaults to false and SboxStatus to
		// NonActivated, so a status other than NonActivated must have been stored.
		return prefs.isUseEncrypt() && !(prefs.getSboxStatus().equals("NonActivated"));
	}

	@Override
	public boolean isReady() {
		String sboxStatus = prefs.getSboxStatus();
		String sboxType = prefs.getSboxType();
		// An expired trial is refused whatever the flags say. With default preferences the status
		// is NonActivated, so this branch is skipped and the result is UseEncrypt and SboxLogin,
		// both false.
		if(sboxStatus.equals("Expired") && sboxType.equals("Trial")) {
			return false;
		} else {
			return prefs.isUseEncrypt() && 
					prefs.isSboxLogin();
		}
	}

	@Override
	public boolean isBusy() {
		// Needs both the isLoggedIn condition and SboxLogin; every decryption entry point checks
		// this.
		return isLoggedIn() && prefs.isSboxLogin();
	}

	@Override
	public String startDownload(Handler handler, SyncDispatcher listener,
			boolean sticky) {
		// The key is handed to the task and also returned to the caller.
		String key = RandomUtil.randomString();
		String baseUrl = config.getServerUrl() + "/tmsb/";
		SyncLog.debug(logTag, String.format("(%s) loginSbox jobUrl(%s)", key, baseUrl));
		RandomUtil.runTask(new LoginSboxTask(this, key, baseUrl, handler, listener), sticky);
		return key;
	}

	@Override
	public String startUpload(Handler handler, SyncDoneDispatcher listener,
			boolean sticky) {
		String key = RandomUtil.randomString();
		SyncLog.debug(logTag, String.format("(%s) logoutSbox", key));
		// Starts a LogoutSboxTask with the caller's handler, listener and sticky flag, and returns
		// its key.
		RandomUtil.runTask(new LogoutSboxTask(this, key, handler, listener), sticky);
		return key;
	}
	
	@Override
	public void requestListing(String fileName, Handler handler,
			RestoreDispatcher listener) throws SboxException {
		// Encrypts asynchronously: after the readiness and folder checks, an EncryptFileTask
		// thread is started directly and the method returns at once, so the outcome arrives only
		// through the handler and listener.
		if (!isReady()) {
			throw new SboxException("StrongBox can not encrypt file");
		}

		File folder = config.getCacheFolder();
		if (null == folder) {
			throw new SboxException("StrongBox encrypt folder is null!");
		}
		EncryptFileTask task = new EncryptFileTask(this, fileName, folder.getAbsolutePath(), handler, listener);
		task.start();
	}

	@Override
	public void requestMetadata(String filePath, boolean overwrite,
			Handler handler, BackupDispatcher listener) throws SboxException {
		// Uses the isBusy gate, not isReady, so an expired trial that is still logged in can
		// decrypt but not encrypt.
		if (!isBusy()) {
			throw new SboxException("StrongBox can not decrypt file");
		}

		File folder = config.getCacheFolder();
		if (null == folder) {
			throw new SboxException("StrongBox decrypt folder is null!");
		}

		DecryptFileTask task = new DecryptFileTask(this, filePath, folder.getAbsolutePath(), overwrite, handler, listener);
		task.start();
	}
	
	/**
	 * Synchronous form of requestListing: it makes the same checks, but the caller's thread does
	 * the encryption and receives the result string.
	 */
	public String encryptFile(String filePath) throws SboxException {
		if (!isReady()) {
			throw new SboxException("StrongBox can not encrypt file");
		}

		File folder = config.getCacheFolder();
		if (null == folder) {
			throw new SboxException("StrongBox encrypt folder is null!");
		}

		return encryptWithPath(filePath, folder.getAbsolutePath());
	}

	@Override
	public String getRemoteUrl(String filePath, boolean overwrite)
			throws SboxException {
		// Synchronous decryption under the same isBusy and folder checks as requestMetadata.
		if (!isBusy()) {
			throw new SboxException("StrongBox can not decrypt file");
		}

		File folder = config.getCacheFolder();
		if (null == folder) {
			throw new SboxException("StrongBox decrypt folder is null!");
		}

		return decryptWithPath(filePath, folder.getAbsolutePath(), overwrite);
	}

	@Override
	public void close() throws SboxException {
		
		// Only confirms that the manager exists before starting the library's service with the
		// stored context.
		if (strongbox == null) {
			throw new SboxException("StrongBox initialized fail");
		}
		
		StrongboxManager.startSptService(context);
	}
}
