/*
 * Stand-in for Cimmetry jVue (com.cimmetry.vuebean.VueBean): the view of one document with its
 * markup bean. A plain stand-in: markups written with writeMarkup are kept in memory under their
 * CSI_DocID (one is given when the property has none) and are listed by getMarkupProperty; no
 * jVue server is reached. Not the vendor's code.
 */
package com.cimmetry.vuebean;

import com.cimmetry.core.Property;
import com.cimmetry.markupbean.MarkupBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class VueBean {
	private final MarkupBean markupBean = new MarkupBean();
	private final Map<String, byte[]> stored = new LinkedHashMap<>();
	private final Map<String, Property> storedProps = new LinkedHashMap<>();
	private boolean markupMode;
	private boolean uploaded = true;
	private int nextId = 1;

	public MarkupBean getMarkupBean() {
		return markupBean;
	}

	public Property getMarkupProperty() {
		return new Property("Markups", storedProps.values().toArray(new Property[0]));
	}

	public void setMarkupModeEnabled(boolean enabled) {
		if (!enabled)
			markupBean.clearAll();
		markupMode = enabled;
	}

	public boolean isMarkupModeEnabled() {
		return markupMode;
	}

	public void writeMarkup(Property markup, ByteArrayOutputStream data) {
		String id = markup.getChildValue("CSI_DocID");
		if (id == null) {
			id = String.valueOf(nextId++);
			markup.addChild(new Property("CSI_DocID", id));
		}
		stored.put(id, data.toByteArray());
		storedProps.put(id, markup);
		uploaded = false;
	}

	public InputStream readMarkup(Property markup) {
		byte[] b = stored.get(markup.getChildValue("CSI_DocID"));
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public void uploadMarkups() {
		uploaded = true;
	}

	public boolean isUploaded() {
		return uploaded;
	}
}
