/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfSessionManager): identities per docbase and their sessions. Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

public interface IDfSessionManager {
	void setIdentity(String docbase, IDfLoginInfo loginInfo) throws DfException;

	void authenticate(String docbase) throws DfException;

	IDfSession getSession(String docbase) throws DfException;

	void release(IDfSession session);
}
