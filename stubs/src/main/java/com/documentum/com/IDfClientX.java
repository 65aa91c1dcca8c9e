/* Stand-in for Documentum DFC (com.documentum.com.IDfClientX): the factory of clients, ids, login infos and queries. Not the vendor's code. */
package com.documentum.com;

import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfLoginInfo;

public interface IDfClientX {
	IDfClient getLocalClient() throws DfException;

	IDfLoginInfo getLoginInfo();

	IDfId getId(String id);

	IDfQuery getQuery();
}
