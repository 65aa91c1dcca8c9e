package com.fendatix.systemi.client.servlet.servant;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Servant class used to display templates. Servant creates the Request/Session
 * data from the Request and sends it for display.
 *   
 */

public class Showtemplate extends BaseFormProcessor {
	/**
	 * Constructor of this servant which extends the 
	 * BaseFormProcessor.
	 */
	 public Showtemplate() {
		super();
		setPopup(true);
	}

	/**
	 * Creates the Request/Session data from the Request.
	 * 
	 * @see BaseFormProcessor#producePageData()
	 * @return HashMap containing the page data information
	 */
	@SuppressWarnings("unchecked")
	HashMap producePageData() {
		HashMap pageData = getSessionData();
		for (Enumeration enumeration = req.getParameterNames(); enumeration.hasMoreElements();)
		{
			String paramName = (String)enumeration.nextElement();
			String[] paramvalues = req.getParameterValues(paramName);
			if (paramvalues.length == 1)
				pageData.put(paramName, paramvalues[0]);
			else if (paramvalues.length > 1)
			{
				ArrayList list = new ArrayList();
				for (int i = 0; i < paramvalues.length; ++i)
				{
					HashMap tmpmap = new HashMap();
					tmpmap.put(paramName, paramvalues[i]);
					list.add(tmpmap);
				}
				pageData.put(paramName, list);
			}
		}
		return pageData;
	}

	/**
	 * @see  BaseFormProcessor#validateFormData()
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * Returns the template to be displayed.
	 * @see  BaseFormProcessor#getTemplateName()
	 */
	String getTemplateName() {
		String templateName = getStringParameterValue("template", null, 0);
		if (templateName == null || !isRelativeTemplatePath(templateName)) {
			return null;
		}
		return templateName;
	}

	/**
	 * Checks that the template name is a relative path that does not
	 * leave the template root.
	 */
	private static boolean isRelativeTemplatePath(String templateName) {
		String path = templateName.replace('\\', '/');
		if (path.startsWith("/") || path.indexOf(':') >= 0 || path.indexOf('\0') >= 0) {
			return false;
		}
		for (String segment : path.split("/")) {
			if ("..".equals(segment)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @see  BaseFormProcessor#getSubmitPage()
	 */
	String getSubmitPage() {
		return null;
	}

	/**
	 * @see  BaseFormProcessor#getCancelPage()
	 */
	String getCancelPage() {
		return null;
	}

	/**
	 * Allows unauthenticated users to access this servant or its template.
	 * @see  BaseFormProcessor#isLoginForm()
	 */
	protected boolean isLoginForm() {
		return true;
	}
}
