/*
 * Manages the form that links document categories to a document lifecycle, with an available list
 * on the left and an assigned list on the right. validateFormData runs on each submit. It merges
 * the current page's checkbox state into two id lists kept in session data, then either saves the
 * assigned categories or redraws the page through producePageData. producePageData reads every
 * available category and splits them into assigned and unassigned using an exclusion list. It then
 * filters each side by its own search string and pages each side with its own ScrollHelper. Saving
 * deletes the lifecycle's category rows, then inserts each assigned category through a stored
 * procedure on one connection, and commits only when the delete reports success.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The action arrives in the act parameter; producePageData treats any value other than add,
 * remove, scrollbarl, scrollbarr, searchr, searchl or produce as a fresh entry into the form.
 */
public final class Documentlinkcattolifecycle extends BaseFormProcessor {
	// our class id and action for the searches
	static final String CLASS_ID = "Documentlinkcattolifecycle";
	/**
	 * SEARCH_R and SEARCH_L serve both as action values and as the names of the parameters
	 * carrying each list's search text.
	 */
	static final String SEARCH_R = "searchr";
	static final String SEARCH_L = "searchl";

	static final String PAGE = "page";
	static final String LF_CYCLE_ID = "lifecycleid";
	static final String LF_CYCLE_NAME = "lifecyclename";

	/**
	 * ADD moves the left list's checked ids into the assigned set; REMOVE takes the right list's
	 * checked ids out of it.
	 */
	static final String REMOVE = "remove";
	static final String ADD = "add";

	static final String ASSIGNED_LIST = "assigned_list";
	static final String AVAIL_LIST = "avail_list";

	static final String USR_NAME = "username";
	static final String LAST_NAME = "lastname";
	static final String FIRST_NAME = "firstname";
	static final String CAT_CONCAT_NAME = "cat_concat_name";
	static final String CAT_ID = "catid";
	/**
	 * Row parameters carry a row-number suffix: catid_r_0 holds the id shown in row 0 of the
	 * assigned list, and catid_remove_0 is present only when that row is checked; catid_l_k and
	 * catid_add_k work the same way for the available list.
	 */
	static final String CAT_ID_L = "catid_l";
	static final String CAT_ID_R = "catid_r";
	static final String CAT_ID_ADD = "catid_add";
	static final String CAT_ID_REMOVE = "catid_remove";
	static final String ENT_ID = "entid";

	/**
	 * scrollerl pages the available (left) list and scrollerr the assigned (right) list.
	 */
	ScrollHelper scrollerl;
	ScrollHelper scrollerr;
	static final String SCROLL_L = "scrollbarl";
	static final String SCROLL_R = "scrollbarr";

	static final String ACT_FLG = "act";

	//lists of selected category ids for both scrolling lists
	static final String ID_LIST_L = "idlist_l";
	/**
	 * Because these lists live in session data, ids checked on one page persist while the user
	 * scrolls, until add or remove consumes them.
	 */
	static final String ID_LIST_R = "idlist_r";

	//consts for the checked and selected stuff
	static final String CHECKED = "checked";
	static final String SELECTED = "selected";

	//our produce flag
	static final String PRODUCE = "produce";

	static final String NUM = "num";

	static final String USR_ID_L = "useridl";
	static final String USR_ID_R = "useridr";

	//search and page parameters
	static final String SEARCH_M = "searchm";
	static final String PAGE_M = "pagem";

	static final String PAGE_R = "pager";
	static final String PAGE_L = "pagel";

	//alert msg key
	static final String ALERT_MSG = "alertmsg";

	//list of current assigned categories
	static final String CURR_ASSIGNED_LIST = "curr_assigned_list";

	//categories assigned to the life cycle
	static final String ASSIGNED_CATS = "assigned_cats";

	public Documentlinkcattolifecycle() {
		super.setUseWrapper(true);
		// Each instance gets its own scrollers.
		scrollerl = new ScrollHelper(10, 5, "l");
		scrollerr = new ScrollHelper(10, 5, "r");
	}

