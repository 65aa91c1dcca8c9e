/*
 * Stand-in for Cimmetry jVue (com.cimmetry.common.PrintProperties): holds the headers and the
 * watermark of a print job. Not the vendor's code.
 */
package com.cimmetry.common;

public class PrintProperties {
	private final PrintHeaders headers = new PrintHeaders();
	private final PrintWatermark watermark = new PrintWatermark();

	public PrintHeaders getHeaders() {
		return headers;
	}

	public PrintWatermark getWatermark() {
		return watermark;
	}
}
