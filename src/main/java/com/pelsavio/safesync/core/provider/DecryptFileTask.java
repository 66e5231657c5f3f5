package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.data.Parcel;

/**
 * Decrypt file on the strongbox
 */
class DecryptFileTask extends Thread {
	
	final SboxProviderImpl							owner;

	private String 									fileName = null;
	
	private String 									folderPath = null;
	
	/**
	 * Holds the overwrite flag that is passed to decryptWithPath.
	 */
	private boolean 								decrypt = false; 

	private Handler									handler = null;
	
	private EventListener							callback = null;
	
	/**
	 * Decrypt task should be run in background call.
	 * @param provider
	 * @param fileName
	 * @param folderPath
	 * @param decrypt
	 * @param handler
	 * @param callback
	 */
	DecryptFileTask(SboxProviderImpl provider, String fileName, String folderPath, 
			boolean decrypt, Handler handler, EventListener callback) {
		super();
		this.owner = provider;
		this.fileName = fileName;
		this.folderPath = folderPath;
		this.decrypt = decrypt;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The Parcel key is a new random string, not the key of any job started elsewhere. On any
		// exception, including SboxException from a missing manager, the second code is posted and
		// the value is left unset.
		Parcel data = new Parcel();
		data.setKey(RandomUtil.randomString());
		try {
			String value = owner.decryptWithPath(this.fileName, this.folderPath, this.decrypt);
			data.setValue(value);
			// decrypt done
			RandomUtil.postCallback(handler, callback, 10197, data);
		} catch (Exception e) {
			e.printStackTrace();
			// decrypt failed
			RandomUtil.postCallback(handler, callback, 10198, data);
		}
	}
}
