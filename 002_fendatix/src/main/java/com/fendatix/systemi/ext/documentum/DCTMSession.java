/*
 * Opens and closes Documentum sessions directly through the local client. connectToDocbase builds
 * login info from the user, password and domain, opens a session on the named docbase, logs the
 * session details and returns the session. Any failure is rethrown naming only the docbase.
 * disconnectFromDocbase reports its outcome as a boolean and never throws.
 */
package com.fendatix.systemi.ext.documentum;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfLoginInfo;
import com.documentum.fc.common.IDfLoginInfo;
import com.fendatix.log.Logger;

public class DCTMSession {
	private static final boolean isDebug = true;
	private static final String CLASS_ID = "DCTMSession";	

	public static IDfSession connectToDocbase(
		String dmuser,
		String dmpass,
		String domain,
		String docbase)
		throws DCTMException {
		IDfClient client;
		IDfLoginInfo li;
		IDfSession session = null;
		try {
			client = DfClient.getLocalClient();
			li = new DfLoginInfo();
			li.setUser(dmuser);
			li.setPassword(dmpass);
			li.setDomain(domain);

			Logger.info(CLASS_ID, "Attempting to connect to Docbase: " + docbase, null);
			session = client.newSession(docbase, li);

			// A session that is not connected is still returned; the only difference is that the
			// success message is not logged.
			if (session.isConnected())
				Logger.info(CLASS_ID, "Connection succeeded!", null);

		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error while  connectToDocbase():" + e.toString(), null);
			throw new DCTMException("Unable to connect to Docbase :" + docbase);
		}
		// Reached only when the try block did not throw.
		DCTMUtils.displaySessionInfo(session);
		return session;
	}

	public static boolean disconnectFromDocbase(IDfSession session) {
		boolean disconnectFlag = false;
		try {
			if (session != null)
				if (session.isConnected()) {
					session.disconnect();
					// Returns true only if the session reports itself disconnected after the call.
					// A null session returns false without logging anything.
					if (session.isConnected() == false) {
						disconnectFlag = true;
						Logger.info(CLASS_ID, "Successfully disconnected from the docbase", null);
					} else {
						Logger.error(CLASS_ID, "Disconnect failed for some unknown reason", null);
					}
				} else {
					Logger.error(CLASS_ID, "No session to disconnect", null);
				}

		} catch (DfException e) {
			Logger.error(CLASS_ID, "", e);
		}
		return disconnectFlag;
	}
}
