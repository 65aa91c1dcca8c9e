/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfClient). Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

public interface IDfClient {
	IDfSession newSession(String docbase, IDfLoginInfo loginInfo) throws DfException;

	IDfSessionManager newSessionManager();
}
