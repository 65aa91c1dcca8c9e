/*
 * Stand-in for a Documentum sysobject of the folder-backed DFC replacement (see Docbase).
 * Changes stay in this object until save() or checkin(); only the attributes changed here are
 * written, over what the docbase holds then. save() writes over this version and
 * releases the lock; checkin() writes a new version of the same chronicle that takes the marked
 * labels (a version number, else the next minor one, and CURRENT), and releases the lock.
 * Not the vendor's code.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class DfSysObject implements IDfSysObject {
	private final DfSession session;
	private final String id;
	private final Properties attrs;
	private boolean isNew;
	private byte[] content;
	private final List<String> marks = new ArrayList<>();
	private final java.util.Set<String> changed = new java.util.HashSet<>();

	DfSysObject(DfSession session, String id, Properties attrs, boolean isNew) {
		this.session = session;
		this.id = id;
		this.attrs = attrs;
		this.isNew = isNew;
	}

	private Docbase base() throws DfException {
		session.check();
		return session.docbase;
	}

	/**
	 * An attribute name that is unknown gives an empty string here, where DFC throws a DfException
	 * for a name the object's type does not define.
	 */
	public String getString(String attrName) {
		return attrs.getProperty(attrName, "");
	}

	private void set(String attr, String value) {
		changed.add(attr);
		if (value == null)
			attrs.remove(attr);
		else
			attrs.setProperty(attr, value);
	}

	public IDfId getObjectId() {
		return new DfId(id);
	}

	public String getObjectName() {
		return getString("object_name");
	}

	public void setObjectName(String name) {
		set("object_name", name);
	}

	public void setSubject(String subject) {
		set("subject", subject);
	}

	public void setTitle(String title) {
		set("title", title);
	}

	public String getContentType() {
		return getString("a_content_type");
	}

	public void setContentType(String contentType) {
		set("a_content_type", contentType);
	}

	public void setOwnerName(String owner) {
		set("owner_name", owner);
	}

	/**
	 * Any path is accepted and kept as text here, where DFC resolves the path to a folder and
	 * throws a DfException when there is none.
	 */
	public void link(String folderPath) {
		List<String> l = Docbase.labels(attrs.getProperty("i_folder_path"));
		if (!l.contains(folderPath))
			l.add(folderPath);
		set("i_folder_path", String.join(",", l));
	}

	/** The lock as the docbase has it now (another session may have set it). */
	private String lockOwner() throws DfException {
		return isNew ? "" : base().readAttrs(id).getProperty("r_lock_owner", "");
	}

	public boolean isCheckedOut() throws DfException {
		return lockOwner().length() > 0;
	}

	public boolean isCheckedOutBy(String user) throws DfException {
		return user != null && user.equals(lockOwner());
	}

	public void checkout() throws DfException {
		Docbase d = base();
		if (isNew)
			throw new DfException("DM_SYSOBJECT_E_NOT_SAVED", "The object " + id + " must be saved before it is checked out.");
		Properties onDisk = d.readAttrs(id);
		String owner = onDisk.getProperty("r_lock_owner", "");
		if (owner.length() > 0 && !owner.equals(session.user))
			throw new DfException("DM_SYSOBJECT_E_LOCKED", "The object " + id + " is checked out by " + owner + ".");
		onDisk.setProperty("r_lock_owner", session.user);
		d.write(id, onDisk, null);
		attrs.setProperty("r_lock_owner", session.user);
	}

	public boolean setContent(ByteArrayOutputStream out) {
		content = out.toByteArray();
		return true;
	}

	public ByteArrayInputStream getContent() throws DfException {
		if (content != null)
			return new ByteArrayInputStream(content);
		return new ByteArrayInputStream(isNew ? new byte[0] : base().readContent(id));
	}

	public IDfVersionPolicy getVersionPolicy() {
		final String number = versionNumber(attrs);
		return new IDfVersionPolicy() {
			public String getNextMinorLabel() {
				int dot = number.lastIndexOf('.');
				return number.substring(0, dot + 1) + (Integer.parseInt(number.substring(dot + 1)) + 1);
			}

			public String getNextMajorLabel() {
				return (Integer.parseInt(number.substring(0, number.indexOf('.'))) + 1) + ".0";
			}
		};
	}

	static String versionNumber(Properties a) {
		for (String l : Docbase.labels(a.getProperty("r_version_label")))
			if (Docbase.isNumeric(l))
				return l;
		return "1.0";
	}

	public void mark(String versionLabels) {
		for (String l : Docbase.labels(versionLabels))
			if (!marks.contains(l))
				marks.add(l);
	}

	/**
	 * The attrNames argument is ignored, so each row carries every attribute of the version, where
	 * DFC returns only the named ones; a version also gives one row per label here, where DFC
	 * gives one row per version with a repeating r_version_label.
	 */
	public IDfCollection getVersions(String attrNames) throws DfException {
		Docbase d = base();
		List<Map<String, String>> rows = new ArrayList<>();
		for (String v : d.versions(attrs.getProperty("i_chronicle_id", id))) {
			Properties a = d.readAttrs(v);
			for (String label : Docbase.labels(a.getProperty("r_version_label"))) {
				Map<String, String> row = new LinkedHashMap<>();
				for (String k : a.stringPropertyNames())
					row.put(k, a.getProperty(k));
				row.put("r_version_label", label);
				rows.add(row);
			}
		}
		return new DfCollection(rows);
	}

	/** What the docbase holds now, with the attributes changed here laid over it. */
	private Properties merged(Docbase d) throws DfException {
		if (isNew)
			return (Properties) attrs.clone();
		Properties p = d.readAttrs(id);
		for (String k : changed)
			if (attrs.getProperty(k) == null)
				p.remove(k);
			else
				p.setProperty(k, attrs.getProperty(k));
		return p;
	}

	/** Gives the symbolic labels to the version id, taking them from the other versions. */
	private void moveSymbolic(Docbase d, String toId, List<String> labels) throws DfException {
		for (String v : d.versions(attrs.getProperty("i_chronicle_id", id))) {
			if (v.equals(toId))
				continue;
			Properties a = d.readAttrs(v);
			List<String> l = Docbase.labels(a.getProperty("r_version_label"));
			if (l.removeAll(labels)) {
				a.setProperty("r_version_label", String.join(",", l));
				d.write(v, a, null);
			}
		}
	}

	public void save() throws DfException {
		Docbase d = base();
		if (!isNew) {
			String owner = d.readAttrs(id).getProperty("r_lock_owner", "");
			if (owner.length() > 0 && !owner.equals(session.user))
				throw new DfException("DM_SYSOBJECT_E_LOCKED", "The object " + id + " is checked out by " + owner + ".");
		}
		Properties a = merged(d);
		List<String> labels = Docbase.labels(a.getProperty("r_version_label"));
		List<String> symbolic = new ArrayList<>();
		for (String m : marks)
			if (!Docbase.isNumeric(m)) {
				symbolic.add(m);
				if (!labels.contains(m))
					labels.add(m);
			}
		a.setProperty("r_version_label", String.join(",", labels));
		a.remove("r_lock_owner");
		d.write(id, a, content != null ? content : isNew ? new byte[0] : null);
		moveSymbolic(d, id, symbolic);
		marks.clear();
		changed.clear();
		attrs.clear();
		attrs.putAll(a);
		isNew = false;
	}

	public IDfId checkin(boolean keepLock, String versionLabels) throws DfException {
		Docbase d = base();
		if (!isCheckedOutBy(session.user))
			throw new DfException("DM_SYSOBJECT_E_CANT_CHECKIN", "The object " + id + " is not checked out by " + session.user + ".");
		mark(versionLabels);
		String number = null;
		List<String> labels = new ArrayList<>();
		for (String m : marks)
			if (Docbase.isNumeric(m)) {
				if (number == null)
					number = m;
			} else if (!labels.contains(m))
				labels.add(m);
		if (number == null)
			number = getVersionPolicy().getNextMinorLabel();
		if (!labels.contains("CURRENT"))
			labels.add("CURRENT");
		labels.add(0, number);

		String newId = d.nextId();
		Properties n = (Properties) merged(d).clone();
		n.setProperty("r_object_id", newId);
		n.setProperty("i_chronicle_id", attrs.getProperty("i_chronicle_id", id));
		n.setProperty("r_version_label", String.join(",", labels));
		if (keepLock)
			n.setProperty("r_lock_owner", session.user);
		else
			n.remove("r_lock_owner");
		d.write(newId, n, content != null ? content : d.readContent(id));

		Properties old = d.readAttrs(id);
		old.remove("r_lock_owner");
		d.write(id, old, null);
		moveSymbolic(d, newId, labels.subList(1, labels.size()));
		marks.clear();
		changed.clear();
		content = null;
		attrs.remove("r_lock_owner");
		return new DfId(newId);
	}

	public void destroy() throws DfException {
		Docbase d = base();
		if (isNew)
			return;
		String owner = d.readAttrs(id).getProperty("r_lock_owner", "");
		if (owner.length() > 0 && !owner.equals(session.user))
			throw new DfException("DM_SYSOBJECT_E_LOCKED", "The object " + id + " is checked out by " + owner + ".");
		d.delete(id);
	}
}
