/* Stand-in for Documentum DFC (com.documentum.fc.common.IDfId): an object id. Not the vendor's code. */
package com.documentum.fc.common;

public interface IDfId {
	String getId();
}
