/*
 * Turns a resource stream into a PropertyResourceBundle for the ResourceHolder base, ignoring
 * resourceName.
 */
package com.fendatix.systemi.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

public class ResourceBundleResourceHolder extends ResourceHolder {
	protected Object getResourceFromStream(InputStream	is, String resourceName)
			throws	IOException {
		return new PropertyResourceBundle(is);
	}
}
