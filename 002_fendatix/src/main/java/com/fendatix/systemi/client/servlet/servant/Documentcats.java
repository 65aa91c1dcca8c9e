/*
 * Lists the document categories of the session's enterprise a page at a time, and lets the user
 * tick categories across pages and delete them together. producePageData reads the search filter
 * and page number and queries SI_DMS_CATEGORIES. For each row the scroller admits, it builds a map
 * with the category's values, its tick state and whether a lifecycle references it.
 * validateFormData merges the ticks posted for the current page into the session vector
 * deletecat_v. It then either rebuilds the page or, for the gosp action, calls the delete
 * procedure for every ticked id in one transaction.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Display all available Categories
 */
public class Documentcats extends BaseFormProcessor {
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static String CLASS_ID = "Documentcats";
	/**
	 * Pager kept per instance: producePageData sets its page, asks it row by row whether a row
	 * belongs on that page, and finally lets it write its paging values into the table.
	 */
	private ScrollHelper scroller;

	public Documentcats() {
		super();
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 10, "l");
	}

	@Override
	HashMap producePageData() {
		Logger.debug(CLASS_ID, "Produce page data", null);

		// err_alert is cleared on each call, so an earlier error does not linger unless this run
		// sets it again.
		HashMap table = getSessionData();
		table.put("err_alert", "");
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		int enter_id;
		Vector deletecat_v;
		String searchName = "";
		// The filter is echoed back into the table so the form keeps it; an absent parameter
		// leaves searchName empty, which drops the name condition from the query.
		if (getStringParameterValue("search_name1") != null) {
			searchName = getStringParameterValue("search_name1");
			table.put("search_name1", searchName);
		} else {
			table.put("search_name1", "");
		}
		table.put("DOC_MNG", "_on");

		// KEEP THESE AS CURRENT USER IN CASE OF CREATE/UPDATE EVENT
		String x_updated_by = getSession().getValue("userid")
				.toString();
		enter_id = (Integer) getSession().getValue("enterpriseid");
		// Both audit fields get the logged-in user id.
		table.put("x_updated_by", x_updated_by);
		table.put("x_created_by", x_updated_by);
		table.put("search_name", getStringParameterValue("search_name"));
		table.put("page", getStringParameterValue("page"));
		table.put("fpage", getStringParameterValue("fpage"));

		table.put("execute_action", "search");
		String pagel = "";
		if (getStringParameterValue("x_pagel") != null) {
			pagel = getStringParameterValue("x_pagel");
		}
		String executeaction = "";
		if (getStringParameterValue("execute_action") != null) {
			executeaction = getStringParameterValue("execute_action");
		}
		
		// A search keeps the page number already stored in the session table, starting it at 1 if
		// none is stored; other requests take it from the x_pagel parameter.
		if (executeaction.equals("search")) {
			Logger.debug(CLASS_ID, " seach...", null);
			if (!table.containsKey("x_pagel")) {
				table.put("x_pagel", "1");
			} else {
				int ps = Integer.parseInt((String) table.get("x_pagel"));
				scroller.setPage(ps);
			}
		} else {
			if(pagel.equals("")){
				Logger.debug(CLASS_ID, " pagel is null", null);
				// No page number was posted, so the scroller takes its page from the request
				// itself, the session restarts at page 1, and a selection vector is created if the
				// session has none.
				scroller.setPage(req);
				table.put("x_pagel", "1");
				if (!table.containsKey("deletecat_v")) {
					Logger.debug(CLASS_ID, "fresh deletecat_v....", null);
					table.put("deletecat_v",new Vector());
				}
			} else {
				table.put("x_pagel", getStringParameterValue("x_pagel") );
				int ps = Integer.parseInt(getStringParameterValue("x_pagel") );
				Logger.debug(CLASS_ID, " pagel is="+ps, null);
				scroller.setPage(ps);
			}
		}
		
		// Ids ticked so far, as strings; used below to restore each row's checkbox.
		deletecat_v = (Vector) table.get("deletecat_v");
		try {
			conn = getDefaultConnection(CLASS_ID, false);

			// Rows are limited to the session's enterprise; a non-empty search name, quoted by
			// SQLHelper.stringQuote, is itself the LIKE pattern and is upper-cased like the
			// column, so the match ignores case.
			String selectall = "select distinct category_id, category_name, comments from SI_DMS_CATEGORIES where enterprise_id = "+enter_id +(searchName.length() ==0 ? "" :" AND UPPER(CATEGORY_NAME) LIKE UPPER('"+ SQLHelper.stringQuote(searchName)+"')");
			Logger.debug(CLASS_ID, "get available categories query: " + selectall, null);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(selectall);

			ArrayList available_categories = new ArrayList();

			while (rs.next()) {
				// Every row is read, but only those the scroller accepts for the current page are
				// turned into maps.
				if (scroller.next()) {
					HashMap d = new HashMap();
					
					String category_id = rs.getString(1);
					ArrayList values = new ArrayList(); 
					
					// Values are fetched on the same connection; a value longer than
					// Documentassigncats.MAX_VALUE_LEN keeps its full text under value and only
					// its first MAX_VALUE_LEN characters under dispvalue.
					Vector v = Documentassigncats.getValuesForCategory(conn, "-1", category_id, enter_id+"", "bottom");
					for (int i = 0 ;i< v.size(); i ++)
					{
						HashMap value = new HashMap();
						String w = v.elementAt(i).toString();
						String b1 = w;
						if (w.length() > Documentassigncats.MAX_VALUE_LEN) {
							b1 = w.substring(0, Documentassigncats.MAX_VALUE_LEN) ;
						}

						value.put("value", w);
						value.put("dispvalue", b1);
						
						value.put("value",v.elementAt(i).toString());
						values.add(value);
					}

					
					d.put("values", values);
					
					d.put("catname", rs.getString(2));
					d.put("comment", rs.getString(3));
					
					// The selection vector holds ids as the strings posted by the form, so the int
					// id is turned into a string before the lookup; for example, id 7 shows as
					// checked when deletecat_v contains "7".
					if (deletecat_v.contains("" + rs.getInt(1)))
						d.put("available_category_id_checkflag", "checked");
					else
						d.put("available_category_id_checkflag", "");
					
					d.put("available_category_id", "" + rs.getInt(1));
					d.put("categoryid", "" + rs.getInt(1));
					d.put("page", getStringParameterValue("apage", "1", 0));
					d.put("dependentflag", "0");
					
					// A category referenced from SI_DMS_LIFECYCLE_CATEGORIES gets dependentflag 1;
					// a failed lookup leaves 0.
					if(hasCategoryDependent(conn, category_id )) {
						d.put("dependentflag", "1");
					}
					
					triggerRowColor(d);
					available_categories.add(d);
				}
			}
			table.put("available_categories", available_categories);

			scroller.apply(table, null);

			return table;
		} catch (Exception e) {
			table.put("err_alert", getResource().getString("ERROR_ALERT"));
			Logger.error(CLASS_ID, " exception : " + e.getMessage(), null);
			return table;
		} finally {
			// Done in finally so the result set, statement and connection are released even when
			// the query fails.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(conn);
		}
	}

	@Override
	HashMap validateFormData() {
		HashMap storable = getSessionData();
		Connection conn = null;
		CallableStatement stmt = null;

		String enterpriseid = getSession().getValue("enterpriseid")
		.toString();

		Logger.debug(CLASS_ID, "Validate page data", null);

		String button = getStringParameterValue("execute_action");
		// The selection persists in the session across pages; a fresh vector is used when none is
		// stored.
		Vector deletecat_v = (Vector) storable.get("deletecat_v");
		if (deletecat_v == null) {
			deletecat_v = new Vector();
		}
		String[] listavalcats = {};
		if (getStringParameterValues("available_category_id") != null)
			listavalcats = getStringParameterValues("available_category_id");
		Logger.debug(CLASS_ID," available ctas size in this page ="+listavalcats.length, null);
		for (int i = 0; i < listavalcats.length; i++) {
			Logger.debug(CLASS_ID, "listavalcats[]: " + listavalcats[i], null);
		}
		Logger.debug(CLASS_ID, "11 deletecat size: " + deletecat_v.size(), null);
		// Only ids shown on the posted page are touched: an id whose av<id> checkbox is absent is
		// removed, and a ticked one is added once. For example, with deletecat_v [3, 7], page ids
		// 7 and 9 and only av9 ticked, the result is [3, 9]; id 3 is from another page, so it
		// stays.
		for (int i = 0; i < listavalcats.length; i++) {
			if ((getStringParameterValue("av" + listavalcats[i])) == null)// the category is not selected
			{// de-select
				if (deletecat_v.contains(listavalcats[i])) {
					deletecat_v.remove(listavalcats[i]);
				}
			} else {
				if (!deletecat_v.contains(listavalcats[i])) {
					deletecat_v.add(listavalcats[i]);
				}
			}
		}
		Logger.debug(CLASS_ID, "22  deletecat size: " + deletecat_v.size(),
				null);

		storable.put("deletecat_v", deletecat_v);
		if (button == null) {
			storable.put("err_alert", getResource().getString("ERROR_ALERT"));

			Logger.error(CLASS_ID, "action is null ", null);
		} else if ((button.equals("scrollerbarl"))
				|| (button.equals("search"))) {
			// Paging and search rebuild the page data; the map it returns is not used here.
			producePageData();
		} else if (button.equals("gosp")) {
			int userid = Integer.parseInt(getSession().getValue(
					"userid").toString());
			Logger.debug(CLASS_ID, "login user id=" + userid, null);
			boolean flag = true;
			try {
				conn = getDefaultConnection(CLASS_ID, false); // autocommit set to
																// false
				Logger.debug(CLASS_ID, "deletecat_v size ="
						+ deletecat_v.size(), null);
				// One callable statement is prepared and reused for every delete.
				stmt = conn.prepareCall(Dashboardedit
						.prepareSQLQuery(Documentcatedit.si_relationships,
								"SI_DMS_SV.process_dms_Category"));
				for (int i = 0; i < deletecat_v.size(); i++) {
					Logger.debug(CLASS_ID, " delete category id="
							+ deletecat_v.get(i).toString(), null);
					long result = Long
							.parseLong(deletecat_v.get(i).toString());

					// once a deletion fails, the remaining ones are skipped
					flag = flag && Documentcatedit.processCategories(conn, stmt,
							result, "", "", "", "DELETE", ""
							+ userid, enterpriseid);
				}
			} catch (Exception e) {
				flag = false;
				storable.put("err_alert", getResource().getString(
						"ERROR_ALERT"));
				Logger
				.error(CLASS_ID, " exception : " + e.getMessage(),
						null);
			} finally {
				try {
					// All deletes commit together or none do; after a commit storable becomes
					// null, so the method then returns null instead of the session map.
					if (flag) {
						conn.commit();
						Logger.debug(CLASS_ID,
								"success to call all stored procedure", null);
						storable = null;
					} else {
						conn.rollback();
						Logger.error(CLASS_ID, " roll back !", null);
					}
				} catch (SQLException e) {
					Logger.error(CLASS_ID, " sql exception: "
							+ e.getMessage(), null);
				} catch (Exception e) {
					Logger.error(CLASS_ID,
							" error before commit or rollback! "
							+ e.getMessage(), null);
				} finally {
					SQLHelper.closeStatement(stmt);
					returnConnection(conn);
				}
			}
		}
		return storable;
	}

	@Override
	String getTemplateName() {
		return "document_cats.htmp";
	}

	@Override
	String getSubmitPage() {
		// Math.random makes each submit URL differ from the last.
		return "Documentcats?random=" + Math.random();
	}

	@Override
	String getCancelPage() {
		return "Managedocuments?random=" + Math.random();
	}

	@Override
	protected Object[] getAllowences() {
		return Documentmanager.ALLOWED_RESPS;
	}

	 /**
	  * check the category dependent or not
	  * @param conn the connection to use
	  * @param catid the category id
	  * @return true if the category is used by a lifecycle
	  */
	public static boolean hasCategoryDependent(Connection conn, String catid) {
		// Returns true only when SQLHelper.executeQuery returns a count above zero for this id;
		// catid is inserted unquoted into the SQL, and any exception is logged and yields false.
		boolean hasDependent = false;
		try {
			String selectall = "SELECT CATEGORY_ID FROM SI_DMS_LIFECYCLE_CATEGORIES WHERE CATEGORY_ID = "+catid ;

			Logger.debug(CLASS_ID, "find category dependent query: " + selectall, null);
			
			int rows = SQLHelper.executeQuery(conn, selectall );
			if ( rows > 0 ) { /* There are records */
				hasDependent = true;
			}

		}  catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: " + e, e);
		} 
		return hasDependent;
	}
}
