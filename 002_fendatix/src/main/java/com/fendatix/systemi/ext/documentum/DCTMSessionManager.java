package com.fendatix.systemi.ext.documentum;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;
import com.fendatix.log.Logger;

/**
 * This class is the holder of the documentum session manager.
 * 
 * 
 */

public class DCTMSessionManager {

	/**
	 * The Documentum session manager.
	 */
	private IDfSessionManager idfSessionMgr = null;
	private static final boolean isDebug = true;
	private static final String CLASS_ID = "DCTMSessionManager";


	/**
	 * Login info of the identity registered with the session manager.
	 */
	private IDfLoginInfo loginInfo = null;

	/**
	 * Creates the session manager for the given user and docbase.
	 *
	 *@param user
	 *@param password
	 *@param docbase
	 *@param domain to determine the correct server
	 */
	public DCTMSessionManager(String user, String password, String docbase, String domain)
		throws DCTMException {
		// The docbase is validated before any DFC objects are created.
		DCTMUtils.isValidDocbase(docbase);

		createSessionManager(user, password, docbase, domain);
		Logger.debug(CLASS_ID, "External dctm session manager got created successfully.", null);
		Logger.debug(
			CLASS_ID,
			"user:"+user+", docbase:"+ docbase + ", domain:"+ domain, null);
	}

	/**
	* gets a session from this proxy.
	*
	*@param docbase
	*@return IDfSession
	*/
	public IDfSession getSession(String docbase) throws DCTMException {
		IDfSession session;
		final String documentumConnectionFailed = "Unable to obtain documentum connection. ";
		try {
			// do we have a valid session manager?
			if (idfSessionMgr != null) {
				session = idfSessionMgr.getSession(docbase);
				if (session.isConnected()) {
					Logger.info(CLASS_ID, "Succesfully got session connection !!!", null);
				}
			} else {
				throw new DCTMException("Documentum session manager is not available.");
			}
		} catch (Throwable e) {
			Logger.error(CLASS_ID, documentumConnectionFailed, e);
			throw new DCTMException(e.getMessage());
		}
		DCTMUtils.displaySessionInfo(session);

		return session;
	}

	/**
	 * The session is handed back only while connected. A null or disconnected session returns
	 * false.
	 */
	public boolean releaseSession(IDfSession session) {
		boolean disconnectFlag = false;
		try {
			if (session != null)
				if (session.isConnected()) {
					idfSessionMgr.release(session);
					disconnectFlag = true;

				} else {
					Logger.error(CLASS_ID, "No session to disconnect", null);
				}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "", e);
		}
		return disconnectFlag;
	}

	private void createSessionManager(
		String user,
		String password,
		String docbase,
		String domain)
		throws DCTMException {
		try {
			IDfClientX clientx = new DfClientX();
			IDfClient lclient = clientx.getLocalClient();
			IDfLoginInfo li = clientx.getLoginInfo();
			li.setUser(user);
			li.setPassword(password);
			li.setDomain(domain);
			// Stored before addIdentity, so authenticate can report this user even if registration
			// fails later.
			loginInfo = li;
			// create session manager object for the current context
			idfSessionMgr = lclient.newSessionManager();
			addIdentity(li, docbase);
		} catch (Throwable e) {
			Logger.error(CLASS_ID, "Could not create external dctm session manager.", e);
			throw new DCTMException(e.getMessage());
		}
	}

	/**
	 * Only builds the login info. It is not registered until passed to addIdentity.
	 */
	public IDfLoginInfo createLoginInfo(String userId,String passwd,String domain){
		IDfClientX clientx = new DfClientX();
		IDfLoginInfo loginInfo = clientx.getLoginInfo();
		loginInfo.setUser(userId);
		loginInfo.setPassword(passwd);
		loginInfo.setDomain(domain);
		return loginInfo;
	}

	public void addIdentity(IDfLoginInfo loginInfo, String docbase)
		throws DCTMException {
		try {
			idfSessionMgr.setIdentity(docbase, loginInfo);
		} catch (DfException e) {

			Logger.error(CLASS_ID, "", e);
			throw new DCTMException(e.getMessage());
		}
	}
	/**
	 * Authenticates the identity registered for the docbase.
	 *@param docbase
	 */
	public void authenticate(String docbase) throws DCTMException {
		Logger.debug(
				CLASS_ID,
				"authenticating session for docbase:"+ docbase, null);
		try {
			idfSessionMgr.authenticate(docbase);
		} catch (DfException dfe) {
			Logger.error(CLASS_ID, "Authentication failed for " + docbase, dfe);
			throw new DCTMException(
					"Authentication failed for user "
					+ "'"+ loginInfo.getUser() +"'"
					+ " in docbase "
					+ "'"+ docbase +"'"
					+" .");
		}
	}
}
