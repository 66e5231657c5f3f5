package com.pelsavio.safesync.core.provider;

import android.os.Handler;

import com.pelsavio.safesync.core.dispatch.EventListener;

/**
 * Logout sync job for strong box
 */
class LogoutSboxTask extends BaseTask {
	
	final SboxProviderImpl										owner;
	
	/**
	 * Logout sync job
	 * @param provider instance of SboxProviderImpl.
	 * @param key id of this call.
	 * @param handler used to push callback.
	 * @param listener callback to handle event. 
	 */
	LogoutSboxTask(SboxProviderImpl provider, String key, Handler handler,
			EventListener listener) {
		super(key, null, handler, listener);
		this.owner = provider;
	}

	@Override
	final void execute() {
		try {
			// strongboxEnabled is passed as clearData, so stored data is cleared only if sync was
			// enabled when the provider was built. The flags are cleared only after logout
			// succeeds.
			owner.logoutStrongbox(owner.strongboxEnabled);
			owner.prefs.setSboxLogin(false);
			owner.prefs.setUseEncrypt(false);
			SyncLog.info("LogoutSboxTask", String.format("(%s) logout strongbox success", account));
			// logout done
			setResultAndSend(10193, null);
		} catch (Exception e) {
			e.printStackTrace();
			SyncLog.error("LogoutSboxTask", String.format("(%s) logout strongbox fail", account));
			// logout failed
			sendError(10194);
		}
	}

	@Override
	final void onException(ErrorException e) {
		sendError(10194);
	}
}
