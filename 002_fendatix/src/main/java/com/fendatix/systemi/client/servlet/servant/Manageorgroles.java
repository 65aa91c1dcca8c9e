/*
 * Builds the data map for the org roles list page, with an optional filter on role name. Two
 * correlated subqueries count each role's activities and objects, and each count picks the edit
 * image for its column. Each row also carries a shortened description and the full description
 * with line breaks turned into HTML breaks, plus the org level entry id and the formatted start
 * and end dates. The scroller keeps only the current page's rows, which are stored under "roles".
 * A failure is logged and turned into a localized alert, and resources are released in finally.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is to handle the incoming request for Org Roles master data entry. This
 * produces data records to be shown in the list.
 */
public class Manageorgroles extends BaseFormProcessor {

	private ScrollHelper scroller;

	private String CLASS_ID = "Manageorgroles";

	public Manageorgroles() {
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	HashMap producePageData() {
		HashMap data = new HashMap();
		data.put("APP_ADM", "_on");
		data.put("error_alert", "");

		Connection conn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		DateConverter dateConv = DateConvFactory.getInstance("DATE_ONLY");
		ArrayList al = null;
		HashMap rd = null;
		String rowColor = "";
		String searchName = "";
		String notes = "";
		String note = "";

		String page = "1";
		if (getStringParameterValue("search1") != null)
			data.put(":x_search", getStringParameterValue("search1"));
		String sbuff = "";

		String dummy = getStringParameterValue("search1");
		if (dummy == null) {
			dummy = "";
		}
		searchName = dummy;
		data.put("Search", dummy);
		// page scrolling

		String diff = "";
		String cpage = "";
		// An absent or empty page parameter means page 1. Otherwise the scroller reads the page
		// from the request, and cpage echoes the raw value into each row.
		if (getStringParameterValue("page") == null) {
			scroller.setPage(1);
			cpage = "1";
		}

		else if (getStringParameterValue("page").equals("")) {
			scroller.setPage(1);
			cpage = "1";

		} else {
			scroller.setPage(req);
			cpage = getStringParameterValue("page");
		}

		// Carries the encoded search term into the paging links, plus a random number that makes
		// the string differ on each request.
		diff = new StringBuffer().append("&").append("search1=").append(HttpUtils.urlEncode(dummy)).toString();
		diff = new StringBuffer().append(diff).append("&random=").append(UNIQUE_GEN.nextInt()).toString();

		data.put(".customizer", diff);

		int temp_enterprise_id = ((Integer) getSession().getValue("enterpriseid")).intValue();
		// ACTIVITY_COUNT and OBJECT_COUNT each count the rows in the related view that share the
		// role's ROLE_ID, and the outer query is limited to the session's enterprise.
		sbuff = "select ROLE_ID, ROLE_NAME, DESCRIPTION,ORG_LEVEL_ENTRY_ID, "
				+ " START_DATE, END_DATE, (select count(ACTIVITY_ID) from SI_ROLE_ACTIVITIES_V b"
				+ " where b.ROLE_ID=a.ROLE_ID) ACTIVITY_COUNT, (select count(OBJECT_ID) from SI_ROLE_OBJECTS_V b"
				+ " where b.ROLE_ID=a.ROLE_ID) OBJECT_COUNT  from SI_ROLES_V a where ENTERPRISE_ID=" + temp_enterprise_id;
		// The filter adds the only placeholder, so it binds at index 1 and only when the term is
		// non-empty. Any wildcards come from the user.
		if (searchName.length() > 0) {
			sbuff = sbuff + " and upper(ROLE_NAME) like upper(?) ";
		}
		sbuff = sbuff + "order by  CREATION_DATE DESC";
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			prep = SQLHelper.prepareStatement(conn, sbuff);
			if (prep != null) {
				if (searchName.length() > 0) {
					prep.setString(1, searchName);
				}
				rs = SQLHelper.executeQuery(conn, prep);
				al = new ArrayList();
				while (rs.next()) {

					if (scroller.next()) {
						rd = new HashMap();
						rd.put("org_role_id", "" + rs.getInt("role_id"));
						rd.put(":search_name", dummy);
						rd.put("page", cpage);
						rd.put("org_role_name", rs.getString("role_name"));
						rd.put(":org_role_name", rs.getString("role_name"));
						rowColor = "";
						note = rs.getString("DESCRIPTION");
						// Declared inside the loop, so each row's summary starts empty and a null
						// description yields an empty summary.
						String address1 = "";
						if (note != null) {
							// For notes over 50 characters the summary is cut first, and only then
							// are CRLF pairs in the full text turned into <br>. A 120-character
							// note gives a 53-character summary, while shorter notes keep their
							// raw line breaks.
							if (note.length() > 50) {
								address1 = note.substring(0, 50) + "...";
								note = AroundString.replaceAll(note, "\r\n", "<br>");
							}// end for if

							else
								address1 = note;// end for else
						} // end for outter if

						rd.put("org_role_description", EscapeHelper.rolloverString(note));

						rd.put("org_role_descript", address1);

						rd.put("org_level_id", rs.getString("ORG_LEVEL_ENTRY_ID"));

						rd.put("start_date", dateConv.dateToString(rs.getTimestamp("start_date")));
						rd.put("end_date", dateConv.dateToString(rs.getTimestamp("end_date")));

						// A role with at least one activity gets the 18x15 pencil image, otherwise
						// the 60x9 assign image. Objects below follow the same rule.
						if( rs.getInt("ACTIVITY_COUNT") > 0 )
							rd.put(".editactivities","new_pencil.gif\" width=18 height=15 border=\"0\" ");
						else
							rd.put(".editactivities","assign_now.gif\" width=60 height=9 border=\"0\" ");

						if( rs.getInt("OBJECT_COUNT") > 0 )
							rd.put(".editobjects","new_pencil.gif\" width=18 height=15 border=\"0\" ");
						else
							rd.put(".editobjects","assign_now.gif\" width=60 height=9 border=\"0\" ");

						rowColor = "";
						note = "";
						// These base-class calls add per-row keys before the row is added to the
						// list.
						applyUniqueId(rd);
						triggerRowColor(rd);
						al.add(rd);
					}

				}
				data.put("roles", al);
				// Runs only when a statement was prepared, and is passed diff so that page links
				// keep the search.
				scroller.apply(data, diff);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQLException:" + e.getMessage(), null);
			// Both handlers log the exception and put in the localized alert; the map built so far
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
		return "org_manage_roles_template.htmp";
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
