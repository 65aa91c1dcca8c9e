package com.fendatix.systemi.ext.documentum;

import com.documentum.com.DfClientX;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.fendatix.log.Logger;

/**
 * Small helpers shared by the Documentum classes: the docbase check, debug output of sessions
 * and objects, and running one DQL update.
 */
public class DCTMUtils {
	private static final String CLASS_ID = "DCTMUtils";

	/** DQL query type of a statement that changes the docbase. */
	static final int EXEC_QUERY = IDfQuery.DF_EXEC_QUERY;

	/**
	 * Throws when no docbase name is given.
	 */
	public static void isValidDocbase(String docbase) throws DCTMException {
		if (docbase == null || docbase.trim().length() == 0)
			throw new DCTMException("No Documentum docbase name is configured.");
	}

	/**
	 * Logs the user, docbase and state of the session.
	 */
	public static void displaySessionInfo(IDfSession session) {
		if (session == null) {
			Logger.debug(CLASS_ID, "No documentum session.", null);
			return;
		}
		Logger.debug(CLASS_ID, "Documentum session: user=" + session.getLoginUserName()
				+ ", docbase=" + session.getDocbaseName() + ", connected=" + session.isConnected(), null);
	}

	/**
	 * Logs the id, name, content type and lock state of the object.
	 */
	public static void displayObjectInfo(IDfSysObject object) throws DfException {
		if (object == null)
			return;
		Logger.debug(CLASS_ID, "Documentum object: id=" + object.getObjectId().getId()
				+ ", name=" + object.getObjectName() + ", content type=" + object.getContentType()
				+ ", checked out=" + object.isCheckedOut(), null);
	}

	/**
	 * Runs one DQL update in the session and closes its result.
	 */
	public static void executeUpdateQuery(IDfSession session, String dql) throws DfException {
		IDfQuery query = new DfClientX().getQuery();
		query.setDQL(dql);
		IDfCollection result = query.execute(session, EXEC_QUERY);
		try {
			if (result.next())
				Logger.debug(CLASS_ID, "objects updated: " + result.getString("objects_updated"), null);
		} finally {
			result.close();
		}
	}
}
