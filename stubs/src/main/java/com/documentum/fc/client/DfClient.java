/* Stand-in for Documentum DFC (com.documentum.fc.client.DfClient): the local client of the folder-backed replacement (see Docbase). Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.HashMap;
import java.util.Map;

public class DfClient implements IDfClient {
	private static final DfClient LOCAL = new DfClient();

	public static IDfClient getLocalClient() throws DfException {
		return LOCAL;
	}

	/** The folder of the session's docbase (for the query builder in the qb package). */
	public static java.io.File docbaseDir(IDfSession session) {
		// DFC's DfClient has no such method; it exists only in this stub.
		return ((DfSession) session).docbase.dir;
	}

	public IDfSession newSession(String docbase, IDfLoginInfo li) throws DfException {
		Docbase d = Docbase.open(docbase);
		d.authenticate(li.getUser(), li.getPassword());
		return new DfSession(d, li.getUser());
	}

	public IDfSessionManager newSessionManager() {
		return new IDfSessionManager() {
			private final Map<String, IDfLoginInfo> identities = new HashMap<>();

			public void setIdentity(String docbase, IDfLoginInfo li) throws DfException {
				if (li == null || li.getUser() == null)
					throw new DfException("DM_SESSION_E_NO_IDENTITY", "No user for docbase " + docbase + ".");
				identities.put(docbase, li);
			}

			public void authenticate(String docbase) throws DfException {
				newSession(docbase, identity(docbase)).disconnect();
			}

			public IDfSession getSession(String docbase) throws DfException {
				DfSession session = (DfSession) newSession(docbase, identity(docbase));
				session.manager = this;
				return session;
			}

			public void release(IDfSession session) {
				((DfSession) session).connected = false;
			}

			private IDfLoginInfo identity(String docbase) throws DfException {
				IDfLoginInfo li = identities.get(docbase);
				if (li == null)
					throw new DfException("DM_SESSION_E_NO_IDENTITY", "No identity set for docbase " + docbase + ".");
				return li;
			}
		};
	}
}
