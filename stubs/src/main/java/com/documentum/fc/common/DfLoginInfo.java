/* Stand-in for Documentum DFC (com.documentum.fc.common.DfLoginInfo). Not the vendor's code. */
package com.documentum.fc.common;

public class DfLoginInfo implements IDfLoginInfo {
	private String user, password, domain;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}
}
