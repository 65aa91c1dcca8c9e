/*
 * Stand-in for Cimmetry jVue (com.cimmetry.markupbean.MarkupBean): keeps the markup layers of the
 * open document and writes/reads them as UTF-8 text, one entity a line, layers separated by an
 * empty line. Only the members the project calls (plus addEntity to put something in). Not the
 * vendor's code.
 */
package com.cimmetry.markupbean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MarkupBean {
	private final List<Markup> markups = new ArrayList<>();
	private Markup active;

	public Markup createMarkup() {
		return new Markup();
	}

	public void setActiveMarkup(Markup m) {
		if (!markups.contains(m))
			markups.add(m);
		active = m;
	}

	public Markup getActiveMarkup() {
		return active;
	}

	public void clearAll() {
		markups.clear();
		active = null;
	}

	public boolean isEmpty() {
		for (Markup m : markups)
			if (!m.entities.isEmpty())
				return false;
		return true;
	}

	public void writeMarkup(OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Markup m : markups) {
			for (String e : m.entities)
				sb.append(e.replace('\n', ' ')).append('\n');
			sb.append('\n');
		}
		out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads layers written by writeMarkup into the active layer and new layers after it. */
	public void readMarkup(InputStream in) throws IOException {
		if (in == null)
			return;
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Markup m = active;
		String line;
		while ((line = r.readLine()) != null) {
			if (line.length() == 0) {
				m = null;
				continue;
			}
			if (m == null) {
				m = createMarkup();
				setActiveMarkup(m);
			}
			m.addEntity(line);
		}
	}
}
