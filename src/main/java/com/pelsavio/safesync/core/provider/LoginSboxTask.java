package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;

/**
 * Login sync job for strong box
 */
class LoginSboxTask extends BaseTask {

	final SboxProviderImpl										owner;

	/**
	 * Login sync job
	 * 
	 * @param provider instance of SboxProviderImpl.
	 * @param key id of this call.
	 * @param url  base API url.
	 * @param handler used to push callback.
	 * @param listener callback to handle event.
	 */
	LoginSboxTask(SboxProviderImpl provider, String key, String url, Handler handler,
			EventListener listener) {
		super(key, url, handler, listener);
		this.owner = provider;
	}

	@Override
	final void execute() {
		try {
			// The call is registered under account before the blocking login. If isCallDone
			// reports it finished once login returns or fails, no flags are written and nothing is
			// sent.
			http.putCall(account, http.getCall(url));
			// url, the base API url, is passed as the Strongbox server url.
			owner.openStrongbox(url, owner.prefs.isIgnoreSsl());
			if (!http.isCallDone(account)) {
				owner.prefs.setUseEncrypt(true);
				owner.prefs.setSboxLogin(true);
				SyncLog.info("LoginSboxTask", String.format("(%s) login strongbox success", account));
				// login done
				setResultAndSend(10191, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!http.isCallDone(account)) {
				SyncLog.error("LoginSboxTask", String.format("(%s) login strongbox fail", account));
				// login failed
				sendError(10192);
			}
		}
	}

	@Override
	final void onException(ErrorException e) {
		sendError(10192);
	}
}
