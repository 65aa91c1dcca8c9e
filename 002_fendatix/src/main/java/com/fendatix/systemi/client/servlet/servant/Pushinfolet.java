package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.util.HttpUtils;

import java.util.Enumeration;
import java.util.HashMap;

/**
Servant for &quot;frame.htm&quot; template.

Passes the request parameters on as a query string. If the referer is the default servant page,
the user's home page is used as the bare referer instead.
*/
public class Pushinfolet extends BaseFormProcessor {
	public Pushinfolet() {
		setUseWrapper(false);
	}

	HashMap producePageData() {

		// always create a new session data, even though the session already exists
		HashMap sessionData = new HashMap();

		StringBuffer param_string = new StringBuffer("?");

		String refpage = null;
		try {
			for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
				String k = ((String) e.nextElement());
				String v = getStringParameterValue(k);
				if (v != null) {
					v = HttpUtils.urlEncode(v);
				}
				
				param_string.append(HttpUtils.urlEncode(k)).append("=").append(v == null ? "" : v).append("&");
			}
						
		}catch (Exception e) {
			return null;
						
		} finally {
			sessionData.put(".tags", param_string.toString());
		}

		refpage = req.getHeader("Referer");
		if (refpage != null) {
			if (((Dispatcher)servlet).getController().getPrivateProperty("DEFAULT_SERVANT") != null) {
			   if (refpage.indexOf(((Dispatcher)servlet).getController().getPrivateProperty("DEFAULT_SERVANT")) > 0) refpage = null;
			}
		}
		Logger.debug("Pushinfolet", "page referrer "+refpage, null);
		if (refpage == null) {
			sessionData.put("bare_referer",(String)(getSession().getValue("userhomepage")));
		}

		return sessionData;
	}
	
	HashMap validateFormData() {
		return null;
	}
	
	String getTemplateName() {
		return "frame.htm";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}
	
	String getExpiredPage() {
		return "Lookatme";
	}

	protected boolean isLabelsNeeded() {
		return false;
	}

	protected boolean isTitleNeeded() {
		return false;
	}
	
}
