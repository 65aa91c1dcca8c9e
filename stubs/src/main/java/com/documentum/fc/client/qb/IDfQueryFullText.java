/* Stand-in for Documentum DFC (com.documentum.fc.client.qb.IDfQueryFullText): the full-text words of a query-builder search. Not the vendor's code. */
package com.documentum.fc.client.qb;

public interface IDfQueryFullText {
	void setVariant(String variant);

	void insertText(String text, int index);
}
