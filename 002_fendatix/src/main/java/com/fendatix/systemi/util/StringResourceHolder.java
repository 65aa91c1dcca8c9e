/*
 * Reads a stream fully into memory and decodes it as text, using ISO-8859-1 when no encoding is
 * given, unless a leading byte-order mark selects UTF-8, UTF-16 or UTF-16LE.
 */
package com.fendatix.systemi.util;

import java.io.IOException;
import java.io.InputStream;

public class StringResourceHolder extends ResourceHolder {

	@Override
	protected Object getResourceFromStream(InputStream in, String encoding) throws IOException {
		byte[] buffer = new byte[12*1024]; //read buffer
		byte[] result = new byte[0];

		int read;
		// Loops until read returns -1, growing the result by copying it into a larger array each
		// time.
		while ((read = in.read(buffer)) >= 0) {
			byte[] newRes = new byte[result.length + read];
			System.arraycopy(result, 0, newRes, 0, result.length);
			System.arraycopy(buffer, 0, newRes, result.length, read);
			result = newRes;
			}

		int header = 0;
		if (encoding == null) encoding = "iso-8859-1";
		if ( result.length >= 3
		&& (0xff & result[0])==0xef
	 	&& (0xff & result[1])==0xbb
	 	&& (0xff & result[2])==0xbf) {
		 	header = 3;
			encoding = "UTF-8";
			}
		else if ( result.length >= 2
		&& (0xff & result[0])==0xfe
	 	&& (0xff & result[1])==0xff) {
			header = 2;
			encoding = "UTF-16";
		 	}
		else if ( result.length >= 2
		&& (0xff & result[0])==0xff
		&& (0xff & result[1])==0xfe) {
			header = 2;
			encoding = "UTF-16LE";
			}
		// The mark's bytes (3 for UTF-8, 2 for UTF-16) are skipped so they don't appear in the
		// text.
		String retval = header > 0 ? new String(result, header, result.length-header, encoding)
									: new String(result, encoding);
		return retval;
		}

	}
