/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfCollection): the rows of a query. Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfCollection extends IDfTypedObject {
	boolean next() throws DfException;

	/** Index of the value among the attribute's values, or -1. */
	int findString(String attrName, String value) throws DfException;

	IDfTypedObject getTypedObject() throws DfException;

	void close() throws DfException;
}
