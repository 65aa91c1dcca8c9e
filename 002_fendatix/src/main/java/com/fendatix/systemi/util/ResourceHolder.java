package com.fendatix.systemi.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Keeps one loaded resource (a template, a property bundle) of a location. The resource is
 * parsed from its stream by the subclass and read again when the location reports a newer
 * modification time.
 */
public abstract class ResourceHolder {

	private Object resource;
	private long lastModified;

	/**
	 * Parses the resource from its stream.
	 * @param in the resource content
	 * @param encoding the character encoding asked for, null for the default
	 */
	protected abstract Object getResourceFromStream(InputStream in, String encoding) throws IOException;

	/**
	 * Returns the resource at <code>location</code>, loading it on first use and whenever the
	 * location has changed since.
	 */
	public synchronized Object getResource(URL location, String encoding) throws IOException {
		URLConnection connection = location.openConnection();
		long modified = connection.getLastModified();
		if (resource == null || modified == 0 || modified != lastModified) {
			InputStream in = connection.getInputStream();
			try {
				resource = getResourceFromStream(in, encoding);
			} finally {
				in.close();
			}
			lastModified = modified;
		} else {
			// only the time stamp was wanted
			try {
				connection.getInputStream().close();
			} catch (IOException e) {
			}
		}
		return resource;
	}
}
