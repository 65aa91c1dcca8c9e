/* Stand-in for Documentum DFC (com.documentum.fc.common.IDfLoginInfo): user, password, domain. Not the vendor's code. */
package com.documentum.fc.common;

public interface IDfLoginInfo {
	void setUser(String user);

	void setPassword(String password);

	void setDomain(String domain);

	String getUser();

	String getPassword();

	String getDomain();
}
