/*
 * Lists the dependent objects of one IUP import transaction as a paged, filterable table of rows
 * that can be checked. producePageData resolves the XML definition file, either from the request
 * or from the transaction history table. It then asks IupListobjects for the dependency list and
 * builds three things from it: a combo list of the distinct dependent types, one row map per
 * matching row on the current page, and the paging counters. validateFormData runs first on a
 * post. It copies checkbox states into the session map as "ref<n>" keys and then rebuilds the page
 * with refreshpage set to false, so those keys survive and getflag can mark the rows again. The
 * session data map, the scroller and refreshpage are shared between these calls.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.IupListobjects;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.ui.SQLMisc;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Class Handles the process request for the Iup import browse objects functionalities that
 * lists all the objects in the folder and provide operations user can perform<br>
 */
public final class Iupimportobject extends BaseFormProcessor {
	final static String HV_ERROR = "error";
	final static Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };
	final static String ERR_MSG_NOTCONNECTED = "not_connected";
	final static String HV_SEARCH_NAME = "SEARCH_NAME";
	private static final String CLASS_ID = "Iupimportobject";
	final static String DEPENDENCY_STR = "dependency_str";
	final static String DEPENDENCIES = "dependencies";
	/**
	 * Decides which matching rows fall on the current page: setPage picks the page, next() is
	 * asked once for each matching row, and apply writes the paging values into the map.
	 */
	private ScrollHelper scroller;
	/**
	 * When true, producePageData empties the session map first; validateFormData sets it to false,
	 * and no shown code sets it back.
	 */
	boolean refreshpage = true;
	static String currentmodulename = "";
	/**
	 * Holds the same array object as Iupimport.platform_objects, not a copy.
	 */
	static String platform_objects[][] = Iupimport.platform_objects;
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

	/**
	 * <p>
	 * Constructor for Iupimportobject; initiate scoller object.
	 */
	public Iupimportobject() {

		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	/**
	 * Used to return number of pages
	 * 
	 * @param total
	 *            number of Records
	 * @return pagecount number of Pages
	 */
	public int getPageNo(int total, int displayrecords) {
		// Ceiling division by 10: a total of 23 gives 2 with remainder 3, so 3 pages; a total of
		// 20 gives exactly 2 pages.
		int pagecount;
		if (total % 10 == 0) {
			pagecount = total / 10;
		} else {
			pagecount = (total / 10) + 1;
		}
		return pagecount;
	}
	
	/**
	 * This method gets the xmlfilename from import transaction history table using transaction Id</br>
	 * 
	 * @param conn
	 *            Connection object to the database
	 * @param iTransactionId
	 *            Integer value of transaction Id
	 *            
	 * @return String value of XML File Name from Table
	 */
	public String getXMLDefinitionFileName(Connection conn, int iTransactionId) {
		String query = "";
		String xmlfilename = "";
		// Only the first row returned is read; if no row matches, the method returns the empty
		// default.
		query = "select XML_FILE_NAME from si_import_transaction_history where transaction_id=" + iTransactionId
				+ "  and object_type='IUP'";
		Logger.debug(CLASS_ID, "Import object query:" + query, null);
		PreparedStatement objectstat = null;
		ResultSet objectset = null;

		try {

			objectstat = SQLHelper.prepareStatement(conn, query);

			// If no statement is obtained, the query is skipped and the empty name is returned.
			if (objectstat != null) {
				Logger.debug(CLASS_ID, "statement for object type obtained...", null);
				objectset = SQLHelper.executeQuery(conn, objectstat);
				IupListobjects iupLstObjs = new IupListobjects();
				if (objectset.next()) {
					xmlfilename = objectset.getString(1);
				}
				SQLHelper.closeResultSet(objectset);
				SQLHelper.closeStatement(objectstat);

				Logger.debug(CLASS_ID, "statement for Import  closed...", null);

			}

		}

		catch (SQLException sqex) {
			// Failures are logged and not rethrown, so the caller gets either the empty name or
			// whatever was read before the failure.
			Logger.error(CLASS_ID, "SQL Exception:" + sqex.getMessage(), null);
		}

		catch (Exception ex) {
			Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
		} finally {
			try {
				// Closes the result set and statement on the failure path as well.
				SQLHelper.closeResultSet(objectset);
				SQLHelper.closeStatement(objectstat);
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Exception: In Finally:" + e.getMessage(), null);
			}
		}

		return xmlfilename;
	}

	/**
	 * <p>
	 * Loads the form data and the dependency list of the import transaction into the session map.
	 * 
	 * @return data map containing all values loaded.
	 */
	@SuppressWarnings("static-access")
	HashMap producePageData() {
		HashMap data = null;
		Connection conn = null;
		try {

			data = getSessionData();
			if (refreshpage) {
				data.clear();
			}

			// Concatenating with "" turns a missing session value into "null"; parseInt then
			// throws, and the outer catch returns the map as it stands.
			String enterpriseid = getSession().getValue("enterpriseid") + "";
			int intEnterpriseId = Integer.parseInt(enterpriseid);

			String helppage = "Intro_Dashboards.htm";

			data.put("helppage", helppage);
			data.put("SYS_MNG", "_on");
			data.put("error_alert", "");

			String modulename = getStringParameterValue("modulename", "DefaultAllModules", 0);
			Logger.debug(CLASS_ID, "Get the Module name..." + modulename, null);
			String moduleid = getStringParameterValue("moduleid", "DefaultAllModules", 0);
			Logger.debug(CLASS_ID, "Get the Module Id..." + moduleid, null);
			String importdir = getStringParameterValue("importdir", "", 0);
			Logger.debug(CLASS_ID, "Get the importDirPath ..." + importdir, null);
			String object_type = getStringParameterValue("object_type", "", 0);
			Logger.debug(CLASS_ID, "Get the Object_Type ..." + object_type, null);
			String sessionid = getSession().getId();
			String object_name = getStringParameterValue("object_name", "", 0);
			String object_owner = getStringParameterValue("object_owner", "", 0);
			String lstObjectType = getStringParameterValue("lstObject_Type", "All", 0);
			Logger.debug(CLASS_ID, "Get the Selected Object_Type ..." + lstObjectType, null);
			String XMLDefFile = "";
			String transaction_id = getStringParameterValue("transaction_id", "0", 0);
			// A non-numeric transaction_id throws here and is handled by the outer catch; a
			// missing one falls back to transaction 0.
			int transactionId = Integer.parseInt(transaction_id);
			Logger.debug(CLASS_ID, "Get the transaction_id..." + transactionId, null);
			// This connection is returned in the finally block, whatever path the method takes.
			conn = getDefaultConnection(CLASS_ID, false);
			XMLDefFile = getStringParameterValue("xmldeffile", "", 0);
			// The xmldeffile request value takes precedence; the database is queried only when
			// that value is empty.
			if (XMLDefFile.equals("")) {
				XMLDefFile = getXMLDefinitionFileName(conn, transactionId);
			}
			data.put("xmldeffile", XMLDefFile);

			int srchvalue = 0;
			int value = 0;
			int numberrows = 0;
			if (getStringParameterValue("search1") != null) {
				data.put(":x_search", getStringParameterValue("search1"));
			}
			String search = getStringParameterValue("search1");
			if (search == null) {
				search = "";
			}
			String srch = search;
			if (srch.indexOf('\'') != -1) {
				srch = EscapeHelper.addChar(search, '\'', '\'');
			}
			data.put("Search", search);

			String page = "";
			// A non-empty page parameter lets the scroller read the page from the request;
			// otherwise the listing restarts at page 1.
			if (getStringParameterValue("page") != null && !getStringParameterValue("page").equals("")) {
				scroller.setPage(req);
				page = getStringParameterValue("page");
			} else {
				scroller.setPage(1);
				page = "1";
			}
			data.put("page", page);

			String hasAdminLinks = "";
			String hasLinks = "";
			String adminLinks = "";

			String together = adminLinks + hasLinks;
			String customizer = hasAdminLinks + together;

			data.put(".customizer", customizer);

			// row is the 1-based position in retlist; row2 counts the rows shown; numberrows is
			// the 0-based index, raised at the end of each pass. srchvalue and lastrow record the
			// positions of the first and last rows shown.
			boolean first = true;
			int lastrow = 0;
			int row = 0;
			int row2 = 0;
			int i = 0;

			IupListobjects iupListObj = new IupListobjects();
			HashMap objectInfo = null;
			ArrayList listobjects = new ArrayList();
			ArrayList retlist = iupListObj.getdependencyList(conn, transactionId, object_name, object_type, object_owner,
					XMLDefFile);

			// to get the object type list
			ArrayList objectlist = new ArrayList();
			// The "All" entry always comes first in the type combo, and it is preselected when no
			// particular type is chosen.
			HashMap objectlistinfo = new HashMap();
			objectlistinfo.put("object_type", "All");
			if ("All".equals(lstObjectType)) {
				objectlistinfo.put("comboselected", "selected");
			}
			objectlist.add(objectlistinfo);
			ArrayList deplist = new ArrayList();

			try {

				HashMap dependencylist = null;

				for (i = 0; i <= retlist.size() - 1; i++) {
					row++;
					// A null element leaves dependencylist null, so the next line throws; the
					// inner catch then sets error_alert and keeps the rows built so far.
					dependencylist = retlist.get(i) != null ? (HashMap) retlist.get(i) : null;
					// deplist removes duplicate types, so each dependent type appears once in the
					// combo, in the order it was first seen.
					if (!deplist.contains((String) dependencylist.get("dependent_type"))) {
						objectlistinfo = new HashMap();
						objectlistinfo.put("object_type", (String) dependencylist.get("dependent_type"));
						if (lstObjectType.equals((String) dependencylist.get("dependent_type")))
							objectlistinfo.put("comboselected", "selected");
						objectlist.add(objectlistinfo);
						deplist.add((String) dependencylist.get("dependent_type"));
					}
					// only rows matching the search and the selected type that fall on the current page
					if (doesSearchMatch(search, (String) dependencylist.get("dependent_name"))
							&& ("All".equals(lstObjectType) || lstObjectType.equals((String) dependencylist.get("dependent_type")))
							&& scroller.next()) {
						// Because && short-circuits, scroller.next() is asked only about rows that
						// pass both filters, so paging counts matching rows only. For example, if
						// rows 11 to 20 of 25 are shown, initnum is 11, finalnum is 20 and refmax
						// is 25.
						if (first) {
							srchvalue = row;
							first = false;
						}
						objectInfo = new HashMap();

						value++;
						objectInfo.put("num", value + "");
						objectInfo.put("module_id", moduleid);
						objectInfo.put("module_name", modulename);
						objectInfo.put("prv_object_name", object_name);
						objectInfo.put("prv_object_type", object_type);
						objectInfo.put("prv_object_owner", object_owner);
						objectInfo.put("transaction_id", transactionId + "");

						// Each shown row gets its own lookup of the object's XML file, keyed by
						// transaction, name, type and owner.
						objectInfo.put("iupobjectpath", iupListObj.getXMLObjectFileName(conn, transactionId,
								(String) dependencylist.get("dependent_name"),
								(String) dependencylist.get("dependent_type"),
								(String) dependencylist.get("dependent_user")));
						objectInfo.put("object_type", (String) dependencylist.get("dependent_type"));
						objectInfo.put("iupobjecttype", (String) dependencylist.get("dependent_type"));
						objectInfo.put("object_owner", (String) dependencylist.get("dependent_user"));
						objectInfo.put("iupobjectname", (String) dependencylist.get("dependent_name"));

						row2++;
						// This replaces the earlier num; row2 rises in step with value, so both
						// hold the 1-based position in the listing.
						objectInfo.put("num", row2 + "");
						getPageNo(row2, 1);
						// numberrows and row - 1 are the same 0-based index at this point, so
						// checkbox checkname<k> and session key ref<k> refer to the same
						// dependency. Row 11, for example, gives checkname10 and ref10.
						objectInfo.put("checkname", "checkname" + numberrows);
						objectInfo.put("checkflag", getflag(data, row - 1));
						objectInfo.put("lstObject_Type", lstObjectType);
						objectInfo.put("page", page + "");

						// Each shown row also gets its own action-plan lookup, scoped to the
						// enterprise and the transaction.
						objectInfo.put("process_required", iupListObj.getObjectActionPlan(conn,
								(String) dependencylist.get("dependent_type"), intEnterpriseId,
								(String) dependencylist.get("dependent_name"),
								(String) dependencylist.get("dependent_user"), transactionId));

						triggerRowColor(objectInfo);

						listobjects.add(objectInfo);
						lastrow = row;
					}

					// Every row is counted here, including rows that are filtered out or fall on
					// another page.
					numberrows++;

				}

			} catch (Exception ex) {
				Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
				data.put("error_alert", "Unable to list all dependent objects.");
			}

			data.put("listobjects", listobjects);
			data.put("objecttypelist", objectlist);
			data.put("modulename", modulename);
			data.put("moduleid", moduleid);
			data.put("importdir", importdir);
			data.put("object_type", object_type);
			data.put("object_name", object_name);
			data.put("object_owner", object_owner);
			data.put("transaction_id", String.valueOf(transactionId));
			// initnum and finalnum go back on the next post, where put_in_hash uses them; if no
			// row is shown, both stay 0.
			data.put("initnum", String.valueOf(srchvalue));
			data.put("finalnum", String.valueOf(lastrow));
			data.put("refmax", String.valueOf(row));
			data.put("numberrows", String.valueOf(numberrows));
			scroller.apply(data, customizer);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), null);
		} finally {

			// closing database connection
			returnConnection(conn);

		}

		return data;

	}

	/**
	 * Return whether the search is matches the dependent_name
	 * 
	 * @param search
	 *            search string
	 * @param dependent_name
	 *            dependent_name string
	 * @return true/false depending on the search is match to the dependent_name
	 */
	boolean doesSearchMatch(String search, String dependent_name) {
		// A null search never matches and an empty search matches every name. Without % the test
		// is a case-insensitive equality, so "EMP" matches "emp"; with % the test is handed to
		// SQLMisc.patternMatch.
		boolean matchfound = false;

		if (search != null) {
			if (search.length() == 0) {
				matchfound = true;
			} else {

				// exact match unless the search holds a % wildcard
				if (search.indexOf('%') == -1) {
					if (search.equalsIgnoreCase(dependent_name)) {
						matchfound = true;
					}
				}

				else if (SQLMisc.patternMatch(dependent_name, search, true)) {
					matchfound = true;
				}

			}
		}
		return matchfound;
	}

	/**
	 * If the post has no initnum, the map is returned unchanged. Otherwise, for i from initnum to
	 * finalnum, it stores checkname(i-1) under ref(i-1), so 11 to 20 fills ref10 to ref19. A null
	 * is stored for an unchecked box, which clears any earlier check.
	 */
	HashMap put_in_hash(HashMap data) {
		String[] x_initnum = getStringParameterValues("initnum");
		if (x_initnum == null) {
			return data;
		}
		int initnum = (Integer.parseInt(x_initnum[0]));
		String[] x_finalnum = getStringParameterValues("finalnum");
		int finalnum = (Integer.parseInt(x_finalnum[0]));
		for (int i = initnum; i <= finalnum; i++) {
			String checkflag[] = getStringParameterValues("checkname" + (i - 1));
			if (checkflag != null) {
				data.put("ref" + (i - 1), checkflag[0]);
			} else {
				data.put("ref" + (i - 1), null);
			}
		}
		return data;
	}

	/**
	 * Returns "checked" when any non-null value is stored under ref<num>, and "" otherwise.
	 */
	String getflag(HashMap data, int num) {
		String checkflag = "";
		if (data.get("ref" + num) != null) {
			checkflag = "checked";
		} else {
			checkflag = "";
		}
		return checkflag;
	}

	/**
	 * Works depth-first: each subdirectory is emptied before it is deleted. The dirpath directory
	 * itself is not deleted.
	 */
	void recursiveDelete(File dirpath) {
		String subelement[] = dirpath.list();
		for (int de = 0; de < subelement.length; de++) {
			File innerelement = new File(dirpath, subelement[de]);
			if (innerelement.isDirectory()) {
				recursiveDelete(innerelement);
			}
			innerelement.delete();
		}

	}

	/**
	 * <p>
	 * Stores the checkbox states in the session data and reloads the page data when requested
	 */
	HashMap validateFormData() {
		HashMap data = getSessionData();
		try {
			data = put_in_hash(data);
			// Checkbox states are saved before the page is rebuilt; refreshpage is set to false
			// first so that producePageData does not clear them.
			if (getStringParameterValue("process", "", 0).equals("GETPAGE") || getStringParameterValue("submit_flag", "", 0).equals("produce")) {
				refreshpage = false;
				producePageData();

			}

		} catch (Exception ex) {
			Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
		}
		return data;
	}

	/**
	 * Gets the template name iup_import_list_objects.htmp
	 * 
	 */
	String getTemplateName() {
		return "iup_import_list_objects.htmp";
	}

	/**
	 * <p>
	 * Gets the submission page name
	 */
	String getSubmitPage() {
		return ("Iupimportobject");

	}

	/**
	 * <p>
	 * Gets the cancel page name
	 */
	String getCancelPage() {

		return "";

	}

	/**
	 * <P>
	 * Get allowences
	 * 
	 */
	protected Object[] getAllowences() {
		return Iup.ALLOWED_RESPS;
	}
}
