/*
 * Holds login parameters taken from a host URL, user name, password and remember flag. The one
 * password answers both getLoginSecret and getSboxSecret. orgId and userId are never assigned
 * here, so their getters return null.
 */
package com.pelsavio.safesync.core.loginparam;

public class EnterpriseLoginParam extends AbstractLoginParam {
	private static final long serialVersionUID = 5308150072969743949L;

	public EnterpriseLoginParam(String hostUrl, String userName,
			String password, boolean isRemember) {
		super();
		this.serverHostUrl = hostUrl;
		this.loginName = userName;
		this.password = password;
		this.isRemember = isRemember;
	}

	@Override
	public String getOrgID() {
		return orgId;
	}

	@Override
	public String getUserID() {
		return userId;
	}

	@Override
	public String getLoginName() {
		return this.loginName;
	}

	@Override
	public String getLoginSecret() {
		return this.password;
	}

	@Override
	public String getSboxSecret() {
		return this.password;
	}

	@Override
	public String getServerHostUrl() {
		return this.serverHostUrl;
	}
	
	@Override
	public boolean isRemember() {
		return this.isRemember;
	}

	private String serverHostUrl = null;
	/**
	 * Stays null because neither the constructor nor any setter in this class writes it.
	 */
	private String orgId = null;
	private String userId = null;
	private String loginName = null;
	private String password = null;
	private boolean isRemember = false;
}
