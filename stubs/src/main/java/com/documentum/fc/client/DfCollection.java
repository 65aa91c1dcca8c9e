/* Stand-in for a Documentum DFC collection: the rows of a query of the folder-backed replacement. Not the vendor's code. */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

import java.util.List;
import java.util.Map;

class DfCollection implements IDfCollection {
	private final List<Map<String, String>> rows;
	private int at = -1;
	private boolean closed;

	DfCollection(List<Map<String, String>> rows) {
		this.rows = rows;
	}

	public boolean next() throws DfException {
		if (closed)
			throw new DfException("DM_API_E_COLLECTION_CLOSED", "The collection is closed.");
		if (at + 1 >= rows.size())
			return false;
		at++;
		return true;
	}

	private Map<String, String> row() throws DfException {
		if (closed || at < 0 || at >= rows.size())
			throw new DfException("DM_API_E_NO_ROW", "No current row.");
		return rows.get(at);
	}

	public String getString(String attr) throws DfException {
		String v = row().get(attr);
		return v == null ? "" : v;
	}

	/** Each row holds one value of a repeating attribute (getVersions gives a row per version label). */
	public int findString(String attr, String value) throws DfException {
		return getString(attr).equals(value) ? 0 : -1;
	}

	public IDfTypedObject getTypedObject() throws DfException {
		final Map<String, String> row = row();
		return attr -> row.get(attr) == null ? "" : row.get(attr);
	}

	public void close() {
		closed = true;
	}
}
