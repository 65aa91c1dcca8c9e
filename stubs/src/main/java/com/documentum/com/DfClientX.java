/* Stand-in for Documentum DFC (com.documentum.com.DfClientX), over the folder-backed replacement. Not the vendor's code. */
package com.documentum.com;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfLoginInfo;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfLoginInfo;

public class DfClientX implements IDfClientX {
	public IDfClient getLocalClient() throws DfException {
		return DfClient.getLocalClient();
	}

	public IDfLoginInfo getLoginInfo() {
		return new DfLoginInfo();
	}

	public IDfId getId(String id) {
		return new DfId(id);
	}

	public IDfQuery getQuery() {
		return new DfQuery();
	}
}
