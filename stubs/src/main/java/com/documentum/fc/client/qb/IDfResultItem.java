/* Stand-in for a row of a Documentum DFC query-builder search: the display attributes by position. Not the vendor's code. */
package com.documentum.fc.client.qb;

public interface IDfResultItem {
	Object getValue(int column);
}
