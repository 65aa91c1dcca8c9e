/* Stand-in for a Documentum DFC session, over the folder-backed store (see Docbase). Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

class DfSession implements IDfSession {
	final Docbase docbase;
	final String user;
	boolean connected = true;
	IDfSessionManager manager;

	DfSession(Docbase docbase, String user) {
		this.docbase = docbase;
		this.user = user;
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() throws DfException {
		connected = false;
	}

	public String getLoginUserName() {
		return user;
	}

	public IDfSessionManager getSessionManager() {
		return manager;
	}

	public String getDocbaseName() {
		return docbase.name;
	}

	void check() throws DfException {
		if (!connected)
			throw new DfException("DM_SESSION_E_CLOSED", "The session of " + user + " is closed.");
	}

	public IDfPersistentObject getObject(IDfId id) throws DfException {
		check();
		String s = id == null ? null : id.getId();
		return new DfSysObject(this, s, docbase.readAttrs(s), false);
	}

	/**
	 * Any type name is accepted here, where DFC throws a DfException for a type the repository
	 * does not define.
	 */
	public IDfPersistentObject newObject(String typeName) throws DfException {
		check();
		String id = docbase.nextId();
		java.util.Properties a = new java.util.Properties();
		a.setProperty("r_object_id", id);
		a.setProperty("r_object_type", typeName);
		a.setProperty("i_chronicle_id", id);
		a.setProperty("r_version_label", "1.0,CURRENT");
		a.setProperty("owner_name", user);
		return new DfSysObject(this, id, a, true);
	}
}
