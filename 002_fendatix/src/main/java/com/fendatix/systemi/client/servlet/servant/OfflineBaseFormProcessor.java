/*
 * Redeclares the five page hooks as protected abstract methods and makes getSession and
 * getProperty public by delegating to the base class. addWrapperData is overridden with an empty
 * body, so nothing is added.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

public abstract class OfflineBaseFormProcessor extends BaseFormProcessor
{
	protected abstract HashMap producePageData();

	protected abstract HashMap validateFormData();

	protected abstract String getTemplateName();

	protected abstract String getSubmitPage();

	protected abstract String getCancelPage();

	// Exposed as public.
	public HttpSession getSession(boolean qualifier)
	{
		return super.getSession(qualifier);
	}

	public String getProperty(String key, String def)
	{
		return super.getProperty(key, def);
	}

	protected void addWrapperData(HttpSession s, HashMap map)
	{
	}
}
