/* Stand-in for Documentum DFC (com.documentum.fc.client.IDfVersionPolicy): the next version numbers. Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfVersionPolicy {
	String getNextMinorLabel() throws DfException;

	String getNextMajorLabel() throws DfException;
}
