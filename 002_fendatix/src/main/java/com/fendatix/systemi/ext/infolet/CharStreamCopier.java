package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import org.apache.velocity.context.InternalContextAdapter;
import org.apache.velocity.runtime.Renderable;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies a character stream (a CLOB section) into the output where a template refers to it, so
 * the section is never read into a string. Velocity renders it through render(); a plain
 * toString() copies into the writer given here and returns "". The stream is copied once.
 */
public class CharStreamCopier implements Renderable {
	private static final String CLASS_ID = "CharStreamCopier";
	private final Reader in;
	private final Writer out;

	public CharStreamCopier(Reader in, Writer out) {
		this.in = in;
		this.out = out;
	}

	/**
	 * Copies what is left of the stream into the writer.
	 */
	public void copyTo(Writer w) throws IOException {
		if (in == null)
			return;
		char[] buf = new char[8192];
		int n;
		try {
			while ((n = in.read(buf)) > 0)
				w.write(buf, 0, n);
		} finally {
			in.close();
		}
	}

	public boolean render(InternalContextAdapter context, Writer writer) throws IOException {
		copyTo(writer);
		return true;
	}

	public String toString() {
		try {
			copyTo(out);
		} catch (IOException e) {
			Logger.error(CLASS_ID, "Could not copy the section", e);
		}
		return "";
	}
}
