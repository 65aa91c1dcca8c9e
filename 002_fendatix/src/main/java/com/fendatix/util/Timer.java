package com.fendatix.util;

/**
 * Measures the time elapsed since it was made.
 */
public class Timer {

	private final long start = System.currentTimeMillis();

	/**
	 * @return milliseconds since construction
	 */
	public long delta() {
		return System.currentTimeMillis() - start;
	}
}
