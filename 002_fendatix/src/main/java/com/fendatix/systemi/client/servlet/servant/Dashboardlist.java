/*
 * Produces the WML list of dashboards that the session user is linked to within the session's
 * enterprise, one card entry per dashboard, for the wap/dashboard_list.wml template. A single
 * query fills dashlist on the session page map, the pooled connection is returned afterwards, and
 * submit and cancel both go to the root page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Dashboardlist extends BaseFormProcessor {
	private static final String CLASS_ID					= "Dashboardlist";

	public Dashboardlist() {
		setPopup(true);
	}

	@Override
	HashMap producePageData() {
		final SessionHelper page = getSessionData();

		Connection conn = null;

		try {
			conn = getDefaultConnection(CLASS_ID, true);

			final ArrayList dashList = new ArrayList();
			final ArrayList presentList = new ArrayList();

			// only the dashboards the user has access rights to
			SQLHelper.executeQuery(conn, "SELECT SI_DASHBOARDS.DASHBOARD_NAME,  SI_DASHBOARDS.DASHBOARD_ID  FROM SI_DASHBOARDS, SI_USER_DASHBOARDS  WHERE SI_USER_DASHBOARDS.USER_ID = "+getSession().getValue("userid").toString()+" AND\t   \tSI_DASHBOARDS.ENTERPRISE_ID = "+getSession().getValue("enterpriseid").toString()+" AND\t   \tSI_USER_DASHBOARDS.DASHBOARD_ID = SI_DASHBOARDS.DASHBOARD_ID ",
					new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					// count starts at 1 and is incremented before it is used, so the first
					// dashboard gets cardnum "2", the second "3", and so on.
					int count = 1;
					while (rs.next()) {
						count++;
						final HashMap attribs = new HashMap();
						final HashMap dashInfo = new HashMap();
						// Each row map carries what the template needs for one card: base
						// directory, escaped name, card number, session id and dashboard id.
						attribs.put("base", getDirectory());

						// doubles the $ signs for WML; the template encodes & and the like
						attribs.put("dashboardname",DateUtils.replaceSpecialChar(rs.getString(1)));
						attribs.put("cardnum",""+count);
						attribs.put("wap_session", getSession().getId());
						attribs.put("dashboard_id", rs.getString(2));

						dashList.add(attribs);

					}
				}
			});

			page.put("dashlist", dashList);

		} catch (Exception e) {
			// On failure dashlist is not put for this request, and only the exception text is
			// logged, without a stack trace.
			Logger.error(CLASS_ID, "Exception: " + e.toString(), null);
		} finally {

			if ( conn != null ) {
				returnConnection (conn);
			}
		}
		Logger.debug(CLASS_ID, "leave dashboardlist producepagedate", null);

		return page;
	}

	@Override
	HashMap validateFormData() {
		// nothing
		return null;
	}

	String getTemplateName() {
		return "wap/dashboard_list.wml";
	}

	@Override
	String getSubmitPage() {
		return "/";
	}

	@Override
	String getCancelPage() {
		return getSubmitPage();
	}

}
