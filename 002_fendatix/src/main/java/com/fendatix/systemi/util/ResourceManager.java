package com.fendatix.systemi.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletContext;

/**
 * Finds and caches resources (templates as char arrays, label bundles as ResourceBundles) by
 * name. A name is searched, in this order, in the file folders, the URLs, the class-path
 * packages and the servlet-context folders set (each a list separated by File.pathSeparator,
 * empty entries skipped); a manager with none of them set takes the name as it stands (a file,
 * a URL, a class-path resource or a servlet-context path). Within each place the name localized
 * for the requester's locale (<code>ll_CC/name</code>, <code>ll/name</code>, and for bundles
 * <code>name_ll_CC.properties</code>, <code>name_ll.properties</code>) is tried before the name
 * itself; a bundle name without extension also gets ".properties".
 */
public class ResourceManager {

	/** Resources read as char arrays (templates). */
	public static final int CHARARRAY_RES = 0;
	/** Resources read as property resource bundles. */
	public static final int RESOURCE_RES = 1;

	static final String BUNDLE_EXTENSION = ".properties";

	/**
	 * Who asks for a resource: its locale (null for none) and the encoding (null for the default).
	 */
	public interface LocalizedRequester {
		Locale getLocale();
		String getEncoding();
		TimeZone getTimeZone();
	}

	/**
	 * Receives the managers' messages; type 0 debug, 1 info, 2 warning, 3 error.
	 */
	public static abstract class Logger {
		public abstract void log(int type, String msg);
	}

	private static Logger logger;

	public static void setLogger(Logger l) {
		logger = l;
	}

	static void log(int type, String msg) {
		Logger l = logger;
		if (l != null)
			l.log(type, msg);
	}

	/**
	 * @param type CHARARRAY_RES or RESOURCE_RES
	 */
	public static ResourceManager createResourceManager(int type) {
		if (type != CHARARRAY_RES && type != RESOURCE_RES)
			throw new IllegalArgumentException("Unknown resource type " + type);
		return new ResourceManager(type);
	}

	private final int type;
	private String[] filePaths = new String[0];
	private String[] urls = new String[0];
	private String[] packages = new String[0];
	private String[] contextLocations = new String[0];
	private ServletContext servletContext;
	/** location + encoding -> ResourceHolder */
	private final Map holders = new HashMap();

	protected ResourceManager(int type) {
		this.type = type;
	}

	public void setFileSearchPaths(String paths) {
		filePaths = list(paths);
	}

	public void setFileSearchUrls(String list) {
		urls = list(list);
	}

	public void setResourcePackages(String list) {
		packages = list(list);
	}

	public void setServletContextLocations(String list) {
		contextLocations = list(list);
	}

	public void setServletContext(ServletContext context) {
		servletContext = context;
	}

	static String[] list(String s) {
		ArrayList l = new ArrayList();
		if (s != null) {
			StringTokenizer st = new StringTokenizer(s, File.pathSeparator);
			while (st.hasMoreTokens()) {
				String t = st.nextToken().trim();
				if (t.length() > 0)
					l.add(t);
			}
		}
		return (String[])l.toArray(new String[l.size()]);
	}

	/**
	 * Returns the resource (char[] or ResourceBundle) of that name for the requester.
	 * @throws ResourceException NOT_FOUND when no place holds it, IO when it can't be read
	 */
	public Object getResource(String name, LocalizedRequester requester) throws ResourceException {
		if (name == null)
			throw new ResourceException("No resource name given", ResourceException.NOT_FOUND);
		List names = candidates(name, requester == null ? null : requester.getLocale());
		URL location = find(names);
		if (location == null) {
			log(0, "Resource " + name + " not found");
			throw new ResourceException("Resource " + name + " not found", ResourceException.NOT_FOUND);
		}
		String encoding = requester == null ? null : requester.getEncoding();
		ResourceHolder holder;
		String key = location.toString() + '|' + encoding;
		synchronized (holders) {
			holder = (ResourceHolder)holders.get(key);
			if (holder == null) {
				holder = type == CHARARRAY_RES ? (ResourceHolder)new CharArrayResourceHolder()
											   : new ResourceBundleResourceHolder();
				holders.put(key, holder);
			}
		}
		try {
			return holder.getResource(location, encoding);
		} catch (IOException e) {
			log(3, "Resource " + location + " can't be read: " + e);
			throw new ResourceException("Resource " + location + " can't be read: " + e, ResourceException.IO);
		}
	}

