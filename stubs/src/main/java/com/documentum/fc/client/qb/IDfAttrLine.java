/* Stand-in for Documentum DFC (com.documentum.fc.client.qb.IDfAttrLine): one attribute condition of a query-builder search. Not the vendor's code. */
package com.documentum.fc.client.qb;

public interface IDfAttrLine {
	void setAttr(String attr);

	void setValue(String value);

	void setRelationalOp(int op);

	void setVisible(boolean visible);
}
