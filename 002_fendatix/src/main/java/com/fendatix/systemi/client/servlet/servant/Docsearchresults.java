package com.fendatix.systemi.client.servlet.servant;

import com.documentum.fc.client.IDfSession;
import com.fendatix.log.Logger;
import com.fendatix.systemi.ext.documentum.DCTMDocsearch;
import com.fendatix.systemi.ext.documentum.DCTMSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * <code>HttpServlet</code> servant class for the results of a Documentum search: included by
 * Dctmsearch once the login is checked (parameters dctmuser, password, domain, docbase and the
 * search fields doc_name, owner_name, textcontains). Each result links to Getdctmdoc.
 */
public class Docsearchresults extends BaseFormProcessor {
	// class identifier
	private static final String CLASS_ID = "Docsearchresults";

	/** The Documentum type searched. */
	static final String DOCUMENT_TYPE = "dm_document";

	public Docsearchresults() {
		setPopup(true);
	}

	/**
	 * The Documentum login of the session (doc_user_name, doc_user_password) when both are
	 * non-blank, else the configured defaults DCTM_DEFAULT_USER and DCTM_DEFAULT_PASSWORD.
	 */
	public static Map getLoginInfo(BaseFormProcessor servant) {
		Map loginInfo = new HashMap();
		String user = (String) servant.getSession().getValue("doc_user_name");
		String password = (String) servant.getSession().getValue("doc_user_password");
		if (user != null && user.trim().length() > 0 && password != null && password.trim().length() > 0) {
			loginInfo.put("doc_user_name", user);
			loginInfo.put("doc_user_password", password);
		} else {
			loginInfo.put("doc_user_name", servant.getProperty("DCTM_DEFAULT_USER", ""));
			loginInfo.put("doc_user_password", servant.getProperty("DCTM_DEFAULT_PASSWORD", ""));
		}
		return loginInfo;
	}

	HashMap producePageData() {
		HashMap pageData = new HashMap();
		pageData.put(Dctmsearch.DOC_MNG, "_on");
		String user = getStringParameterValue("dctmuser", "", 0);
		String password = getStringParameterValue("password", "", 0);
		String domain = getStringParameterValue("domain", "", 0);
		String docbase = getStringParameterValue("docbase", "", 0);
		if (user.length() == 0) {
			Map login = getLoginInfo(this);
			user = (String) login.get("doc_user_name");
			password = (String) login.get("doc_user_password");
		}
		pageData.put("docbase", docbase);
		pageData.put("domain", domain);
		pageData.put("doc_name", getStringParameterValue("doc_name"));
		pageData.put("owner_name", getStringParameterValue("owner_name"));
		pageData.put("textcontains", getStringParameterValue("textcontains"));

		DCTMSessionManager sessionManager = null;
		IDfSession session = null;
		DCTMDocsearch search = new DCTMDocsearch();
		try {
			sessionManager = new DCTMSessionManager(user, password, docbase, domain.length() > 0 ? domain : null);
			session = sessionManager.getSession(docbase);
			search.createQueryMgr(session, DOCUMENT_TYPE, getStringParameterValue("owner_name", "", 0),
				getStringParameterValue("doc_name", "", 0), getStringParameterValue("textcontains", "", 0));
			search.startSearch();
			// waits at most a minute; getResults fails on an unfinished search
			for (int i = 0; i < 600 && !search.isSearchFinished(); i++)
				Thread.sleep(100);
			if (!search.isSearchFinished())
				search.stopSearch();
			ArrayList results = search.getResults();
			Vector errors = search.getErrorMessage();
			if (errors != null && errors.size() > 0)
				applyError(pageData, errors.get(0).toString());
			pageData.put("results", results);
			pageData.put("result_count", String.valueOf(results.size()));
			if (results.isEmpty())
				pageData.put("no_results", new HashMap());
			// the documents of the results are fetched (Getdctmdoc) with the same login
			getSession().putValue("doc_user_name", user);
			getSession().putValue("doc_user_password", password);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Documentum search failed", e);
			applyError(pageData, e.getMessage());
		} finally {
			if (session != null)
				sessionManager.releaseSession(session);
		}
		return pageData;
	}

	private void applyError(HashMap pageData, String message) {
		Map m = new HashMap();
		m.put("erroralert", message);
		pageData.put("errmsg", m);
	}

	HashMap validateFormData() {
		return producePageData();
	}

	String getTemplateName() {
		return "doc_search_results.htmp";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}
}
