/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfSession): a user's session with one docbase. Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfSession {
	boolean isConnected();

	void disconnect() throws DfException;

	String getLoginUserName();

	String getDocbaseName();

	IDfPersistentObject getObject(IDfId id) throws DfException;

	IDfPersistentObject newObject(String typeName) throws DfException;

	IDfSessionManager getSessionManager();
}
