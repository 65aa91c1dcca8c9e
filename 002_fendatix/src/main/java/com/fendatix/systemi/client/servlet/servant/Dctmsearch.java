/*
 * Builds the data for a document search form and, on submit, checks the form and the login against
 * a document repository before handing over to the results servant. producePageData fills pick
 * lists (docbases, domains, sites, categories, sub categories) from one list-of-values view
 * through SQLHelper callbacks, adds blank date field groups and an admin flag. validateFormData
 * rebuilds those lists with the submitted choices marked, echoes the form values, parses four date
 * groups, checks the required login and the date ranges, then opens and releases a repository
 * session. inclFlag is the shared state: both methods reset it, only a successful login sets it,
 * and getTemplateName reads it afterwards to pick the results or input template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.documentum.fc.client.IDfSession;
import com.fendatix.util.HttpUtils;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.ext.documentum.DCTMException;
import com.fendatix.systemi.ext.documentum.DCTMSessionManager;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>HttpServlet</code> servant class for Documentum Search.
 * 
 */

public class Dctmsearch extends BaseFormProcessor {
	// class identifier
	private static final String CLASS_ID = "Dctmsearch";
	static final String CONTROL_BAR = "controlbar";
	static final String N_CONTENT = ".content";
	static final String DOC_MNG = "DOC_MNG";
	static final String ADMIN_RESP = "adminresp";
	static final String EDMS = "edms";
	/**
	 * False on construction and at the start of producePageData and validateFormData; set true
	 * only once a repository session has been obtained, which switches the template and the
	 * returned data to the results page.
	 */
	private boolean inclFlag;
	/**
	 * Names under which dateToHtml writes each date group; the group prefixes CRA, CRB, LUA and
	 * LUB are passed alongside them.
	 */
	static final String CREATED_AFTER_DATE = ".CRA_DATE";
	static final String CREATED_BEFORE_DATE = ".CRB_DATE";
	static final String CREATED_BEFORE_ERR = ".CRB_DATE";
	static final String MODIFIED_AFTER_DATE = ".LUA_DATE";
	static final String MODIFIED_BEFORE_DATE = ".LUB_DATE";
	/**
	 * Used both as property names read by getDocSearchProperties and as keys of the map it
	 * returns.
	 */
	static final String DCTM_DEFAULT_DOCBASE = "DCTM_DEFAULT_DOCBASE";
	static final String DCTM_DEFAULT_USER = "DCTM_DEFAULT_USER";
	static final String DCTM_DEFAULT_PASSWORD = "DCTM_DEFAULT_PASSWORD";
	static final String DCTM_SEARCH_ENABLED = "DCTM_SEARCH_ENABLED";
	static final String DCTM_DISPLAY_LOGIN_INFO = "DCTM_DISPLAY_LOGIN_INFO";
	static final String DCTM_DISPLAY_DOCBASES = "DCTM_DISPLAY_DOCBASES";
	/**
	 * Key given to DateConvFactory.getInstance to obtain the date converter used for every date
	 * group here.
	 */
	static final String PUSH_FORM_HYPHEN = "PUSH_FORM_HYPHEN";


	/**
	 * <code>Dctmsearch</code> constructor.
	 */

	public Dctmsearch() {
		setPopup(true);
		this.inclFlag = false;
	}