	/**
	 * Returns the session map filled with avail_list, assigned_list, curr_assigned_list and the
	 * scrollers' output.
	 */
	HashMap producePageData() {
		final HashMap h = getSessionData();

		boolean firstTime = false;

		// On a fresh entry the session map is cleared, so id lists left from earlier visits are
		// dropped and only the search and page number used to build the return URL are kept.
		if ((!getStringParameterValue(ACT_FLG, "", 0).equals(ADD))
				&& (!getStringParameterValue(ACT_FLG, "", 0).equals(REMOVE))
				&& (!getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_L))
				&& (!getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_R))
				&& (!getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_R))
				&& (!getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_L))
				&& (!getStringParameterValue(ACT_FLG, "", 0).equals(PRODUCE))) {
			firstTime = true;
			h.clear();
			h.put("fsearch", getStringParameterValue("fsearch", "", 0));
			h.put("fpage", getStringParameterValue("fpage", "1", 0));
		}

		h.put(SEARCH_M, getStringParameterValue(SEARCH_M, "", 0));
		h.put(PAGE_M, getStringParameterValue(PAGE_M, "", 0));

		h.put(PAGE_R, getStringParameterValue(PAGE_R, "", 0));
		h.put(PAGE_L, getStringParameterValue(PAGE_L, "", 0));

		// Each scroller reads its current page from the request before any next() call below.
		scrollerl.setPage(req);
		scrollerr.setPage(req);

		// These are null right after the clear on a fresh entry; the checked-marking below tests
		// for null, and the add and remove branches run only on later visits.
		ArrayList list_r = (ArrayList) h.get(ID_LIST_R);
		ArrayList list_l = (ArrayList) h.get(ID_LIST_L);

		Connection conn = null;

		String lifecycleid = getStringParameterValue(LF_CYCLE_ID, "-1", 0);
		h.put(LF_CYCLE_ID, lifecycleid);
		h.put(LF_CYCLE_NAME, getStringParameterValue(LF_CYCLE_NAME, "-1", 0));

		String entid = "" + getSession().getValue("enterpriseid");

		final String search_str_r = getStringParameterValue(SEARCH_R, "", 0);
		final String search_str_l = getStringParameterValue(SEARCH_L, "", 0);
		h.put(SEARCH_R, search_str_r);
		h.put(SEARCH_L, search_str_l);

		// set document management flag
		h.put("DOC_MNG", "_on");

		final ArrayList excl_list = new ArrayList();
		final ArrayList incl_list = new ArrayList();
		final List tmp = new ArrayList();
		final List assigned_tmp = new ArrayList();
		final List curr_assigned_list = new ArrayList();

		try {
			// A single connection serves both queries and is returned in finally, even when a
			// query throws.
			conn = getDefaultConnection(CLASS_ID, false);

			String query_avail = "select category_subcategory_concat, category_id "
					+ "from SI_DMS_LF_AVAIL_CATEGORIES_V"
					+ " order by upper(category_subcategory_concat)";
			log("avail list query:" + query_avail);

			// all available categories
			SQLHelper.executeQueryX(conn, query_avail, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					while (rs.next()) {
						HashMap temp = new HashMap();
						temp.put(CAT_CONCAT_NAME, rs.getString(1));
						temp.put(CAT_ID, rs.getString(2));
						incl_list.add(temp);
					}
				}
			});

			// On a fresh entry the assigned set comes from the database; on later visits it comes
			// from the posted assigned_cats values, so unsaved adds and removes survive round
			// trips.
			if (firstTime == true) {

				String query = "select category_subcategory_concat, category_id "
						+ "from SI_DMS_LF_ASSGND_CATEGORIES_V"
						+ " where lifecycle_id = " + lifecycleid;

				log("first time, assigned list query:" + query);
				// now build up the "selected" list from the db
				// the id is concatenated into the sql, so only numeric ids are used
				if (isNumericId(lifecycleid)) {
					// With a non-numeric id the assigned set stays empty and every category shows
					// as available; the default "-1" is numeric, so the query still runs.
					SQLHelper.executeQueryX(conn, query, new ResultHandler() {
						public void handle(ResultSet rs2) throws SQLException {
							while (rs2.next()) {
								excl_list.add(rs2.getString(2));
							}
						}
					});
				}

			} else {
				log("not first time, get assigned list from hidden param..");
				if (getStringParameterValues(ASSIGNED_CATS) != null) {
					String[] cats = getStringParameterValues(ASSIGNED_CATS);
					log("num of assigned cats:" + cats.length);
					for (int i = 0; i < cats.length; i++) {
						excl_list.add(cats[i]);
					}
				}

				//if add was pressed, move the checked available categories to the assigned list
				if (getStringParameterValue(ACT_FLG, "", 0).equals(ADD)) {
					// Every id checked on the left, across all pages, joins the assigned set, and
					// the left selection is cleared so those boxes come back unchecked.
					for (int j = 0; j < list_l.size(); j++) {
						excl_list.add((String) list_l.get(j));
					}
					list_l.clear();

				}
				//check if remove was clicked
				if (getStringParameterValue(ACT_FLG, "", 0).equals(REMOVE)) {
					for (int j = 0; j < list_r.size(); j++) {
						// ArrayList.remove(Object) drops only the first matching entry, so an id
						// posted twice in assigned_cats keeps its category assigned.
						excl_list.remove((String) list_r.get(j));
					}
					list_r.clear();
				}
			}

			// Each odd flag flips once per row emitted to its list, and each num counter gives
			// emitted rows a zero-based index that restarts every request.
			boolean odd_l = false;
			boolean odd_r = false;
			int num_l = 0;
			int num_r = 0;

			String category_subcategory_concat = "";
			String category_id = "";

			// iterate through available categories
			for (int i = 0; i < incl_list.size(); i++) {
				HashMap tmp2 = (HashMap) incl_list.get(i);

				category_id = (String) tmp2.get(CAT_ID);

				category_subcategory_concat = (String) tmp2.get(CAT_CONCAT_NAME);

				if (!existsInList(excl_list, category_id)) {

					if (doesSearchMatch(search_str_l, category_subcategory_concat)) {
						if (scrollerl.next()) {
							setDarkRowColor(odd_l);
							triggerRowColor(tmp2);
							odd_l = !odd_l;
							tmp2.put(SELECTED, "N");

							// if category is in previously selected list, mark as checked...
							if ((list_l != null) && (list_l.contains(category_id))) {
								tmp2.put(CHECKED, CHECKED);
							}
							tmp2.put(NUM, num_l++ + "");
							tmp.add(tmp2);
						}
					}

				} else {
					if (doesSearchMatch(search_str_r, category_subcategory_concat)) {
						if (scrollerr.next()) {
							setDarkRowColor(odd_r);
							triggerRowColor(tmp2);
							odd_r = !odd_r;
							tmp2.put(SELECTED, "N");

							// if category is in previously selected list, mark as checked...
							if ((list_r != null) && (list_r.contains(category_id))) {
								tmp2.put(CHECKED, CHECKED);
							}

							tmp2.put(NUM, num_r++ + "");
							assigned_tmp.add(tmp2);
						}
					}
					// curr_assigned_list receives every assigned category regardless of search and
					// paging, unlike assigned_list.
					curr_assigned_list.add(tmp2);
				}
			}
		} catch (Exception ex) {
			// The error is not rethrown: the page still renders with whatever lists were built,
			// plus an erroralert entry.
			Logger.error(CLASS_ID, "exception occured:" + ex, ex);
			h.put("erroralert", ex.toString());
		} finally {
			if (conn != null) {
				returnConnection(conn);
			}
		}
		h.put(ASSIGNED_LIST, assigned_tmp);
		h.put(AVAIL_LIST, tmp);
		h.put(CURR_ASSIGNED_LIST, curr_assigned_list);

		// Each scroller's apply is given the other scroller, and both write into the same map.
		scrollerr.apply(h, "", new ScrollHelper[] { scrollerl });
		scrollerl.apply(h, "", new ScrollHelper[] { scrollerr });

		return h;
	}

	/**
	 * For searchr, searchl and produce, only the page is redrawn. For scroll, add and remove,
	 * checkbox state is merged and the page redrawn. Any other action saves, returning null on
	 * success or the map with erroralert on failure.
	 */
	HashMap validateFormData() {
		final HashMap h = getSessionData();

		if ((!getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_R))
				&& (!getStringParameterValue(ACT_FLG, "", 0).equals(SEARCH_L))
				&& (!getStringParameterValue(ACT_FLG, "", 0).equals(PRODUCE))) {
			ArrayList idlist_r = new ArrayList();

			ArrayList idlist_l = new ArrayList();
			if (h.get(ID_LIST_R) != null) {
				idlist_r = (ArrayList) h.get(ID_LIST_R);
			}

			if (h.get(ID_LIST_L) != null) {
				idlist_l = (ArrayList) h.get(ID_LIST_L);
			}

			String makeid = "";
			// k counts up from 0 until catid_r_k is absent, so only rows posted from the current
			// page are touched. A row with catid_remove_k adds its id once; a row without it
			// removes the id. Example: if rows 0 and 1 are posted with only catid_remove_1, row
			// 0's id is dropped and row 1's is kept.
			for (int k = 0; (makeid = getStringParameterValue(CAT_ID_R
					+ "_" + k, null, 0)) != null; k++) {
				String remIsSet = getStringParameterValue(CAT_ID_REMOVE + "_"
						+ k, null, 0);
				if (remIsSet != null) {
					if (!idlist_r.contains(makeid)) {
						idlist_r.add(makeid);
					}
				} else {
					int index = idlist_r.indexOf(makeid);
					if (index != -1)
						idlist_r.remove(index);
				}
			}

			for (int k = 0; (makeid = getStringParameterValue(CAT_ID_L
					+ "_" + k, null, 0)) != null; k++) {
				String addIsSet = getStringParameterValue(CAT_ID_ADD + "_" + k,
						null, 0);
				if (addIsSet != null) {
					if (!idlist_l.contains(makeid)) {
						idlist_l.add(makeid);
					}
				} else {
					int index = idlist_l.indexOf(makeid);
					if (index != -1)
						idlist_l.remove(index);
				}
			}

			Logger.debug(CLASS_ID, "idlistr size:" + idlist_r.size(), null);
			Logger.debug(CLASS_ID, "idlistl size:" + idlist_l.size(), null);

			if ((!getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL_L))
					&& (!getStringParameterValue(ACT_FLG, "", 0).equals(
							SCROLL_R))
					&& (!getStringParameterValue(ACT_FLG, "", 0)
							.equals(ADD))
					&& (!getStringParameterValue(ACT_FLG, "", 0).equals(
							REMOVE))) {

				String lifecycle_id = getStringParameterValue(LF_CYCLE_ID, "",
						0);

				Connection conn = null;
				try {

					conn = getDefaultConnection(CLASS_ID, false);
					// The delete runs first so that the posted assigned_cats become the complete
					// set for the lifecycle.
					boolean err = removeCatsFromLifeCycle(conn, lifecycle_id);

					if (getStringParameterValues(ASSIGNED_CATS) != null) {
						String[] cats = getStringParameterValues(ASSIGNED_CATS);
						log("num of assigned cats:" + cats.length);
						for (int i = 0; i < cats.length; i++) {
							// Order follows the posted sequence, 1-based: three categories get
							// "1", "2" and "3". The Integer session userid is passed as a string.
							assignCatToLifeCycle(conn, "" + (Integer) getSession().getValue(
									"userid"), lifecycle_id, cats[i],
									(i + 1) + "");

						}
					}

					// Commit depends only on the delete result; a StoredProcException from any
					// insert skips it and returns the map with erroralert.
					if (err == true) {
						conn.commit();
					}
				} catch (StoredProcException se) {
					Logger.error(CLASS_ID,
							"stored proc exception occured:" + se, se);
					h.put("erroralert", se.toString());
					return h;
				} catch (Exception ex) {
					Logger.error(CLASS_ID, "exception occured:" + ex, ex);
					h.put("erroralert", ex.toString());
					return h;
				} finally {
					if (conn != null)
						returnConnection(conn);
				}
				// Null marks a successful save, distinct from the map returned on failure.
				return null;
			}
			// Both lists are stored before the redraw, which reads them back from the session
			// data.
			h.put(ID_LIST_L, idlist_l);
			h.put(ID_LIST_R, idlist_r);
			producePageData();

			return h;
		}
		// produce data
		producePageData();

		return h;
	}

	String getTemplateName() {
		return "document_link_cat_to_lifecycle.htmp";
	}

	String getSubmitPage() {

		// fpage must parse as an int (default 1) and fsearch is URL-encoded; the appended random
		// value makes successive URLs differ.
		StringBuffer retval = new StringBuffer("Documentmanager?page=");
		retval.append(getIntParameterValue("fpage", 1, 0));
		retval.append("&SEARCH_NAME="
				+ HttpUtils.urlEncode(getStringParameterValue("fsearch", "", 0)));
		retval.append("&random=" + Math.random());

		return retval.toString();

	}

	String getCancelPage() {
		return getSubmitPage();
	}

	/**
	 * Names the same procedure as procName.
	 */
	static String PROCESS_DMS_LIFECYCLE_CATS = "SI_DMS_SV.process_lf_doc_categories";

	static String[] si_relationships = { "X_lifecycle_Id", "x_category_id",
			"x_category_order", "x_action", "x_created_by",
			"x_last_updated_by", "x_comments", "x_xml", "x_error_code",
			"x_error_message" };

	/**
	 * Writes at debug level with a "-> " prefix.
	 */
	static void log(String st) {
		Logger.debug(CLASS_ID, "-> " + st, null);
	}

	/**
	 * Returned by getAllowences; it holds the use and manage document responsibilities.
	 */
	protected final static Object[] ALLOWENCES = {
			ResponsibilitiesHelper.USE_DOCUMENTS,
			ResponsibilitiesHelper.MANAGE_DOCUMENTS };

	/**
	 * Getter for the allowences responsibility set.
	 * @return The allowences
	 */
	protected Object[] getAllowences() {
		return ALLOWENCES;
	}

	/**
	 * Only the six input entries are filled; x_comments, x_xml and the two error entries are
	 * absent from the map. A failure is logged with both ids and rethrown, so validateFormData
	 * stops inserting and skips the commit.
	 */
	void assignCatToLifeCycle(Connection conn, String userid,
			String lifecycle_id, String category_id, String order)
			throws StoredProcException {

		HashMap h = new HashMap();

		try {

			h.put("x_lifecycle_id", lifecycle_id);
			h.put("x_category_id", category_id);
			h.put("x_category_order", order);
			h.put("x_action", "INSERT");
			h.put("x_created_by", userid);
			h.put("x_last_updated_by", userid);
			SQLHelper.callStoredProcedure(conn, procName, params, paramTypes, h);

		} catch (StoredProcException ex) {
			Logger.error(CLASS_ID, "failed to assign cat " + category_id
					+ " to life cycle " + lifecycle_id + "...", null);
			throw ex;
		}
	}

	/**
	 * Returns false without touching the database for a non-numeric id; otherwise returns
	 * executeUpdate's result, which decides whether validateFormData commits.
	 */
	boolean removeCatsFromLifeCycle(Connection conn, String lifecycle_id) {
		String del_str = "DELETE from SI_DMS_LIFECYCLE_CATEGORIES WHERE lifecycle_id = "
				+ lifecycle_id;

		boolean rv;
		Logger.debug(CLASS_ID, "delete cat str: " + del_str, null);
		// the id is concatenated into the sql, so only numeric ids are used
		if (!isNumericId(lifecycle_id)) {
			return false;
		}
		rv = SQLHelper.executeUpdate(conn, del_str, false);
		return rv;
	}

	// true if the id is a plain (optionally negative) integer
	private static boolean isNumericId(String id) {
		// "42" and "-7" pass; "", "4.2", "1 or 1=1" and null fail.
		return id != null && id.matches("-?\\d+");
	}

	/**
	 * Compares with String.equals and scans the whole list; a null catID never matches.
	 */
	boolean existsInList(ArrayList al, String catID) {
		boolean val = false;

		for (int t = 0; t < al.size(); t++) {
			if (((String) al.get(t)).equals(catID)) {
				val = true;
			}
		}

		return val;
	}

	// check for wild - card or exact match.
	boolean doesSearchMatch(String search_str, String target_str) {
		if (search_str != null) {
			if (search_str.length() == 0) {
				return true;
			}

			if (search_str.indexOf('%') == -1) {
				if (search_str.equalsIgnoreCase(target_str)) {
					return true;
				}
			} else {
				if (SQLMisc.patternMatch(target_str, search_str, true)) {
					return true;
				}
			}
		}
		return false;
	}

	static String procName = "SI_DMS_SV.process_lf_doc_categories";
	/**
	 * params and paramTypes both have ten entries and are passed together, so row k of paramTypes
	 * pairs with params[k]. The created_by and last_updated_by entries are typed INTEGER, though
	 * the map supplies them as strings.
	 */
	static String[] params = new String[] { "x_lifecycle_id",
			"x_category_id", "x_category_order", "x_action", "x_created_by",
			"x_last_updated_by", "x_comments", "x_xml", "x_error_code",
			"x_error_message" };
	public static int[][] paramTypes = new int[][] { { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

}
