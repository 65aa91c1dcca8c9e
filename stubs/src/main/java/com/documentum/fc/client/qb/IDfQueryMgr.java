/* Stand-in for Documentum DFC (com.documentum.fc.client.qb.IDfQueryMgr): a query-builder search. Not the vendor's code. */
package com.documentum.fc.client.qb;

import com.documentum.fc.client.IDfSession;
import com.documentum.fc.common.DfException;

public interface IDfQueryMgr {
	void initialize(IDfSession session) throws DfException;

	void setObjectType(String type);

	void insertDisplayAttr(int index, String attr, int width);

	IDfAttrLine insertAttrLine(int index, int logicalOp, int group);

	IDfQueryFullText getFullText();

	void startSearch();

	boolean isSearchFinished();

	void stopSearch();

	int getErrorCount();

	String getErrorMessage(int index);

	int getResultItemCount();

	IDfResultItem getResultItem(int index);
}
