/*
 * Lists the dependencies recorded in SI_METRIC_GROUP_USER_METRIC2_V for each id posted as id0 to
 * id<len-1> in the given metric group, so the user can tick which ones to clear. producePageData
 * builds metrics_list with each id's dependency rows, and check_list mapping checkname<i> to the
 * posted index<i>. On submit the work passes to Clearmetricstogroups, and the submit page carries
 * the unticked rows back as id_list.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Metassignpopup extends BaseFormProcessor {

	private Connection connection;
	PreparedStatement csmt = null;
	private static final String CLASS_ID = "Metassignpopup";

	ResultSet rs = null;

	public Metassignpopup() {
		super();
		setPopup(true);
	}

	HashMap producePageData() {
		HashMap resultss = getSessionData();
		// The session map is cleared on every display, so nothing from an earlier popup carries
		// over.
		resultss.clear();

		resultss.put("title", "Resolve infolet dependencies");

		try {
			connection = getDefaultConnection(CLASS_ID, false);
			req.getParameterNames();

			Vector arrlist = new Vector();
			Vector arrlist1 = new Vector();

			// len sets how many id<i>/index<i> pairs are read.
			int total = Integer.parseInt(getStringParameterValue("len"));
			resultss.put("number", getStringParameterValue("len"));
			resultss.put("x_metric_group_name", getStringParameterValue("x_metric_group_name"));
			resultss.put("x_metric_grp_id", getStringParameterValue("x_metric_grp_id"));
			resultss.put("x_enterprise_id", getSession().getValue("enterpriseid").toString());
			for (int i = 0; i < total; i++) {
				String metricId = getStringParameterValue(new StringBuffer().append("id").append(i).toString());
				String rowIndex = getStringParameterValue(new StringBuffer().append("index").append(i).toString());
				HashMap proj_info = new HashMap();
				HashMap proj_info1 = new HashMap();
				// The result set and statement from the previous iteration are closed before these
				// fields are replaced.
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(csmt);
				csmt = connection
						.prepareStatement("select k.user_name user_name, k.dependency_type dependency_type, k.dependency_name dependency_name, k.metric_name metric_name, nvl(k.dashboard_name,'9999') dashboard_name from SI_METRIC_GROUP_USER_METRIC2_V k where k.metric_id=? and k.metric_group_id=?");
				csmt.setString(1, metricId);
				csmt.setString(2, getStringParameterValue("x_metric_grp_id"));
				proj_info.put("checkbox", new StringBuffer().append("checkbox").append(i).toString());
				proj_info.put("checkvalue", metricId);
				proj_info1.put("checkname", new StringBuffer().append("checkname").append(i).toString());
				proj_info1.put("checkid", rowIndex);
				rs = csmt.executeQuery();
				Vector arrlist2 = new Vector();
				// Row shading restarts for each id's dependency list.
				setDarkRowColor(true);
				while (rs.next()) {
					// metric_name is overwritten by each row, so it ends with the last row's
					// value, and it stays unset when the id has no rows.
					proj_info.put("metric_name", rs.getString("metric_name"));
					HashMap proj_info3 = new HashMap();
					String dash = rs.getString("dashboard_name");
					// '9999' marks a dependency without a dashboard
					if (dash.equals("9999"))
						proj_info3.put("dependency_name", rs.getString("dependency_name"));
					else
						proj_info3.put("dependency_name", new StringBuffer().append(dash).append(" - ").append(rs.getString("dependency_name")).toString());
					proj_info3.put("dependency_type", rs.getString("dependency_type"));
					proj_info3.put("dependency_user", rs.getString("user_name"));

					triggerRowColor(proj_info3);
					arrlist2.add(proj_info3);

				}
				HashMap[] structarray1 = new HashMap[arrlist2.size()];
				arrlist2.copyInto(structarray1);
				proj_info.put("dependencies_list", structarray1);

				arrlist.add(proj_info);

				arrlist1.add(proj_info1);

			}
			HashMap[] structarray = new HashMap[arrlist.size()];
			arrlist.copyInto(structarray);
			resultss.put("metrics_list", structarray);
			HashMap[] structarray1 = new HashMap[arrlist1.size()];
			arrlist1.copyInto(structarray1);
			resultss.put("check_list", structarray1);

		} catch (SQLException e){
			resultss.put("err_alert",e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(csmt);
			returnConnection(connection);
		}
		return resultss;
	}

	/**
	 * Returns null when Clearmetricstogroups reports no error. Otherwise its error text, or the
	 * exception text if serve throws, goes into err_alert prefixed with "Error:".
	 */
	@Override
	HashMap validateFormData() {
		HashMap resultss = getSessionData();
		String errso = null;
		String err = null;
		int sv = 0;
		Clearmetricstogroups cs = new Clearmetricstogroups();
		try {
			cs.serve(req, resp, servlet);
			err = cs.getresult();
			if (err == null)
				sv = 1;

		} catch (Exception nuke) {
			err = nuke.toString();
		}

		if (sv == 1)
			return null;

		else {
			errso = err;

			resultss.put("err_alert", new StringBuffer().append("Error:").append(errso).toString());
			Logger.debug(CLASS_ID, new StringBuffer().append("Error:").append(errso).toString(), null);

			return resultss;
		}

	}

	@Override
	String getTemplateName() {
		return "metricmgr_metassign_popup_template.htm";
	}

	/**
	 * Appends "?flag=1&id_list=" and then, for each i below number whose checkbox<i> was not
	 * posted, the checkname<i> value and a comma. Example: number 3 with only checkbox1 ticked,
	 * checkname0 = 4 and checkname2 = 9 gives str + "?flag=1&id_list=4,9,".
	 */
	String addtags(String str) {
		int num = Integer.parseInt(getStringParameterValue("number"));
		String ref = "?flag=1&id_list=";
		for (int i = 0; i < num; i++) {
			if (getStringParameterValues(new StringBuffer().append("checkbox").append(i).toString()) == null) {
				String name = getStringParameterValue(new StringBuffer().append("checkname").append(i).toString());
				Logger.debug(CLASS_ID, new StringBuffer().append("inside:").append(name).toString(), null);
				ref = new StringBuffer().append(ref).append(name).append(",").toString();
			}

		}
		return new StringBuffer().append(str).append(ref).toString();

	}

	
	String getSubmitPage() {
		return addtags("Submitnclosespl");
	}

	
	String getCancelPage() {
		return "";
	}

	
	String getExpiredPage() {
		return "Expiredpopup";
	}

}
