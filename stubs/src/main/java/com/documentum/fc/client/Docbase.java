/*
 * Stand-in for the Documentum repository server: the folder-backed store under the DFC
 * replacement in this package. Not the vendor's code.
 *
 * Layout: <data dir>/<docbase>/users.properties (user=password), next_id (the id counter),
 * dm_format.properties (optional, name=dos_extension, added to the built-in formats) and
 * objects/<object id>/attrs.properties + content.bin. The data dir is the system property
 * dfc.data.dir, else the key dfc.data.dir of dfc.properties on the class path, else
 * ~/dfc-data. A docbase exists when its folder exists.
 */
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class Docbase {
	/**
	 * The format list is fixed here, extended only by the optional dm_format.properties file,
	 * whereas in DFC formats are dm_format objects kept in the repository.
	 */
	static final String[] FORMATS = { "msw8", "doc", "msw6", "doc", "msw12", "docx", "excel8book", "xls",
			"excel12book", "xlsx", "ppt8", "ppt", "pdf", "pdf", "crtext", "txt", "text", "txt", "html", "htm",
			"xml", "xml", "rtf", "rtf", "jpeg", "jpg", "gif", "gif", "tiff", "tif", "zip", "zip" };

	final String name;
	final File dir;

	private Docbase(String name, File dir) {
		this.name = name;
		this.dir = dir;
	}

	static File dataDir() {
		String d = System.getProperty("dfc.data.dir");
		if (d == null) {
			try (InputStream in = Docbase.class.getClassLoader().getResourceAsStream("dfc.properties")) {
				if (in != null) {
					Properties p = new Properties();
					p.load(in);
					d = p.getProperty("dfc.data.dir");
				}
			} catch (IOException ignored) {
			}
		}
		return new File(d != null ? d : System.getProperty("user.home") + File.separator + "dfc-data");
	}

	static Docbase open(String docbase) throws DfException {
		if (docbase == null || docbase.trim().length() == 0 || docbase.contains("/") || docbase.contains("\\") || docbase.startsWith("."))
			throw new DfException("DM_DOCBROKER_E_NO_SERVERS_FOR_DOCBASE", "No docbase named '" + docbase + "'.");
		File dir = new File(dataDir(), docbase);
		if (!dir.isDirectory())
			throw new DfException("DM_DOCBROKER_E_NO_SERVERS_FOR_DOCBASE", "The docbase '" + docbase + "' is not known (no folder " + dir + ").");
		return new Docbase(docbase, dir);
	}

	void authenticate(String user, String password) throws DfException {
		Properties users = load(new File(dir, "users.properties"));
		String pw = user == null ? null : users.getProperty(user);
		if (pw == null || !pw.equals(password == null ? "" : password))
			throw new DfException("DM_SESSION_E_AUTHENTICATION_FAILED", "Authentication failed for user " + user + " with docbase " + name + ".");
	}

	synchronized String nextId() throws DfException {
		synchronized (Docbase.class) {
			File f = new File(dir, "next_id");
			try {
				long n = f.exists() ? Long.parseLong(new String(Files.readAllBytes(f.toPath())).trim()) : 1;
				Files.write(f.toPath(), String.valueOf(n + 1).getBytes());
				return "09" + String.format("%014x", n);
			} catch (IOException | NumberFormatException e) {
				throw new DfException("DM_API_E_IO", "Cannot make an object id: " + e);
			}
		}
	}

	File objectDir(String id) {
		return new File(new File(dir, "objects"), id);
	}

	boolean exists(String id) {
		return id != null && id.matches("[0-9a-fA-F]{16}") && new File(objectDir(id), "attrs.properties").isFile();
	}

	Properties readAttrs(String id) throws DfException {
		if (!exists(id))
			throw new DfException("DM_API_E_BADOBJ", "Bad persistent object '" + id + "' in docbase " + name + ".");
		return load(new File(objectDir(id), "attrs.properties"));
	}

	byte[] readContent(String id) throws DfException {
		File f = new File(objectDir(id), "content.bin");
		try {
			return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
		} catch (IOException e) {
			throw new DfException("DM_API_E_IO", "Cannot read the content of " + id + ": " + e);
		}
	}

	void write(String id, Properties attrs, byte[] content) throws DfException {
		File d = objectDir(id);
		d.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(d, "attrs.properties"))) {
			attrs.store(out, null);
			if (content != null)
				Files.write(new File(d, "content.bin").toPath(), content);
		} catch (IOException e) {
			throw new DfException("DM_API_E_IO", "Cannot save " + id + ": " + e);
		}
	}

	void delete(String id) {
		File d = objectDir(id);
		File[] fs = d.listFiles();
		if (fs != null)
			for (File f : fs)
				f.delete();
		d.delete();
	}

	/** The ids of every object, in id order. */
	List<String> ids() {
		String[] names = new File(dir, "objects").list();
		List<String> l = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
		Collections.sort(l);
		return l;
	}

	/** The versions of a chronicle, in id order. */
	List<String> versions(String chronicleId) throws DfException {
		List<String> l = new ArrayList<>();
		for (String id : ids())
			if (exists(id) && chronicleId.equals(readAttrs(id).getProperty("i_chronicle_id")))
				l.add(id);
		return l;
	}

	Map<String, String> formats() {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < FORMATS.length; i += 2)
			m.put(FORMATS[i], FORMATS[i + 1]);
		Properties p = load(new File(dir, "dm_format.properties"));
		for (String k : p.stringPropertyNames())
			m.put(k, p.getProperty(k));
		return m;
	}

	static Properties load(File f) {
		Properties p = new Properties();
		if (f.isFile())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException ignored) {
			}
		return p;
	}

	/** Labels of a comma list, trimmed, without empty ones. */
	static List<String> labels(String list) {
		List<String> l = new ArrayList<>();
		if (list != null)
			for (String s : list.split(","))
				if (s.trim().length() > 0)
					l.add(s.trim());
		return l;
	}

	static boolean isNumeric(String label) {
		return label.matches("\\d+(\\.\\d+)+");
	}
}