	/**
	 * Model for the first display of the search page; a failure to get a connection returns only
	 * DOC_MNG plus an error entry, skipping all lists.
	 */
	HashMap producePageData() {
		this.inclFlag = false;
		HashMap sessionData = new HashMap();
		sessionData.put(DOC_MNG, "_on");

		// get a connection
		Connection conn = null;

		try {
			conn = this.getDefaultConnection(CLASS_ID, false);
		} catch (SQLException e) {
			Logger.error("Dctmsearch", "Exception: " + e.toString(), null);
			HashMap errdetail = new HashMap();
			errdetail.put("erroralert", e.getMessage());
			// Errors are always a map holding the message under erroralert, stored as errmsg;
			// applyError builds the same shape.
			sessionData.put("errmsg", errdetail);
			return sessionData;
		}

		try {
			// Each property is requested with an empty-string default, so the comparisons below
			// compare against that default when a property is unset.
			HashMap docSearchProperties = getDocSearchProperties(this);
			String strDefaultUser = (String) docSearchProperties
					.get(DCTM_DEFAULT_USER);
			String strDefaultPwd = (String) docSearchProperties
					.get(DCTM_DEFAULT_PASSWORD);
			String strDisplayLogin = (String) docSearchProperties
					.get(DCTM_DISPLAY_LOGIN_INFO);
			String strDisplayDocbases = (String) docSearchProperties
					.get(DCTM_DISPLAY_DOCBASES);
			String strDefaultDocbase = (String) docSearchProperties
					.get(DCTM_DEFAULT_DOCBASE);
			Logger.debug(CLASS_ID, "property values read from config ->", null);
			Logger.debug(
					CLASS_ID,
					"def user: " + strDefaultUser + ", disp login:"
							+ strDisplayLogin + ", disp docbases:"
							+ strDisplayDocbases + ", def docbase:"
							+ strDefaultDocbase, null);
			// The login block is shown unless the property is NO in any case; an empty value shows
			// it. Only the default user is prefilled, the password always starts blank.
			if (!strDisplayLogin.equalsIgnoreCase("NO")) {
				Map m1 = new HashMap();
				m1.put("def_user", strDefaultUser);
				m1.put("def_pwd", "");
				sessionData.put("showlogininfo", m1);
			}
			String strSqlBases = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_Docbase') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get docbases from lov:" + strSqlBases, null);
			final ArrayList dbaseList = new ArrayList();
			// Each row becomes a map with its display value under dbase; the row equal, ignoring
			// case, to the configured default docbase also gets a checked entry whose value is
			// that same row map.
			SQLHelper.executeQuery(conn, strSqlBases, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("dbase", rs.getString(1));
						if (rs.getString(1).equalsIgnoreCase(strDefaultDocbase))
							m.put("checked", m);
						dbaseList.add(m);
					}
				}
			});
			HashMap m2 = new HashMap();
			m2.put("dbase_list", dbaseList);

			// Trimmed before comparison, unlike the login check above, so a padded NO still hides
			// the docbase list; the list is queried either way.
			if (!strDisplayDocbases.trim().equalsIgnoreCase("NO"))
				sessionData.put("showdocbases", m2);

			String strSqlDomains = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_Domain') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get domain from lov:" + strSqlDomains, null);
			final List domainList = new ArrayList();
			SQLHelper.executeQuery(conn, strSqlDomains, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("dm", rs.getString(1));
						domainList.add(m);
					}
				}
			});
			// Domains, sites and both category lists are put only when non-empty, so no entry
			// exists for an empty list.
			if (domainList.size() > 0) {
				Map m3 = new HashMap();
				m3.put("domain_list", domainList);
				sessionData.put("showdomains", m3);
			}

			// Site
			String strSqlSites = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_site') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get site from lov:" + strSqlSites, null);
			final List sitesList = new ArrayList();
			SQLHelper.executeQuery(conn, strSqlSites, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("site", rs.getString(1));
						sitesList.add(m);
					}
				}
			});
			if (sitesList.size() > 0)
				sessionData.put("site_list", sitesList);

			// Corp Category
			String strSqlCategory = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_corp_category_type') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get category from lov:" + strSqlCategory,
					null);
			final List corpCategoryList = new ArrayList();
			SQLHelper.executeQuery(conn, strSqlCategory, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("category", rs.getString(1));
						corpCategoryList.add(m);
					}
				}
			});
			if (corpCategoryList.size() > 0)
				sessionData.put("category_list", corpCategoryList);

			// Site Category
			final String strSqlSubCategory = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_site_category') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get sub category from lov:"
					+ strSqlSubCategory, null);
			final List subCategoryList = new ArrayList();
			SQLHelper.executeQuery(conn, strSqlSubCategory, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("sub_category", rs.getString(1));
						subCategoryList.add(m);
					}
				}
			});
			if (subCategoryList.size() > 0)
				sessionData.put("sub_category_list", subCategoryList);
			// Date
			DateConverter dateConv = DateConvFactory
					.getInstance(PUSH_FORM_HYPHEN);
			// Empty strings initialise every field of the CRA group in sessionData before
			// dateToHtml renders it; the next three groups repeat this with their own prefix and
			// the converter obtained above.
			DateUtils.stringsToFields("CRA", "", "", "", "", "", "", "",
					sessionData);
			dateConv.dateToHtml(CREATED_AFTER_DATE, "CRA", sessionData);

			DateConvFactory.getInstance(PUSH_FORM_HYPHEN);
			DateUtils.stringsToFields("CRB", "", "", "", "", "", "", "",
					sessionData);
			dateConv.dateToHtml(CREATED_BEFORE_DATE, "CRB", sessionData);

			DateConvFactory.getInstance(PUSH_FORM_HYPHEN);
			DateUtils.stringsToFields("LUA", "", "", "", "", "", "", "",
					sessionData);
			dateConv.dateToHtml(MODIFIED_AFTER_DATE, "LUA", sessionData);

			DateConvFactory.getInstance(PUSH_FORM_HYPHEN);
			DateUtils.stringsToFields("LUB", "", "", "", "", "", "", "",
					sessionData);
			dateConv.dateToHtml(MODIFIED_BEFORE_DATE, "LUB", sessionData);

			// Administrative responsibilities
			sessionData.remove(ADMIN_RESP);
			boolean adminResp = false;

			// A missing userid makes toString throw; the catch below turns that into an error
			// message while keeping what was already built.
			String userId = getSession().getValue("userid").toString();

			// ADMIN_RESP was removed first, so it is present afterwards only when the user holds
			// the MANAGE_DOCUMENTS responsibility.
			if (ResponsibilitiesHelper.hasResp(conn, userId,
					ResponsibilitiesHelper.MANAGE_DOCUMENTS, this)) {
				adminResp = true;

			}

			if (adminResp)
				sessionData.put(ADMIN_RESP, new HashMap());

		} catch (Exception e) {
			// Any failure after the connection was taken keeps the partial model and adds the
			// message; the finally block still returns the connection.
			Logger.error("Dctmsearch", "exception: " + e, e);
			applyError(sessionData, e.getMessage());
		} finally {
			if (conn != null)
				returnConnection(conn);

		}
		return sessionData;

	}


	/**
	 * Reads the six search properties from any servant passed in, each with an empty-string
	 * default, into a map keyed by the property names.
	 */
	public static HashMap getDocSearchProperties(BaseFormProcessor servant) {
		HashMap docSearchProperties = new HashMap();
		docSearchProperties.put(DCTM_DEFAULT_DOCBASE, servant.getProperty(
				DCTM_DEFAULT_DOCBASE, ""));
		docSearchProperties.put(DCTM_DEFAULT_USER, servant.getProperty(
				DCTM_DEFAULT_USER, ""));
		docSearchProperties.put(DCTM_DEFAULT_PASSWORD, servant.getProperty(
				DCTM_DEFAULT_PASSWORD, ""));
		docSearchProperties.put(DCTM_SEARCH_ENABLED, servant.getProperty(
				DCTM_SEARCH_ENABLED, ""));
		docSearchProperties.put(DCTM_DISPLAY_LOGIN_INFO, servant.getProperty(
				DCTM_DISPLAY_LOGIN_INFO, ""));
		docSearchProperties.put(DCTM_DISPLAY_DOCBASES, servant.getProperty(
				DCTM_DISPLAY_DOCBASES, ""));
		return docSearchProperties;
	}


	/**
	 * Handles a submit: returns the input model with errmsg on the first failure, or the included
	 * results model after a successful login.
	 */
	HashMap validateFormData() {
		this.inclFlag = false;
		String errmsg = "";
		HashMap sessionData = getSessionData();
		String strDctmUser = getStringParameterValue("dctmuser", "", 0);
		String strPassword = getStringParameterValue("password", "", 0);
		String strDocBase = getStringParameterValue("docbase", "", 0);
		HashMap docSearchProperties = getDocSearchProperties(this);
		String strDefaultUser = (String) docSearchProperties
				.get(DCTM_DEFAULT_USER);
		String strDefaultPwd = (String) docSearchProperties
				.get(DCTM_DEFAULT_PASSWORD);
		String strDisplayLogin = (String) docSearchProperties
				.get(DCTM_DISPLAY_LOGIN_INFO);
		String strDisplayDocbases = (String) docSearchProperties
				.get(DCTM_DISPLAY_DOCBASES);
		String strDefaultDocbase = (String) docSearchProperties
				.get(DCTM_DEFAULT_DOCBASE);
		Logger.debug(CLASS_ID,
				"def user: " + strDefaultUser + ", disp login:"
						+ strDisplayLogin + ", disp docbases:"
						+ strDisplayDocbases + ", def docbase:"
						+ strDefaultDocbase, null);
		// With the login block hidden the configured default credentials replace whatever was
		// submitted; otherwise the submitted user and password are echoed back into showlogininfo.
		if (strDisplayLogin.equalsIgnoreCase("NO")) {
			strDctmUser = strDefaultUser;
			strPassword = strDefaultPwd;
		} else {
			Map m1 = new HashMap();
			m1.put("def_user", strDctmUser);
			m1.put("def_pwd", strPassword);
			sessionData.put("showlogininfo", m1);
		}
		// Same rule for the docbase: a hidden list forces the configured default docbase.
		if (strDisplayDocbases.trim().equalsIgnoreCase("NO"))
			strDocBase = strDefaultDocbase;
		String strDomain = getStringParameterValue("domain", "", 0);
		// Final copy so the anonymous handler can read it; it is also the docbase used for
		// authentication below.
		final String docBaseSesson = strDocBase;
		boolean adminResp = false;

		Connection conn = null;
		try {
			conn = getDefaultConnection("Dctmsearch", false);
			String strSqlBases = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_Docbase') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get docbases from lov:" + strSqlBases, null);
			final ArrayList dbaseList = new ArrayList();
			SQLHelper.executeQuery(conn, strSqlBases, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("dbase", rs.getString(1));
						// Marks the docbase in effect as checked, so the redisplayed form keeps
						// the choice.
						if (rs.getString(1).equalsIgnoreCase(docBaseSesson))
							m.put("checked", m);
						dbaseList.add(m);
					}
				}
			});
			HashMap m2 = new HashMap();
			m2.put("dbase_list", dbaseList);

			if (!strDisplayDocbases.trim().equalsIgnoreCase("NO"))
				sessionData.put("showdocbases", m2);

			// Site
			String strSqlSites = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_site') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get site from lov:" + strSqlSites, null);
			final List sitesList = new ArrayList();
			SQLHelper.executeQuery(conn, strSqlSites, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("site", rs.getString(1));
						// Compared row by row with the current site parameter; the two category
						// lists below do the same with their own parameters.
						if (rs.getString(1).equalsIgnoreCase(
								getStringParameterValue("site"))) {
							m.put("checked", m);
						}
						sitesList.add(m);
					}
				}
			});
			if (sitesList.size() > 0)
				sessionData.put("site_list", sitesList);

			// Corp Category
			String strSqlCategory = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_corp_category_type') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get category from lov:" + strSqlCategory,
					null);
			final List corpCategoryList = new ArrayList();
			SQLHelper.executeQuery(conn, strSqlCategory, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("category", rs.getString(1));
						if (rs.getString(1).equalsIgnoreCase(
								getStringParameterValue("category"))) {
							m.put("checked", m);
						}
						corpCategoryList.add(m);
					}
				}
			});
			if (corpCategoryList.size() > 0)
				sessionData.put("category_list", corpCategoryList);

			// Site Category
			final String strSqlSubCategory = "SELECT displayed_value FROM MS_QS_LOV_DISPLAY_VALUES_V WHERE UPPER(lov_name) LIKE UPPER('DMS_DCTM_site_category') ORDER BY stored_value";
			Logger.debug(CLASS_ID, "get sub category from lov:"
					+ strSqlSubCategory, null);
			final List subCategoryList = new ArrayList();
			SQLHelper.executeQuery(conn, strSqlSubCategory, new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						HashMap m = new HashMap();
						m.put("sub_category", rs.getString(1));
						if (rs.getString(1).equalsIgnoreCase(
								getStringParameterValue("sub_category"))) {
							m.put("checked", m);
						}
						subCategoryList.add(m);
					}
				}
			});
			if (subCategoryList.size() > 0)
				sessionData.put("sub_category_list", subCategoryList);

			// The responsibility check shares this try, so a failure here also returns before any
			// form values are echoed or dates parsed.
			adminResp = ResponsibilitiesHelper.hasResp(conn,
					getSession().getValue("userid").toString(),
					ResponsibilitiesHelper.MANAGE_DOCUMENTS, this);

		} catch (Exception e) {
			Logger.error("Dctmsearch", "exception: " + e, e);
			applyError(sessionData, e.getMessage());
			return sessionData;
		} finally {
			if (conn != null)
				returnConnection(conn);
		}

		// Echoing the submitted values lets the input page redisplay them when a later check
		// fails.
		sessionData.put("def_user", strDctmUser);
		sessionData.put("def_pwd", strPassword);
		sessionData.put("docbase", strDocBase);
		sessionData.put("domain", strDomain);
		sessionData.put("page", getStringParameterValue("page"));
		sessionData.put("textcontains", getStringParameterValue("textcontains"));
		sessionData.put("doc_name", getStringParameterValue("doc_name"));
		sessionData.put("doc_title", getStringParameterValue("doc_title"));
		sessionData.put("subject", getStringParameterValue("subject"));
		sessionData.put("owner_name", getStringParameterValue("owner_name"));
		sessionData.put("keywords", getStringParameterValue("keywords"));
		sessionData.put("authors", getStringParameterValue("authors"));
		sessionData.put("r_object_id", getStringParameterValue("r_object_id"));
		sessionData.put("site", getStringParameterValue("site"));
		String strSelectedDocBase = strDocBase;
		// check if any date fields are specified
		DateConverter dateConv = DateConvFactory
				.getInstance(PUSH_FORM_HYPHEN);


		// Builds a date from the seven CRA request fields; reqToFields then copies the raw fields
		// into sessionData so the form shows what was typed.
		Date date_CRA_DATE = dateConv.fieldsToTimestamp("CRA_DAY",
				"CRA_MONTH", "CRA_YEAR", "CRA_HOUR", "CRA_MINUTE",
				"CRA_SECOND", "CRA_AMPM", req, sessionData);
		DateUtils.reqToFields(req, "CRA", sessionData);
		dateConv.dateToHtml(CREATED_AFTER_DATE, "CRA", sessionData);

		Date date_CRB_DATE = DateConvFactory.getInstance(PUSH_FORM_HYPHEN)
				.fieldsToTimestamp("CRB_DAY",
				"CRB_MONTH", "CRB_YEAR", "CRB_HOUR", "CRB_MINUTE",
				"CRB_SECOND", "CRB_AMPM", req, sessionData);
		DateUtils.reqToFields(req, "CRB", sessionData);
		dateConv.dateToHtml(CREATED_BEFORE_DATE, "CRB", sessionData);

		DateConvFactory.getInstance(PUSH_FORM_HYPHEN);
		Date date_LUA_DATE = dateConv.fieldsToTimestamp("LUA_DAY",
				"LUA_MONTH", "LUA_YEAR", "LUA_HOUR", "LUA_MINUTE",
				"LUA_SECOND", "LUA_AMPM", req, sessionData);
		DateUtils.reqToFields(req, "LUA", sessionData);
		dateConv.dateToHtml(MODIFIED_AFTER_DATE, "LUA", sessionData);

		DateConvFactory.getInstance(PUSH_FORM_HYPHEN);
		Date date_LUB_DATE = dateConv.fieldsToTimestamp("LUB_DAY",
				"LUB_MONTH", "LUB_YEAR", "LUB_HOUR", "LUB_MINUTE",
				"LUB_SECOND", "LUB_AMPM", req, sessionData);
		DateUtils.reqToFields(req, "LUB", sessionData);
		dateConv.dateToHtml(MODIFIED_BEFORE_DATE, "LUB", sessionData);

		if (adminResp)
			sessionData.put(ADMIN_RESP, new HashMap());

		// Checks run in order user, password, created range, modified range; the first failure
		// sets errmsg and returns.
		if (strDctmUser == null) {
			strDctmUser = "";
		}
		if (strDctmUser.length() == 0) {
			String userblankMsg = getResource().getString("userblank");
			Map m4 = new HashMap();
			m4.put("erroralert", userblankMsg);
			sessionData.put("errmsg", m4);
			return sessionData;
		}

		if (strPassword == null) {
			strPassword = "";
		}

		if (strPassword.length() == 0) {
			String passwordblankMsg = getResource().getString("passwordblank");
			Map m5 = new HashMap();
			m5.put("erroralert", passwordblankMsg);
			sessionData.put("errmsg", m5);
			return sessionData;
		}


		// Only when both ends are given: created-after on day 10 and created-before on day 5 gives
		// after() true and datecreateerr; equal dates pass because after is strict.
		if (date_CRB_DATE != null && date_CRA_DATE != null) {
			if (date_CRA_DATE.after(date_CRB_DATE)) {
				errmsg = getResource().getString("datecreateerr");
				Logger.debug(CLASS_ID, "errorMsg ::" + errmsg, null);
			}
		}
		// errmsg starts empty, so this fires only when the created range check set a message.
		if (errmsg != null && errmsg.length() > 0) {
			Map m6 = new HashMap();
			m6.put("erroralert", errmsg);
			sessionData.put("errmsg", m6);
			return sessionData;
		}
		if (date_LUB_DATE != null && date_LUA_DATE != null) {
			if (date_LUA_DATE.after(date_LUB_DATE)) {
				errmsg = getResource().getString("datemodifyerr");
				Logger.debug(CLASS_ID, "errorMsg from modification ::" + errmsg,
						null);
			}
		}
		if (errmsg != null && errmsg.length() > 0) {
			Map m6 = new HashMap();
			m6.put("erroralert", errmsg);
			sessionData.put("errmsg", m6);
			return sessionData;
		}
		// Error checking ends here for Input page.

		// check if userlogin & password are correct
		DCTMSessionManager dctmSessMgr = null;
		IDfSession userSession = null;
		try {
			// The domain is passed only when it is non-blank after trimming, otherwise null.
			if (strDomain.trim().length() > 0)
				dctmSessMgr = new DCTMSessionManager(strDctmUser, strPassword,
						docBaseSesson, strDomain);
			else
				dctmSessMgr = new DCTMSessionManager(strDctmUser, strPassword,
						docBaseSesson, null);
			if (dctmSessMgr != null) {

				// Authentication comes first; inclFlag becomes true only if a session is then
				// returned for the same docbase.
				dctmSessMgr.authenticate(docBaseSesson);
				userSession = dctmSessMgr.getSession(docBaseSesson);
				if (userSession != null) {
					// Call Dctmsearchresults
					this.inclFlag = true;
				}
			} else
				throw new DCTMException(
						"Could not find documentum session manager");
		}

		catch (DCTMException de) {
			// Repository errors and any other failure both report their message and return the
			// input model with inclFlag still false.
			Logger.error(CLASS_ID, "DCTM Error:" + de.getMessage(), de);
			applyError(sessionData, de.getMessage());
			return sessionData;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exc:", e);
			applyError(sessionData, e.getMessage());
			return sessionData;
		} finally {
			// The session only proves the credentials work, so it is released in every path where
			// one was obtained.
			if (userSession != null)
				dctmSessMgr.releaseSession(userSession);
		}

		HashMap m7 = new HashMap();

		// On success the returned data comes from including /Docsearchresults with an empty map,
		// and the echoed sessionData is not returned.
		if (this.inclFlag) {
			return (HashMap) include("/Docsearchresults", new HashMap());
		} else {
			return sessionData;
		}

	}


	/**
	 * Replaces any earlier errmsg entry; a null message is stored as is under erroralert.
	 */
	private void applyError(HashMap sessionData, String errmsg) {
		Map m = new HashMap();
		m.put("erroralert", errmsg);
		sessionData.put("errmsg", m);
	}


	/**
	 * Reads inclFlag as left by the last producePageData or validateFormData call, so it must be
	 * called after them.
	 */
	String getTemplateName() {
		if (this.inclFlag)
			return "doc_search_results.htmp";
		else
			return "doc_search_input.htmp";
	}


	/**
	 * Stores the submitted login in the HTTP session and returns a relative URI carrying only
	 * domain and docbase; for example domain corp and docbase main give
	 * Docsearchresults?domain=corp&docbase=main.
	 */
	String getSubmitPage() {
		String strDctmUser = "";
		String strPassword = "";
		String strDomain = "";
		String strDocBase = "";
		// Each parameter is null-checked first, so a missing one becomes an empty string in the
		// session and the URI.
		if (getStringParameterValue("dctmuser") != null)
			strDctmUser = getStringParameterValue("dctmuser");
		if (getStringParameterValue("password") != null)
			strPassword = getStringParameterValue("password");
		if (getStringParameterValue("domain") != null)
			strDomain = getStringParameterValue("domain");
		if (getStringParameterValue("docbase") != null)
			strDocBase = getStringParameterValue("docbase");
		// the login goes in the session, where Docsearchresults looks for it
		getSession().putValue("doc_user_name", strDctmUser);
		getSession().putValue("doc_user_password", strPassword);
		String requri = "Docsearchresults?domain=" + HttpUtils.urlEncode(strDomain)
				+ "&docbase=" + HttpUtils.urlEncode(strDocBase);

		return requri;
	}


	String getCancelPage() {
		return null;
	}


	/**
	 * Copies every request parameter into a query string, one name=value pair per value with
	 * values URL-encoded and names appended as is; a=1 and b with values x and y give
	 * ?a=1&b=x&b=y& with the trailing ampersand kept.
	 */
	String getUriParams(HttpServletRequest req) {
		StringBuffer params = new StringBuffer();

		Enumeration enumeration = req.getParameterNames();
		if (enumeration != null && enumeration.hasMoreElements()) {
			params.append("?");

			// Copy all the parameters to the url
			while (enumeration.hasMoreElements()) {
				String param = (String) enumeration.nextElement();
				String[] values = req.getParameterValues(param);
				// Names with no values are skipped.
				if (values == null)
					continue;
				for (int i = 0; i < values.length; i++) {
					params.append(param);
					params.append("=");
					params.append(HttpUtils.urlEncode(values[i]));
					params.append("&");
				}
			}
			return new String(params);
		}
		// Reached with no parameters, giving an empty string rather than a lone question mark.
		return new String(params);
	}


	/**
	 * A null or empty base gives an empty string; otherwise the base followed by getUriParams, for
	 * example page plus ?a=1& gives page?a=1&.
	 */
	String constructUrl(String strbase, HttpServletRequest req) {
		StringBuffer requri = new StringBuffer();
		if (strbase == null || 0 == strbase.length())
			return new String(requri);
		requri.append(strbase);
		requri.append(getUriParams(req));
		return new String(requri);

	}

}
