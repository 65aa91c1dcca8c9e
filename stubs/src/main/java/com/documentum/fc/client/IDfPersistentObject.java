/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfPersistentObject). Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

public interface IDfPersistentObject extends IDfTypedObject {
	IDfId getObjectId() throws DfException;

	void save() throws DfException;

	void destroy() throws DfException;
}
