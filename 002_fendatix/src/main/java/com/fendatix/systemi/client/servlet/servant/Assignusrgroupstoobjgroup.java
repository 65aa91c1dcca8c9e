/*
 * Drives a form that links user groups to one object group: it shows the groups already linked and
 * the enterprise's active groups not yet linked, then saves the user's removals and additions.
 * producePageData builds both lists with two queries and marks rows the user already ticked.
 * validateFormData reads the ticked checkboxes into two id lists kept in session data. A scroll,
 * search or produce action only renders the page again; any other action removes and assigns
 * groups through UserObjectAdminHelper. Only a scroll keeps the session map, so selections survive
 * paging but nothing else.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Assignusrgroupstoobjgroup extends BaseFormProcessor {
	/**
	 * Tag used for log lines and when taking and returning the pooled connection.
	 */
	String CLASS_ID = "Assignusrgroupstoobjgroup";

	final static String SEARCH = "search";

	final static String PAGE = "page";

	final static String REMOVE = "remove";

	final static String ADD = "add";

	final static String ASSIGNED_LIST = "assigned_list";

	final static String AVAIL_LIST = "avail_list";

	final static String USR_ID = "userid";

	final static String USRGRP_NAME = "usergrpname";

	final static String USRGRP_ID = "usergrpid";

	final static String USRGRP_ID_ADD = "usergrpid_add";

	final static String USRGRP_ID_REMOVE = "usergrpid_remove";

	final static String ENT_ID = "entid";

	final static String OBJ_GROUP_ID = "groupid";

	final static String OBJ_GROUP_NAME = "groupname";

	final static String OBJ_NAME = "objname";

	final static String OBJ_ID = "objid";

	final static String OBJ_TYPE = "objtype";

	/**
	 * Pages the assigned (upper) list; scrollerl pages the available (lower) list, each built with
	 * its own suffix.
	 */
	ScrollHelper scrolleru;

	ScrollHelper scrollerl;

	final static String PAGE_U = "pageu";

	final static String PAGE_L = "pagel";

	final static String SCROLL = "scroll";

	final static String ACT_FLG = "act";

	final static String ID_LIST_L = "idlist_l";

	final static String ID_LIST_U = "idlist_u";

	final static String CHECKED = "checked";

	final static String PRODUCE = "produce";

	final static String NUM = "num";

	final static String USRGRP_ID_L = "usergrpidl";

	final static String USRGRP_ID_U = "usergrpidu";

	final static String SEARCH_M = "searchm";

	final static String PAGE_M = "pagem";

	final static String ALERT_MSG = "alertmsg";

	public Assignusrgroupstoobjgroup() {
		setUseWrapper(true);
		scrolleru = new ScrollHelper(4, 5, "u");
		scrollerl = new ScrollHelper(4, 5, "l");
	}

	HashMap producePageData() {
		HashMap map = getSessionData();
		String act = getStringParameterValue(ACT_FLG, "", 0);
		// Any action other than scroll wipes the session data, including the ticked id lists and
		// old alerts, so both lists below may be null.
		if (!act.equals(SCROLL)) {
			map.clear();
		}
		ArrayList idListU = (ArrayList) map.get(ID_LIST_U);
		ArrayList idListL = (ArrayList) map.get(ID_LIST_L);
		scrolleru.setPage(req);
		scrollerl.setPage(req);
		map.put(SEARCH_M, getStringParameterValue(SEARCH_M, "", 0));
		map.put(PAGE_M, getStringParameterValue(PAGE_M, "", 0));
		Connection con = null;
		try {
			con = this.getDefaultConnection(CLASS_ID, false);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception obtaining connection.." + e, null);
		}
		String groupId = getStringParameterValue(OBJ_GROUP_ID, "", 0);
		applyGroupName(map, con, groupId);
		String enterpriseId = String.valueOf(getSession().getValue("enterpriseid"));
		// Users type '*' as a wildcard; it becomes SQL '%', so "adm*" matches names starting with
		// "adm". The scroll links at 186 turn it back into '*'.
		final String search = getStringParameterValue(SEARCH, "", 0).replace('*', '%');
		map.put(OBJ_GROUP_ID, groupId);
		map.put(SEARCH, search);
		map.put("USR_MNG", "_on");
		scrolleru.setPage(req);
		scrollerl.setPage(req);
		// Final so the anonymous result handlers can fill them.
		final ArrayList assignedList = new ArrayList(), availList = new ArrayList();
		try {
			String query = "";
			// The assigned list ignores the search text and the enterprise and shows every link
			// for this object group.
			String assignedQuery = "select u.user_group_name, u.user_group_id from SI_OBJECT_GROUP_USER_GROUPS o, si_user_groups u where o.object_group_id='"
					+ SQLHelper.stringQuote(groupId) + "' and o.user_group_id=u.user_group_id";
			log("query:" + assignedQuery);
			SQLHelper.executeQuery(con, assignedQuery, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					// n counts only kept rows, so NUM is a 0-based index within the page.
					// validateFormData reads fields suffixed _0, _1, ... in the same order.
					int n = 0;
					while (rs.next()) {
						// only rows on the current page of the assigned list are kept
						if (scrolleru.next()) {
							HashMap map = new HashMap();
							map.put(USRGRP_NAME, rs.getString(1));
							map.put(USRGRP_ID, rs.getInt(2) + "");
							// Ids are compared as strings ("42"), matching the request values that
							// validateFormData stores in the lists.
							if (idListU != null && idListU.contains(rs.getInt(2) + "")) {
								map.put(CHECKED, CHECKED);
							}
							map.put(NUM, n + "");
							triggerRowColor(map);
							assignedList.add(map);
							n++;
						}
					}
				}
			});
			// Resets the row colour alternation so the second list starts fresh rather than
			// continuing from the first.
			setDarkRowColor(false);
			// Available means in the session's enterprise, started on or before now, not yet
			// ended, and not already linked to this object group.
			String availableQuery = "select u.user_group_name, u.user_group_id from si_user_groups u "
					+ "where u.enterprise_id=" + enterpriseId + " and "
					+ "(u.start_date <= sysdate and (u.end_date is null or u.end_date > sysdate))"
					+ " and not exists (select 1 from SI_OBJECT_GROUP_USER_GROUPS o"
					+ " where o.user_group_id = u.user_group_id" + " and o.object_group_id = '"
					+ SQLHelper.stringQuote(groupId) + "')";
			// An empty search lists all available groups; otherwise both sides are upper-cased, so
			// the match ignores case.
			if (!search.equals("")) {
				availableQuery += " and upper(u.user_group_name) like '"
						+ SQLHelper.stringQuote(search.toUpperCase()) + "'";
			}
			log("query:" + availableQuery);
			SQLHelper.executeQuery(con, availableQuery, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					int n = 0;
					while (rs.next()) {
						// only rows on the current page of the available list are kept
						if (scrollerl.next()) {
							HashMap map = new HashMap();
							map.put(USRGRP_NAME, rs.getString(1));
							map.put(USRGRP_ID, rs.getInt(2) + "");
							if (idListL != null && idListL.contains(rs.getInt(2) + "")) {
								map.put(CHECKED, CHECKED);
							}
							map.put(NUM, n + "");
							triggerRowColor(map);
							availList.add(map);
							n++;
						}
					}
				}
			});
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception occured:" + e, null);
			map.put("erroralert", e.toString());
		} finally {
			if (con != null) {
				this.returnConnection(con);
			}
		}
		map.put(ASSIGNED_LIST, assignedList);
		map.put(AVAIL_LIST, availList);
		// The array is reused: scrolleru is applied with scrollerl as the other helper, then the
		// slot is swapped for scrollerl's turn.
		ScrollHelper[] others = { scrollerl };
		scrolleru.apply(map, "&" + OBJ_GROUP_ID + "=" + getStringParameterValue(OBJ_GROUP_ID, "", 0)
				+ "&" + SEARCH + "=" + getStringParameterValue(SEARCH, "", 0).replace('%', '*'),
				others);
		others[0] = scrolleru;
		scrollerl.apply(map, "&" + OBJ_GROUP_ID + "=" + getStringParameterValue(OBJ_GROUP_ID, "", 0)
				+ "&" + SEARCH + "=" + getStringParameterValue(SEARCH, "", 0).replace('%', '*'),
				others);
		return map;
	}

	HashMap validateFormData() {
		log("came in validate...");
		HashMap map = getSessionData();
		String act = getStringParameterValue(ACT_FLG, "", 0);
		// Search and produce only render the page again; since producePageData clears the session
		// for any non-scroll action, earlier selections are dropped.
		if (act.equals(SEARCH) || act.equals(PRODUCE)) {
			producePageData();
			return map;
		} else {
			// Starts from the lists saved by an earlier scroll, so ticks made on other pages are
			// kept.
			ArrayList idListU = new ArrayList(), idListL = new ArrayList();
			if (map.get(ID_LIST_U) != null) {
				idListU = (ArrayList) map.get(ID_LIST_U);
			}
			if (map.get(ID_LIST_L) != null) {
				idListL = (ArrayList) map.get(ID_LIST_L);
			}
			String pageName = "";
			int n = 0;
			String value = "";
			value = getStringParameterValue(USRGRP_ID_U + "_" + n, null, 0);
			// Walks usergrpidu_0, _1, ... until the first missing index. A present remove box adds
			// the id and an absent one drops it, so unticking on a later page undoes a tick.
			// Example: usergrpidu_2=17 with usergrpid_remove_2 set adds "17".
			for (; value != null; n++, value = getStringParameterValue(USRGRP_ID_U + "_" + n, null, 0)) {
				if (getStringParameterValue(USRGRP_ID_REMOVE + "_" + n, null, 0) != null) {
					if (!idListU.contains(value)) {
						idListU.add(value);
					}
				} else {
					int i;
					if ((i = idListU.indexOf(value)) != -1) {
						idListU.remove(i);
					}
				}
			}
			n = 0;
			value = getStringParameterValue(USRGRP_ID_L + "_" + n, null, 0);
			// Same toggle logic for the available list, driven by the usergrpid_add_n boxes.
			for (; value != null; n++, value = getStringParameterValue(USRGRP_ID_L + "_" + n, null, 0)) {
				if (getStringParameterValue(USRGRP_ID_ADD + "_" + n, null, 0) != null) {
					if (!idListL.contains(value)) {
						idListL.add(value);
					}
				} else {
					int i;
					if ((i = idListL.indexOf(value)) != -1) {
						idListL.remove(i);
					}
				}
			}
			// Paging only stores the selections and renders again; the database is not changed
			// until another action.
			if (getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL)) {
				map.put(ID_LIST_L, idListL);
				map.put(ID_LIST_U, idListU);
				producePageData();
				return map;
			}
			String groupId = getStringParameterValue(OBJ_GROUP_ID, "", 0);
			Connection con = null;
			try {
				con = this.getDefaultConnection(CLASS_ID, false);
				int flag = 0;
				// Removals run before additions, using the enterprise id held in the session.
				for (int i = 0; i < idListU.size(); i++) {
					UserObjectAdminHelper.removeUserGroupFromObjGroup(con, groupId, (String) idListU.get(i),
							String.valueOf(getSession().getValue("enterpriseid")));
				}
				// Handed to checkUserGrpAccessForObject; a group is assigned only when that call
				// returns true.
				ArrayList noAccessList = new ArrayList();
				for (int i = 0; i < idListL.size(); i++) {
					if (UserObjectAdminHelper.checkUserGrpAccessForObject(con, groupId, (String) idListL.get(i),
							noAccessList)) {
						UserObjectAdminHelper.assignUserGroupToObjGroup(con, groupId, (String) idListL.get(i),
								String.valueOf(getSession().getValue("userid")));
					}
				}
				// Removals and the passing assignments have already run by now; the session list
				// and alert flag let the page report the groups that were skipped.
				if (noAccessList.size() > 0) {
					getSession().putValue("noaccesslist", noAccessList);
					map.put(ALERT_MSG, "error");
					return map;
				}
			} catch (StoredProcException stp) {
				Logger.error(CLASS_ID, "exception occured:" + stp, null);
				map.put("erroralert", stp.toString());
				return map;
			} catch (Exception e) {
				Logger.error(CLASS_ID, "exception occured:" + e, null);
				map.put("erroralert", e.toString());
				return map;
			} finally {
				if (con != null) {
					this.returnConnection(con);
				}
			}
		}
		// Reached only when every change ran and no group was refused access.
		return null;
	}

	String getTemplateName() {
		return "assign_usrgroups_to_objgroup.htm";
	}

	/**
	 * Returns to the management screen with the search and page it was opened with (carried here
	 * as searchm and pagem).
	 */
	String getSubmitPage() {
		return "Manageuserobjectgroups?&" + SEARCH + "=" + getStringParameterValue(SEARCH_M, "", 0) + "&"
				+ PAGE + "=" + getStringParameterValue(PAGE_M, "", 0);
	}

	String getCancelPage() {
		return "Manageuserobjectgroups";
	}

	/**
	 * Looks up the object group's display name on every render and stores it under groupname.
	 */
	public void applyGroupName(HashMap map, Connection con, String groupId) {
		String query = "select object_group_name from si_object_groups where object_group_id='"
				+ SQLHelper.stringQuote(groupId) + "'";
		map.put(OBJ_GROUP_NAME, SQLHelper.executeQuery(con, query, 1, ""));
	}

	void log(String st) {
		Logger.debug(CLASS_ID, "-> " + st, null);
	}

	/**
	 * Only the user-management responsibility is allowed to use this form.
	 */
	final static Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_USERS };

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

}