	/**
	 * The names to try, most specific first.
	 */
	List candidates(String name, Locale locale) {
		String n = name.replace('\\', '/');
		ArrayList names = new ArrayList();
		boolean bundle = type == RESOURCE_RES && !n.endsWith(BUNDLE_EXTENSION);
		String[] locs = new String[0];
		if (locale != null && locale.getLanguage().length() > 0)
			locs = locale.getCountry().length() > 0
				? new String[] { locale.getLanguage() + '_' + locale.getCountry(), locale.getLanguage() }
				: new String[] { locale.getLanguage() };
		int slash = n.lastIndexOf('/');
		String dir = n.substring(0, slash + 1);
		String file = n.substring(slash + 1);
		for (int i = 0; i < locs.length; i++) {
			names.add(dir + locs[i] + '/' + file);
			if (bundle)
				names.add(dir + locs[i] + '/' + file + BUNDLE_EXTENSION);
		}
		if (type == RESOURCE_RES) {
			String base = bundle ? n : n.substring(0, n.length() - BUNDLE_EXTENSION.length());
			for (int i = 0; i < locs.length; i++)
				names.add(base + '_' + locs[i] + BUNDLE_EXTENSION);
		}
		names.add(n);
		if (bundle)
			names.add(n + BUNDLE_EXTENSION);
		return names;
	}

	URL find(List names) {
		boolean absolute = filePaths.length == 0 && urls.length == 0 && packages.length == 0
			&& contextLocations.length == 0;
		if (absolute) {
			for (int i = 0; i < names.size(); i++) {
				String n = (String)names.get(i);
				URL u = file(new File(n));
				if (u == null)
					u = url(n);
				if (u == null)
					u = classPath(n);
				if (u == null)
					u = context(n);
				if (u != null)
					return u;
			}
			return null;
		}
		for (int p = 0; p < filePaths.length; p++)
			for (int i = 0; i < names.size(); i++) {
				URL u = file(new File(filePaths[p], (String)names.get(i)));
				if (u != null)
					return u;
			}
		for (int p = 0; p < urls.length; p++)
			for (int i = 0; i < names.size(); i++) {
				URL u = url(join(urls[p], (String)names.get(i)));
				if (u != null)
					return u;
			}
		for (int p = 0; p < packages.length; p++)
			for (int i = 0; i < names.size(); i++) {
				URL u = classPath(join(packages[p].replace('.', '/'), (String)names.get(i)));
				if (u != null)
					return u;
			}
		for (int p = 0; p < contextLocations.length; p++)
			for (int i = 0; i < names.size(); i++) {
				URL u = context(join(contextLocations[p], (String)names.get(i)));
				if (u != null)
					return u;
			}
		return null;
	}

	static String join(String root, String name) {
		root = root.replace('\\', '/');
		if (name.startsWith("/"))
			name = name.substring(1);
		return root.endsWith("/") ? root + name : root + '/' + name;
	}

	static URL file(File f) {
		try {
			return f.isFile() ? f.toURI().toURL() : null;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	static URL url(String s) {
		if (s.indexOf(':') < 2)	// no scheme, or a drive letter
			return null;
		try {
			URL u = new URL(s);
			u.openStream().close();
			return u;
		} catch (IOException e) {
			return null;
		}
	}

	static URL classPath(String s) {
		while (s.startsWith("/"))
			s = s.substring(1);
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		URL u = cl == null ? null : cl.getResource(s);
		return u != null ? u : ResourceManager.class.getClassLoader().getResource(s);
	}

	URL context(String s) {
		if (servletContext == null)
			return null;
		try {
			return servletContext.getResource(s.startsWith("/") ? s : '/' + s);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
