package com.fendatix.systemi.client.servlet;

/**
 * The Class Subskip.
 */
public class Subskip {

	/**
	 * Instantiates a new subskip.
	 */
	public Subskip() {
		// Holds no state, and the empty finalize adds no cleanup.
		super();
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
	}

}
