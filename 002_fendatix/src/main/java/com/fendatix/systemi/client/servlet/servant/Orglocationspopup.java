/*
 * Shows a popup listing the active organisation locations of the session's enterprise, optionally
 * narrowed by search1 and paged by a ScrollHelper. producePageData builds and runs the query and
 * keeps only the rows the scroller accepts. It stores them under "locations" together with the
 * search text and a customizer string. There is no submit handling: validation and both target
 * pages return null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Orglocationspopup extends BaseFormProcessor {
	protected static String CLASS_ID = "Orglocationspopup";

	public Orglocationspopup() {
		setPopup(true);
	}

	HashMap producePageData() {
		HashMap hm = new HashMap();
		// The enterprise id is an int, so only its number goes into the query text.
		int ent_id = ((Integer) getSession().getValue("enterpriseid")).intValue();
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		ScrollHelper scroller = new ScrollHelper(10, 5);

		String paging = "";
		if (getStringParameterValue("search1") != null) {
			hm.put(":x_search", getStringParameterValue("search1"));
		}

		String page = "1";

		if (getStringParameterValue("page") != null) {
			hm.put("page", getStringParameterValue("page"));
		}

		String search = getStringParameterValue("search1");
		if (search == null) {
			search = "";
		}
		hm.put("Search", search);

		String query = "";
		// A missing or empty page parameter starts at page 1; otherwise the scroller reads its
		// page from the request.
		if (getStringParameterValue("page") == null) {
			scroller.setPage(1);
			page = "1";
		} else if (getStringParameterValue("page").equals("")) {
			scroller.setPage(1);
			page = "1";
		} else {
			scroller.setPage(req);
		}

		String searchname = "&search1=" + HttpUtils.urlEncode(search);
		// The customizer carries the URL-encoded search text plus a fresh UNIQUE_GEN number.
		String customizer = searchname + "&random=" + UNIQUE_GEN.nextInt();

		hm.put(".customizer", customizer);

		query = "select LOCATION_ID, LOCATION_NAME, DESCRIPTION " + " from SI_ORG_LOCATIONS_ACTIVE_V " + " where ENTERPRISE_ID=" + ent_id;
		// The search text is bound to LIKE unchanged, so without wildcards it matches only whole
		// names, ignoring case; "ware%" would match "Warehouse 1".
		if (search.length() > 0) {
			query += " and upper(LOCATION_NAME) like upper(?)";
		}

		query += " order by LOCATION_NAME";

		try {
			con = getDefaultConnection(CLASS_ID, false);
			pstmt = SQLHelper.prepareStatement(con, query);
			if (pstmt != null) {
				if (search.length() > 0) {
					pstmt.setString(1, search);
				}
				rs = SQLHelper.executeQuery(con, pstmt);

				ArrayList rows = new ArrayList();
				while (rs.next()) {
					// Every row is read, but only the rows the scroller accepts for the current
					// page are kept.
					if (scroller.next()) {
						HashMap btrequest = new HashMap();
						btrequest.put("loc_id", rs.getString("LOCATION_ID"));
						btrequest.put("loc_name", rs.getString("LOCATION_NAME"));
						btrequest.put("loc_desc", rs.getString("DESCRIPTION"));
						applyUniqueId(btrequest);
						triggerRowColor(btrequest);
						rows.add(btrequest);
					}
				}
				hm.put("locations", rows);

				scroller.apply(hm, customizer);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);
			hm.put("error_alert", getResource().getString("error_alert"));
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
			hm.put("error_alert", getResource().getString("error_alert"));
		} finally {
			// The result set, statement and connection are released whether or not the query
			// succeeded.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);
			returnConnection(con);
		}
		return hm;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "org_locations_popup_template.htmp";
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
