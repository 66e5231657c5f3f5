/*
 * Runs one strongbox encryption on its own thread. run asks the owning SboxProviderImpl to encrypt
 * the file into the folder, then posts a Parcel with the result through the handler and listener,
 * using one event code for success and another for failure.
 */
package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;
import com.pelsavio.safesync.core.data.Parcel;

/**
 * Encrypt file on the strongbox
 */
class EncryptFileTask extends Thread {
	
	final SboxProviderImpl										owner;

	private String fileName = null;
	
	private String folderPath = null;
	
	private Handler handler = null;
	
	private EventListener callback = null;
	
	EncryptFileTask(SboxProviderImpl provider, String fileName, String folder, Handler handler, EventListener callback) {
		super();
		this.owner = provider;
		this.fileName = fileName;
		this.folderPath = folder;
		this.handler = handler;
		this.callback = callback;
	}

	@Override
	public void run() {
		Parcel data = new Parcel();
		data.setKey(RandomUtil.randomString());
		try {
			String value = owner.encryptWithPath(this.fileName, this.folderPath);
			data.setValue(value);
			// encrypt done
			RandomUtil.postCallback(handler, callback, 10195, data);
		} catch (Exception e) {
			// Any exception, including SboxException from the owner, is caught here, and the
			// failure code is posted with a Parcel whose value was never set.
			e.printStackTrace();
			// encrypt failed
			RandomUtil.postCallback(handler, callback, 10196, data);
		}
	}
}
