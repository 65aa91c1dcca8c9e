/*
 * Runs Encrypt.main with System.out captured. It then checks that the printed text differs from
 * the input and that StringFormat.parseObject turns it back into the input.
 */
package com.fendatix.systemi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Encrypt encodes a password for the config (encoding SYSTEMI), which ConfigReader decodes with StringFormat. */
public class EncryptTest {

	@Test
	public void encodedPasswordDecodesBackToTheInput() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Autoflush makes sure the printed line is in the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			Encrypt.main(new String[] { "Secret-pw42", "-silent" });
		} finally {
			// Restored in finally, so later tests print to the real console even if main throws.
			System.setOut(old);
		}
		String encoded = out.toString().trim();

		assertNotEquals("Secret-pw42", encoded);
		assertEquals("Secret-pw42", new StringFormat().parseObject(encoded));
	}
}
