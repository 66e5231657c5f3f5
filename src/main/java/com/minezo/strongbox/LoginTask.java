/*
 * Logs in to the KMS off the calling thread for StrongboxManager.addUser: the stored key is
 * hashed, loginSsfe returns the key id, LoginStore records the login through the manager's static
 * context, and the owner receives the stored user.
 */
package com.minezo.strongbox;

import com.minezo.strongbox.exception.StrongboxException;
import com.minezo.strongbox.exception.StrongboxHttpException;

class LoginTask implements Runnable {
	final StrongboxManager owner;
	private String account;
	private String hashedKey;
	private String token;
	private String kmsUrl;

	public LoginTask(StrongboxManager client, String account, String passphrase, String token, String kmsUrl) {
		super();
		this.owner = client;
		this.account = account;
		this.hashedKey = passphrase;
		this.token = token;
		this.kmsUrl = kmsUrl;
	}

	@Override
	public void run() {
		String subkey = StrongboxManager.hashPassword(hashedKey);
		try {
			StrongboxUser user = new StrongboxUser(account, subkey, token, kmsUrl);
			String keyId = user.loginSsfe();
			LoginStore store = new LoginStore(StrongboxManager.context);
			owner.setUser(store.updateLogin(user, keyId, false));
		} catch (StrongboxException e) {
			e.printStackTrace();
		} catch (StrongboxHttpException e) {
			e.printStackTrace();
		}
	}
}
