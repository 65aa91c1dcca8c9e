/*
 * Stand-in for Documentum DFC (com.documentum.fc.client.qb.DfQueryMgr): a query-builder search
 * over the current versions of the folder-backed replacement. The search runs at startSearch.
 * An object matches when its type is the object type (dm_document and dm_sysobject take every
 * type), every attribute line holds (relational op 8: contains, ignoring case; any other op:
 * equals) and every full-text word is in its content (ignoring case). Errors are collected, not
 * thrown. Not the vendor's code.
 */
package com.documentum.fc.client.qb;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DfQueryMgr implements IDfQueryMgr {
	private IDfSession session;
	private String type = "dm_document";
	private final Map<Integer, String> display = new TreeMap<>();
	private final List<String[]> lines = new ArrayList<>(); // attr, value, op
	private final List<String> words = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();
	private final List<IDfResultItem> results = new ArrayList<>();
	private boolean finished;

	public void initialize(IDfSession session) throws DfException {
		if (session == null || !session.isConnected())
			throw new DfException("DM_QB_E_NO_SESSION", "No open session.");
		this.session = session;
	}

	public void setObjectType(String type) {
		this.type = type;
	}

	public void insertDisplayAttr(int index, String attr, int width) {
		display.put(index, attr);
	}

	/**
	 * The index, logical operator and group are ignored here, so every line is joined by AND in
	 * insertion order, whereas the DFC query builder uses the logical operator to join a line to
	 * the others.
	 */
	public IDfAttrLine insertAttrLine(int index, int logicalOp, int group) {
		final String[] line = { null, "", "0" };
		lines.add(line);
		return new IDfAttrLine() {
			public void setAttr(String attr) {
				line[0] = attr;
			}

			public void setValue(String value) {
				line[1] = value == null ? "" : value;
			}

			public void setRelationalOp(int op) {
				line[2] = String.valueOf(op);
			}

			public void setVisible(boolean visible) {
			}
		};
	}

	public IDfQueryFullText getFullText() {
		return new IDfQueryFullText() {
			public void setVariant(String variant) {
			}

			public void insertText(String text, int index) {
				if (text != null && text.trim().length() > 0)
					words.add(text.trim().toLowerCase());
			}
		};
	}

	public void startSearch() {
		results.clear();
		errors.clear();
		finished = false;
		try {
			for (String id : ids()) {
				IDfSysObject o = (IDfSysObject) session.getObject(new DfId(id));
				if (matches(o)) {
					final List<Object> row = new ArrayList<>();
					for (String attr : display.values())
						row.add(o.getString(attr));
					results.add(column -> column < row.size() ? row.get(column) : null);
				}
			}
		} catch (Exception e) {
			errors.add(e.getMessage());
		}
		finished = true;
	}

	private List<String> ids() throws DfException {
		List<String> ids = new ArrayList<>();
		java.io.File dir = new java.io.File(com.documentum.fc.client.DfClient.docbaseDir(session), "objects");
		String[] names = dir.list();
		if (names != null)
			for (String n : names)
				ids.add(n);
		java.util.Collections.sort(ids);
		return ids;
	}

	private boolean matches(IDfSysObject o) throws Exception {
		IDfCollection v = o.getVersions(null);
		boolean current = false;
		String myId = o.getObjectId().getId();
		while (v.next())
			current |= myId.equals(v.getString("r_object_id")) && "CURRENT".equals(v.getString("r_version_label"));
		v.close();
		if (!current)
			return false;
		if (!type.equals("dm_document") && !type.equals("dm_sysobject") && !type.equals(o.getString("r_object_type")))
			return false;
		for (String[] l : lines) {
			if (l[0] == null)
				continue;
			String val = o.getString(l[0]);
			if (l[2].equals("8") ? !val.toLowerCase().contains(l[1].toLowerCase()) : !val.equals(l[1]))
				return false;
		}
		if (!words.isEmpty()) {
			ByteArrayInputStream in = o.getContent();
			String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).toLowerCase();
			for (String w : words)
				if (!text.contains(w))
					return false;
		}
		return true;
	}

	public boolean isSearchFinished() {
		return finished;
	}

	/**
	 * In DFC the search runs in the background and this call halts it; here startSearch has
	 * already run to the end, so this only sets the finished flag and the results stay.
	 */
	public void stopSearch() {
		finished = true;
	}

	public int getErrorCount() {
		return errors.size();
	}

	public String getErrorMessage(int index) {
		return errors.get(index);
	}

	public int getResultItemCount() {
		return results.size();
	}

	public IDfResultItem getResultItem(int index) {
		return results.get(index);
	}
}
