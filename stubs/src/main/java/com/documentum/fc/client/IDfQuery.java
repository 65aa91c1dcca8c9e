/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfQuery): one DQL statement. Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfQuery {
	/** Query type of a statement that changes the docbase; the folder-backed stand-in runs every type alike. */
	int DF_EXEC_QUERY = 3;

	void setDQL(String dql);

	IDfCollection execute(IDfSession session, int queryType) throws DfException;
}
