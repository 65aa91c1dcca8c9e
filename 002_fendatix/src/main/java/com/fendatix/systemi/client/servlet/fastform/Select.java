/*
 * Drop-down form element that preloads its input presentations and renders through the select.vm
 * template, with itself and the field as the data.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.client.util.TemplateUtils;
import com.fendatix.systemi.util.SystemThread;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Select extends FormElement {

	private static final String CLASS_ID = "Select";

	public Select(ResultSet resultSet) throws SQLException {
		super(resultSet);
	}

	/**
	 * Applies the display value, then clears the option arrays for rows after the first unless the
	 * element has a multi-row dependency.
	 */
	public void processField(FormField ff) {

		ff.applyDisplayValue();

		if (hasMultirowDependency() || ff.getRow() <= 1)
			return;

		ff.presentationLabels = null;
		ff.presentationValues = null;
	}

	protected boolean isPreLoadInputPresentations() {
		return true;
	}

	public String asHtml(FormField ff) {

		String viewName = "fastform/element/select.vm";
		TemplateEngineAdapter current = TemplateUtils.getTemplateAdapter(viewName);

		HashMap data = new HashMap();
		data.put("element", this);
		data.put("field", ff);

		// Uses the thread's locale and time zone; an IOException is logged and an empty string
		// returned.
		try {
			return current.generateResult(viewName, "TEMPLATEROOT", data, null, null, (SystemThread.getThreadLocale() == null ? null : SystemThread
					.getThreadLocale()), (SystemThread.getThreadTimeZone()));
		} catch (IOException e) {
			Logger.error(CLASS_ID, "Generation of HTML for element " + this.name + " failed", e);
		}

		return "";
	}

}
