/*
 * Captures what VersionOutput.main prints and compares its first four lines with fixed text. The
 * split accepts both CRLF and LF line ends.
 */
package com.fendatix.systemi.version;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** VersionOutput prints the product, the copyright as plain text and the version numbers. */
public class VersionOutputTest {

	@Test
	public void printsProductCopyrightAndVersions() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			VersionOutput.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = out.toString().split("\\r?\\n");

		// The first line is the product name exactly as VersionInfo holds it.
		assertEquals(VersionInfo.PRODUCT_NAME, lines[0]);
		assertEquals("Copyright Examplesoft, Inc. 1999-2005 All rights reserved. (patent pending)", lines[1]);
		assertEquals("Product version 3.7.0.1101.125 : 2007/02/09 07:29:00 ", lines[2]);
		assertEquals("Locale data storage version 2 PL/SQL 2", lines[3]);
	}
}
