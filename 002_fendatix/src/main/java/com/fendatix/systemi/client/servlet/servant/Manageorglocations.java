/*
 * Builds the data map for the org locations list page. It reads an optional name search and a page
 * number from the request, queries the enterprise's locations newest first, and lets the scroller
 * pick which rows belong on the requested page. Each kept row becomes a map with the id, name, a
 * shortened and a full description, and the formatted start and end dates. The rows are stored
 * under "locations" before the scroller adds its paging data. A failure is logged and shows up as
 * a localized error alert, and the result set, statement and connection are released in the
 * finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is to handle the incoming request for Org Locations master data entry.
 * This produces data records to be shown in the list.
 */
public class Manageorglocations extends BaseFormProcessor {

	/**
	 * Paging state kept on the instance; producePageData sets its page on every call before it
	 * walks the result set.
	 */
	private ScrollHelper scroller;

	private String CLASS_ID = "Manageorglocations";

	public Manageorglocations() {
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	/**
	 * "error_alert" starts empty so the template always finds the key; it is replaced only when
	 * the query fails.
	 */
	HashMap producePageData() {
		HashMap data = new HashMap();
		data.put("APP_ADM", "_on");
		data.put("error_alert","");

		Connection conn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		DateConverter dateConv = DateConvFactory.getInstance("DATE_ONLY");
		ArrayList al = null;
		HashMap rd = null;
		String rowColor = "";
		String searchName = "";
		String address1 = "";
		String address2 = "";
		String address = "";

		if (getStringParameterValue("search1") != null)
			data.put(":x_search", getStringParameterValue("search1"));
		String page = "1";
		if (getStringParameterValue("page") != null) {
			page = getStringParameterValue("page");
			data.put("page", page);
		}

		String sbuff = "Select LOCATION_ID, LOCATION_NAME, DESCRIPTION, START_DATE, END_DATE from SI_ORG_LOCATIONS_V ";
		int temp_enterprise_id = ((Integer) getSession().getValue("enterpriseid")).intValue();
		// The listing is limited to the enterprise whose id the session holds under
		// "enterpriseid".
		String str = sbuff + " where enterprise_id = "+temp_enterprise_id;
		String dummy= getStringParameterValue("search1");
		if (dummy == null) {
			dummy ="";
		}
		searchName = dummy;
		data.put("Search", dummy);
		// The LIKE clause and its placeholder are added only for a non-empty search, so the bind
		// below must stay under the same test. The value is bound as typed, so any wildcards come
		// from the user: "ware%" matches names starting with WARE, ignoring case.
		if(dummy.length() > 0) {
			str = str + " and upper(LOCATION_NAME) like upper(?)";
		}
		String resort = " order by  CREATION_DATE DESC";
		str = str + resort;

		Logger.debug(CLASS_ID, "query=" + str, null);
		String diff = "";

		String cpage = "";

		// An absent or empty page parameter means page 1. Otherwise the scroller reads the page
		// from the request itself, and cpage echoes the raw value into each row.
		if (getStringParameterValue("page") == null) {
			scroller.setPage(1);
			cpage = "1";
		} else if (getStringParameterValue("page").equals("")) {
			scroller.setPage(1);
			cpage = "1";
		} else {
			scroller.setPage(req);
			cpage = getStringParameterValue("page");
		}

			// The URL-encoded search term goes into the paging string so page links keep the
			// filter. A random number from UNIQUE_GEN is appended, so the string differs on each
			// request.
			diff = new StringBuffer().append("&").append("search1=").append(HttpUtils.urlEncode(dummy)).toString();

		diff = new StringBuffer().append(diff).append("&random=").append(UNIQUE_GEN.nextInt()).toString();

		data.put(".customizer", diff);
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			prep = SQLHelper.prepareStatement(conn, str);
			if (prep != null) {
				if (dummy.length() > 0) {
					prep.setString(1, searchName);
				}
				rs = SQLHelper.executeQuery(conn, prep);
				al = new ArrayList();
				while (rs.next()) {
					String note = "";

					// Every row is read, but only the rows the scroller accepts for the current
					// page become maps.
					if (scroller.next()) {
						rd = new HashMap();
						rd.put("location_id", "" + rs.getInt("location_id"));
						rd.put(":search_name", dummy);
						rd.put("page", cpage);
						rd.put("location_name", rs.getString("location_name"));
						rowColor = "";
						note = rs.getString("DESCRIPTION");
						// A description longer than 50 characters is cut to its first 50 plus
						// "...", so a 60-character note shows as 53 characters. The full text goes
						// through EscapeHelper.rolloverString for the rollover field.
						if (note != null) {
							if (note.length() > 50) {
								address1 = note.substring(0, 50) + "...";
							}// end for if
							else
								address1 = note;// end for else
						} // end for outter if
						rd.put("org_location_description", EscapeHelper.rolloverString(note));
						rd.put("org_location_descript", address1);
						// Reset so that a following row with a null description shows an empty
						// summary and not this row's text.
						address1 = "";
						address2 = "";
						rd.put("start_date", dateConv.dateToString(rs.getTimestamp("start_date")));
						rd.put("end_date", dateConv.dateToString(rs.getTimestamp("end_date")));
						// These base-class calls add per-row keys before the row is stored.
						applyUniqueId(rd);
						triggerRowColor(rd);
						al.add(rd);
					}

				}

				data.put("locations", al);
				// Reached only when a statement was prepared; diff is passed so that paging links
				// keep the search.
				scroller.apply(data, diff);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQLException:" + e.getMessage(), null);
			// Both handlers log the exception and put the localized alert text in place; the map
			// is still returned.
			data.put("error_alert", this.getResource().getString("error_alert"));
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception:" + e.getMessage(), null);
			data.put("error_alert", this.getResource().getString("error_alert"));
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(prep);
			returnConnection(conn);
		}
		return data;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "org_manage_locations_template.htmp";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

	protected Object[] getAllowences() {
		return Appsetup.ALLOWED_RESPS;
	}
}
