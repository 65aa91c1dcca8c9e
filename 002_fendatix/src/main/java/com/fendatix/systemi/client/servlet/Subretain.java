package com.fendatix.systemi.client.servlet;

import java.util.HashMap;

/**
 * The Class Subretain for servlet.
 */
public class Subretain extends HashMap {
	
	/**
	 * Instantiates a new subretain.
	 *
	 * @param hmrequest the hmrequest
	 */
	public Subretain(final HashMap hmrequest) {
		super();
		// Copies the entries at construction; later changes to the source map are not reflected.
		this.putAll(hmrequest);
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
	}

}
