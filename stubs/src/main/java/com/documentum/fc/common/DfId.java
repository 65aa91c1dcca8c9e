/* Stand-in for Documentum DFC (com.documentum.fc.common.DfId): an object id (16 hex characters). Not the vendor's code. */
package com.documentum.fc.common;

public class DfId implements IDfId {
	private final String id;

	public DfId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String toString() {
		return id;
	}

	public boolean equals(Object o) {
		return o instanceof IDfId && String.valueOf(id).equals(((IDfId) o).getId());
	}

	public int hashCode() {
		return String.valueOf(id).hashCode();
	}
}
