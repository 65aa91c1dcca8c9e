/*
 * Drives a two-list form that adds objects to an object group and removes them from it.
 * producePageData reads the objects already in the group and the enterprise's objects not yet in
 * it, each filtered, paged by its own ScrollHelper, and marked with the selections held in the
 * session data. validateFormData merges the posted checkboxes into those selection lists, which
 * are kept between paging requests. On a final submit it removes the ticked assigned objects, then
 * adds the ticked available ones, stopping at the first duplicate. Removals are therefore
 * committed before any add is tried.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public final class Addusrobjectstoobjgroup extends BaseFormProcessor {
	/**
	 * Used as the tag on every log call and as the owner id passed to getDefaultConnection.
	 */
	String CLASS_ID = "Addusrobjectstoobjgroup";

	static final String SEARCH = "search";
	static final String PAGE = "page";
	static final String SEARCH_TYPE = "searchtype";
	static final String SEARCH_USER = "searchuser";
	static final String SEARCH_NAME = "searchname";
	static final String REMOVE = "remove";
	static final String ADD = "add";
	static final String ASSIGNED_LIST = "assigned_list";
	static final String AVAIL_LIST = "avail_list";
	static final String OBJ_NAME = "objname";
	static final String OBJ_TYPE = "objtype";
	static final String USR_NAME = "username";
	static final String OBJ_ID = "objid";
	static final String OBJ_ID_ADD = "objid_add";
	static final String OBJ_ID_REMOVE = "objid_remove";
	static final String OBJ_TYPE_ADD = "objtype_add";
	static final String OBJ_TYPE_REMOVE = "objtype_remove";
	static final String ENT_ID = "entid";
	static final String DUPLICATE_REP = "duplicate_report";
	static final String DUPLICATE_DASH = "duplicate_dashboard";
	static final String DUPLICATE_INFOCEN = "duplicate_infocenter";
	static final String DUPLICATE_DATATABLE = "duplicate_table";
	static final String OBJ_GROUP_ID = "groupid";
	static final String OBJ_GROUP_NAME = "groupname";
	/**
	 * The index into this array is the "unitname" request value: 0 means no type filter, and 1 to
	 * 4 select a type name used in the SQL filter.
	 */
	static final String[] OBJECT_TYPES = { "All", "Dashboard", "Report",
			"Infocenter", "DataTable" };
	static final String LU_CODE = "lucode";
	static final String UNIT_NAME = "unitname";
	static final String LU_MEANING = "lumeaning";
	static final String SELECTED = "selected";
	static final String PAGE_U = "pageu";
	static final String PAGE_L = "pagel";
	static final String SCROLL = "scroll";
	static final String ACT_FLG = "act";
	static final String ID_LIST_L = "idlist_l";
	static final String ID_LIST_U = "idlist_u";
	static final String CHECKED = "checked";
	static final String PRODUCE = "produce";
	static final String NUM = "num";
	static final String OBJ_ID_L = "objidl";
	static final String OBJ_ID_U = "objidu";
	static final String SEARCH_M = "searchm";
	static final String PAGE_M = "pagem";
	static final String ALERT_MSG = "alertmsg";
	static final String ERR_ALERT_ESC = "erroralert_esc";
	/**
	 * Both pagers are kept in instance fields and reset from the request by setPage on each
	 * producePageData call; "u" pages the assigned list and "l" the available list.
	 */
	ScrollHelper scrolleru;
	ScrollHelper scrollerl;
	static boolean DEBUG = true;

	/**
	 * getAllowences returns this array, so only the MANAGE_USERS responsibility is listed.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_USERS };

	public Addusrobjectstoobjgroup() {
		super();
		this.setUseWrapper(true);
		scrolleru = new ScrollHelper(4, 5, "u");
		scrollerl = new ScrollHelper(4, 5, "l");
	}

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	/**
	 * Fills the session data with the group name, the type lookup, both object lists and the
	 * paging links, and returns that same map.
	 */
	HashMap producePageData() {
		HashMap sessionData = this.getSessionData();
		// Any request other than a scroll starts from an empty map, so a new search or first visit
		// drops earlier ticks; a scroll keeps the selection lists validateFormData just stored.
		if (!getStringParameterValue(ACT_FLG, "", 0).equals("scroll"))
			sessionData.clear();

		// Either list may be null here, for example after the clear above; the row handlers test
		// for null before using them.
		ArrayList remove_id_list = (ArrayList) sessionData.get(ID_LIST_U);
		ArrayList add_id_list = (ArrayList) sessionData.get(ID_LIST_L);

		scrolleru.setPage(this.req);
		scrollerl.setPage(this.req);

		sessionData.put(SEARCH_M, this.getStringParameterValue(SEARCH_M, "", 0));
		sessionData.put(PAGE_M, this.getStringParameterValue(PAGE_M, "", 0));

		// A failed connection is only logged; conn stays null, and the null is then passed to the
		// queries below.
		Connection conn = null;
		try {
			conn = this.getDefaultConnection(CLASS_ID, false);
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception obtaining connection.." + ex, null);
		}

		String object_group_id = this.getStringParameterValue(OBJ_GROUP_ID,
				"", 0);
		this.applyGroupName(sessionData, conn, object_group_id);

		String enterprise_id = String.valueOf(this.getSession().getValue("enterpriseid"));
		
        String user_id = String.valueOf(this.getSession().getValue("userid"));
		
		
		// Users type '*' as a wildcard; it becomes SQL LIKE's '%', so "sal*" is matched as "sal%".
		String search_user = this.getStringParameterValue(SEARCH_USER, "", 0)
				.replace('*', '%');
		String search_name = this.getStringParameterValue(SEARCH_NAME, "", 0)
				.replace('*', '%');

		sessionData.put(OBJ_GROUP_ID, object_group_id);
		sessionData.put(SEARCH_USER, search_user);
		sessionData.put(SEARCH_NAME, search_name);

		sessionData.put("USR_MNG", "_on");

		// Marks the matching lookup entry as selected and stores its index as the code, so the
		// drop-down shows the current filter.
		int look_up_code = this.getIntParameterValue(UNIT_NAME, 0, 0);

		List tmp = new ArrayList();
		for (int i = 0; i < OBJECT_TYPES.length; i++) {
			HashMap item = new HashMap();
			if (i == look_up_code)
				item.put(SELECTED, SELECTED);
			item.put(LU_CODE, i + "");
			item.put(LU_MEANING, this.getResource().getString(OBJECT_TYPES[i]));
			tmp.add(item);
		}
		sessionData.put("lookup", tmp);

		ArrayList assigned_list = new ArrayList();
		ArrayList avail_list = new ArrayList();

		try {
			// assigned list
			String query = "select object_type, object_id, object_name, user_name from SI_OBJECT_GROUP_DETAILS_V "
					+ "where object_group_id='" + SQLHelper.stringQuote(object_group_id) + "'";
			log("query:" + query);
			// The anonymous handlers can only read final locals, hence these final copies of the
			// lists.
			final ArrayList fremove_id_list = remove_id_list;
			final ArrayList fassigned_list = assigned_list;
			SQLHelper.executeQuery(conn, query, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					// Only rows for which the scroller's next() is true are kept; num numbers the
					// kept rows from 0.
					int num = 0;
					while (rs.next()) {
						if (scrolleru.next()) {
							HashMap item = new HashMap();
							item.put(OBJ_TYPE, rs.getString(1));
							item.put(OBJ_ID, rs.getInt(2) + "");
							if (fremove_id_list != null) {
								// Selection keys are "<id>_<type>", e.g. object 42 of type Report
								// is "42_Report", the same form validateFormData splits on "_".
								if (fremove_id_list.contains(rs.getInt(2) + "_"
										+ rs.getString(1)))
									item.put(CHECKED, CHECKED);
							}
							item.put(NUM, num + "");
							item.put(OBJ_NAME, rs.getString(3));
							item.put(USR_NAME, rs.getString(4));
							triggerRowColor(item);

							fassigned_list.add(item);
							num++;
						}
					}
				}
			});

			// avail list
			this.setDarkRowColor(false);

			// Lists enterprise objects that no row of this group matches on both type and id,
			// newest update first.
			query = "select v.object_type, v.object_id, v.object_name, v.user_name from SI_ENT_OBJECTS_AVAIL_V v"
					+ " where v.enterprise_id="
					+ enterprise_id
					+ " and not exists (select 1 from SI_OBJECT_GROUP_DETAILS_V o"
					+ " where o.object_type = v.object_type"
					+ " and o.object_id = v.object_id"
					+ " and o.object_group_id ='"
					+ SQLHelper.stringQuote(object_group_id)
					+ "')";
			// For code 2 this adds "upper(v.object_type) = 'REPORT'"; a code outside 0 to 4 throws
			// here and ends in the catch below.
			if (look_up_code != 0) {
				query += " and upper(v.object_type) = '"
						+ OBJECT_TYPES[look_up_code].toUpperCase() + "'";
			}
			if (!search_user.equals(""))
				query += " and upper(v.user_name) like '"
						+ SQLHelper.stringQuote(search_user.toUpperCase()) + "'";
			if (!search_name.equals(""))
				query += " and upper(v.object_name) like '"
						+ SQLHelper.stringQuote(search_name.toUpperCase()) + "'";
			query += " order by v.last_update_date desc";
			log("query:" + query);
			final ArrayList fadd_id_list = add_id_list;
			final ArrayList favil_list = avail_list;
			SQLHelper.executeQuery(conn, query, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					int num = 0;
					while (rs.next()) {
						if (scrollerl.next()) {
							HashMap item = new HashMap();
							item.put(OBJ_TYPE, rs.getString(1));
							item.put(OBJ_ID, rs.getInt(2) + "");
							if (fadd_id_list != null) {
								if (fadd_id_list.contains(rs.getInt(2) + "_"
										+ rs.getString(1)))
									item.put(CHECKED, CHECKED);
							}
							item.put(NUM, num + "");
							item.put(OBJ_NAME, rs.getString(3));
							item.put(USR_NAME, rs.getString(4));
							triggerRowColor(item);

							favil_list.add(item);
							num++;
						}
					}
				}
			});

		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception occured:" + ex, null);
			sessionData.put("erroralert", String.valueOf(ex));
			sessionData.put(ERR_ALERT_ESC, EscapeHelper.rolloverString(String.valueOf(ex)));
		} finally {
			if (conn != null)
				this.returnConnection(conn);
		}

		sessionData.put(ASSIGNED_LIST, assigned_list);
		sessionData.put(AVAIL_LIST, avail_list);

		// Each scroller's apply is passed the other scroller; the one-element array is reused, so
		// its slot is swapped between the two calls.
		ScrollHelper[] helpers = new ScrollHelper[1];
		helpers[0] = scrollerl;
		scrolleru.apply(sessionData, "&" + OBJ_GROUP_ID + "="
				+ getStringParameterValue(OBJ_GROUP_ID, "", 0) + "&"
				+ UNIT_NAME + "=" + getIntParameterValue(UNIT_NAME, 0, 0) + "&"
				+ SEARCH_USER + "="
				+ getStringParameterValue(SEARCH_USER, "", 0).replace('%', '*')
				+ "&" + SEARCH_NAME + "="
				+ getStringParameterValue(SEARCH_NAME, "", 0).replace('%', '*'), helpers);

		helpers[0] = scrolleru;
		scrollerl.apply(sessionData, "&" + OBJ_GROUP_ID + "="
				+ getStringParameterValue(OBJ_GROUP_ID, "", 0) + "&"
				+ UNIT_NAME + "=" + getIntParameterValue(UNIT_NAME, 0, 0) + "&"
				+ SEARCH_USER + "="
				+ getStringParameterValue(SEARCH_USER, "", 0).replace('%', '*')
				+ "&" + SEARCH_NAME + "="
				+ getStringParameterValue(SEARCH_NAME, "", 0).replace('%', '*'), helpers);

		return sessionData;
	}

	/**
	 * Returns the session data to redisplay the form, or null only when all removals and adds have
	 * run without error, duplicate or access problem.
	 */
	HashMap validateFormData() {
		HashMap sessionData = this.getSessionData();
		// Search and produce only rebuild the page; nothing is read from the checkboxes or written
		// to the database.
		if (getStringParameterValue(ACT_FLG, "", 0).equals("search")
				|| getStringParameterValue(ACT_FLG, "", 0).equals("produce")) {
			this.producePageData();
			return sessionData;
		}

		String error_message = "";

		ArrayList remove_id_list = new ArrayList();
		ArrayList add_id_list = new ArrayList();
		if (sessionData.get(ID_LIST_U) != null)
			remove_id_list = (ArrayList) sessionData.get(ID_LIST_U);
		if (sessionData.get(ID_LIST_L) != null)
			add_id_list = (ArrayList) sessionData.get(ID_LIST_L);

		// update list
		String tmp = "";
		int i = 0;
		// Walks objidu_0, objidu_1, … until the first missing index; each posted row is added to
		// the remove list if its box is ticked and taken out if not, so ticks on other pages
		// survive.
		while ((tmp = this.getStringParameterValue(OBJ_ID_U + "_" + i, null, 0)) != null) {
			if (this.getStringParameterValue(OBJ_ID_REMOVE + "_" + i, null, 0) != null) {
				// add to remove list
				if (!remove_id_list.contains(tmp))
					remove_id_list.add(tmp);
			} else {
				// remove from remove list
				int j = remove_id_list.indexOf(tmp);
				if (j != -1)
					remove_id_list.remove(j);
			}
			i++;
		}

		i = 0;
		// Same merge for the available list, driven by objidl_<i> and objid_add_<i>.
		while ((tmp = this.getStringParameterValue(OBJ_ID_L + "_" + i, null, 0)) != null) {
			if (this.getStringParameterValue(OBJ_ID_ADD + "_" + i, null, 0) != null) {
				// add to_add_list
				if (!add_id_list.contains(tmp))
					add_id_list.add(tmp);
			} else {
				// remove from add list
				int j = add_id_list.indexOf(tmp);
				if (j != -1)
					add_id_list.remove(j);
			}
			i++;
		}

		// A scroll saves both merged lists into the session data before producePageData runs,
		// which keeps them because the action is scroll.
		if (this.getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL)) {
			// put new remove_id_list in
			sessionData.put(ID_LIST_L, add_id_list);
			sessionData.put(ID_LIST_U, remove_id_list);
			this.producePageData();
			return sessionData;
		}

		String object_group_id = this.getStringParameterValue(OBJ_GROUP_ID,
				"", 0);
		Connection conn = null;
		try {
			conn = this.getDefaultConnection(CLASS_ID, false);

			String oid;
			String otype;
			boolean add_obj_result = false;
			int add_result_num = 0;

			// Each key is split at "_", so "42_Report" gives oid "42" and otype "Report".
			for (int j = 0; j < remove_id_list.size(); j++) {
				StringTokenizer pair = new StringTokenizer(
						(String) remove_id_list.get(j), "_");
				oid = pair.nextToken();
				otype = pair.nextToken();
				Logger.debug(CLASS_ID, "oid:" + oid, null);
				Logger.debug(CLASS_ID, "otype:" + otype, null);

				UserObjectAdminHelper.removeObjectFromObjGroup(conn, otype, oid,
						object_group_id, String.valueOf(getSession().getValue("enterpriseid")));
			}

			// Collects the objects refused by checkUsersAccessForObject; those are skipped, and
			// the rest are still added.
			ArrayList noaccesslist = new ArrayList();
			for (int j = 0; j < add_id_list.size(); j++) {
				StringTokenizer pair = new StringTokenizer(
						(String) add_id_list.get(j), "_");
				oid = pair.nextToken();
				otype = pair.nextToken();
				Logger.debug(CLASS_ID, "oid:" + oid, null);
				Logger.debug(CLASS_ID, "otype:" + otype, null);

				//include only if the object has read access
				if (UserObjectAdminHelper.checkUsersAccessForObject(conn,
						object_group_id, oid, otype, noaccesslist)) {

					String obj_name = UserObjectAdminHelper.getObjectName(conn,
							oid, otype);
					add_obj_result = UserObjectAdminHelper.addObjectToObjGroup(
							conn, otype, oid, obj_name, object_group_id, String.valueOf(getSession()
									.getValue("userid")));
					// A false result ends the request at once with a type-specific duplicate
					// message; earlier removals and adds stay done, and an unknown type sets no
					// message.
					if (!add_obj_result) {
						if (otype.equals("Dashboard")) {
							sessionData.put("erroralert", MessageFormat.format(
									this.getResource().getString(DUPLICATE_DASH),
									obj_name));
						} else if (otype.equals("Report")) {
							sessionData.put("erroralert", MessageFormat.format(
									this.getResource().getString(DUPLICATE_REP),
									obj_name));
						} else if (otype.equals("Infocenter")) {
							sessionData.put("erroralert", MessageFormat.format(this
									.getResource().getString(DUPLICATE_INFOCEN),
									obj_name));
						} else if (otype.equals("DataTable")) {
							sessionData.put("erroralert", MessageFormat.format(this
									.getResource()
									.getString(DUPLICATE_DATATABLE), obj_name));
						}
						return sessionData;
					}
				}
			}
			// Access refusals are reported only after every add has been tried; the list goes into
			// the HTTP session and "alertmsg" is set to "error".
			if (noaccesslist.size() > 0) {
				this.getSession().putValue("noaccesslist",noaccesslist);
				sessionData.put(ALERT_MSG, "error");
				return sessionData;
			}

		} catch (StoredProcException e) {
			Logger.error(CLASS_ID, "exception occured:" + e, null);
			sessionData.put("erroralert", e.getMessage());
			sessionData.put(ERR_ALERT_ESC, EscapeHelper.rolloverString(e.getMessage()));
			return sessionData;
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception occured:" + ex, null);
			sessionData.put("erroralert", String.valueOf(ex));
			sessionData.put(ERR_ALERT_ESC, EscapeHelper.rolloverString(String.valueOf(ex)));
			return sessionData;
		} finally {
			if (conn != null)
				this.returnConnection(conn);
		}

		return null;
	}

	String getTemplateName() {
		return "add_usrobjects_to_objgroup.htm";
	}

	/**
	 * Returns to the group management page with the search text and page number the form carried
	 * in, so that list reopens where it was.
	 */
	String getSubmitPage() {
		return "Manageuserobjectgroups?&search="
				+ getStringParameterValue(SEARCH_M, "", 0) + "&" + PAGE + "="
				+ getStringParameterValue(PAGE_M, "", 0);
	}

	String getCancelPage() {
		return "Manageuserobjectgroups";
	}

	/**
	 * Puts the name of the group whose id matches into "groupname", running the query on the given
	 * connection.
	 */
	public void applyGroupName(HashMap sessionData, Connection conn,
			String object_group_id) {
		sessionData.put(OBJ_GROUP_NAME, SQLHelper.executeQuery(conn,
				"select object_group_name from si_object_groups where " +
				"object_group_id='" + SQLHelper.stringQuote(object_group_id) + "'", 1, ""));
	}

	/**
	 * Writes only while the static DEBUG flag is true, which it is by default.
	 */
	void log(String str) {
		if (DEBUG)
			Logger.debug(CLASS_ID, "-> " + str, null);
	}
}
