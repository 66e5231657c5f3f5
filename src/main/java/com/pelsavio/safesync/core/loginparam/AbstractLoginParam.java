/*
 * Serializable contract for login credentials: a subclass supplies the server URL, organisation
 * and user IDs, login name, login and sbox secrets, and a remember flag.
 */
package com.pelsavio.safesync.core.loginparam;

import java.io.Serializable;

public abstract class AbstractLoginParam implements Serializable {
	private static final long serialVersionUID = 5431989599133473578L;

	public abstract String getServerHostUrl();

	public abstract String getOrgID();

	public abstract String getUserID();

	public abstract String getLoginName();

	public abstract String getLoginSecret();

	public abstract String getSboxSecret();
	
	public abstract boolean isRemember();

}
