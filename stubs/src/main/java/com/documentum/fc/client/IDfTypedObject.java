/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfTypedObject): attribute values. Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfTypedObject {
	String getString(String attrName) throws DfException;
}
