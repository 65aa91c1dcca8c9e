/*
 * Backs a popup form for adding or editing a Y-axis data filter. On display, producePageData
 * echoes the request ids into the session data map, sets edit-mode flags and prefills, and builds
 * one button map per X-axis label read through Filterchartutil. On submit, validateFormData
 * normalises the expression's parentheses. It then either replaces the edited entry or appends a
 * new one in the session filter list kept under presentation_id. getSubmitPage and getCancelPage
 * both return the same panel URL, carrying the ids back.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Filterdatayaxis extends BaseFormProcessor {
	static final String CLASS_ID = "Filterdatayaxis";
	public Filterdatayaxis() {
		setPopup(true);
	}
	HashMap producePageData() {
		HashMap data = getSessionData();
		data.put("ERR_MSG", "");
		Connection conn = null;
		try {
		// Clearing the shared session map drops every key left from earlier requests, so only the
		// keys put below are present afterwards.
		data.clear();
		// Missing ids default to -1 and are echoed back as strings, so the template and the later
		// submit see the same values.
		int dash_view_id = getIntParameterValue("dash_view_id", -1, 0);
		int dashboardid = getIntParameterValue("dashboardid", -1, 0);
		int presentation_id = getIntParameterValue("presentation_id", -1, 0);
		int presentid = getIntParameterValue("presentid", -1, 0);
		String targetpanel = getStringParameterValue("target_panel", "", 0);
		String isedit = getStringParameterValue("isedit", "false", 0);
		int editnum = getIntParameterValue("editnum", -1, 0);
		// Throws if the session holds no userid; the catch below logs it and the page is returned
		// without the xbuttons list.
		String userid = getSession().getValue("userid").toString();
		data.put("dash_view_id", ""+dash_view_id);
		data.put("dashboardid", ""+dashboardid);
		data.put("presentation_id", ""+presentation_id);
		data.put("presentid", ""+presentid);
		data.put("target_panel", targetpanel);
		data.put("isedit", isedit);
		data.put("editnum", ""+editnum);
		// Defaults for a new filter are needthreshold on and needconnector off; edit mode swaps
		// both.
		data.put("needthreshold", "1");
		data.put("needconnector", "0");
		// In edit mode the form is prefilled from x_filter_exp and x_one_time, and the name is
		// always empty; one_time_checked is set only when x_one_time equals Y, ignoring case.
		if (isedit.equalsIgnoreCase("true")) {
			data.put("needthreshold", "0");
			data.put("needconnector", "1");
			String filtername = "";
			String filterexp = getStringParameterValue("x_filter_exp", "", 0);
			String one_time_filter = getStringParameterValue("x_one_time", "", 0);
			data.put("filter_name", filtername);
			data.put("filter_expression", filterexp);
			if (one_time_filter.equalsIgnoreCase("Y")) {
				data.put("one_time_checked", "checked");
			}
		}
		// Exactly one of chartlevel and dashlevel holds an empty map and the other is null: chart
		// level when presentation_id is positive, dashboard level otherwise, including the -1
		// default.
		if (presentation_id > 0) {
			data.put("chartlevel", new HashMap());
			data.put("dashlevel", null);
		} else {
			data.put("chartlevel", null);
			data.put("dashlevel", new HashMap());
		}
		// The connection is used only for the label-type lookup and is handed back in the finally
		// block, even when it is still null.
		conn = getDefaultConnection(CLASS_ID, false);
		ArrayList xbuttons = new ArrayList();
		//get all the X-axis button labels
		ArrayList labeltypes = Filterchartutil.getAllXLabelTypes(conn, getSession(), dashboardid, presentid, userid);
		Vector allxlabels = Filterchartutil.getAllXLabels(labeltypes);
		//construct the array of x label buttons
		for (int i = 0; i < allxlabels.size(); i++) {
			HashMap aXButton = new HashMap();
			aXButton.put("dash_view_id", ""+dash_view_id);
			aXButton.put("dashboardid", ""+dashboardid);
			aXButton.put("presentation_id", ""+presentation_id);
			aXButton.put("presentid", ""+presentid);
			// xlabelpos is the zero-based index into allxlabels, so the first button gets 0 and
			// the third gets 2.
			aXButton.put("xlabelpos", ""+i);
			aXButton.put("xbutton", Filterchartutil.upperFirstChar(Filterchartutil.getOneXLabel(allxlabels, i)));
			addLabelNames(aXButton);
			xbuttons.add(aXButton);
		}
		data.put("xbuttons", xbuttons);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "????? exception: "+e, e);
		} finally {
			returnConnection(conn);
		}
		return data;
	}
	HashMap validateFormData() {
		Logger.debug(CLASS_ID, "enter validateFormData.....", null);
		SessionHelper data = getSessionData();
		String submit_flag = getStringParameterValue("submit_flag");
		// A submit_flag of produce only rebuilds the page data and returns the session map; no
		// filter is saved.
		if ("produce".equals(submit_flag)) {
			producePageData();
			return data;
		}
		int savetodb = getIntParameterValue("savetodb", -1, 0);
		int dash_view_id = getIntParameterValue("dash_view_id", -1, 0);
		int dashboardid = getIntParameterValue("dashboardid", -1, 0);
		int presentation_id = getIntParameterValue("presentation_id", -1, 0);
		int presentid = getIntParameterValue("presentid", -1, 0);
		String isedit = getStringParameterValue("isedit", "false", 0);
		int editnum = getIntParameterValue("editnum", -1, 0);
		Logger.debug(CLASS_ID, "editNum: "+editnum, null);
		try {
			String filtername = "";
			String one_time_filter = getStringParameterValue("one_time_filter", "", 0);
			String filterexp = getStringParameterValue("expression", "", 0);
			// The expression is wrapped in one pair of parentheses unless it is longer than five
			// characters and already starts with (( and ends with )). For example, (x=1) and (y=2)
			// starts with a single ( and becomes ((x=1) and (y=2)), while ((x=1)), of length 7, is
			// kept; an empty expression stays empty.
			if (filterexp.length() > 0) {
				int explength = filterexp.length();
				if (!((explength > 5) && (filterexp.charAt(0) == '(') && (filterexp.charAt(1) == '(') && (filterexp.charAt(explength - 2) == ')') && (filterexp.charAt(explength - 1) == ')'))) {
					filterexp = "("+filterexp+")";
				}
			}
			Logger.debug(CLASS_ID, "filter name, exp, one_time_filter: "+filtername+", "+filterexp, null);
			// Changes to this session list are kept only once saveFilterListToSession runs below.
			ArrayList tmpfilterlist = Filterchartutil.getFilterListFromSession(getSession(), presentation_id);
			Logger.debug(CLASS_ID, "before add/edit new Y filter:", null);
			//update the filter with the edited values, or add a new Y filter
			if (isedit.equalsIgnoreCase("true")) {
				// editnum is one-based, so editnum 1 edits index 0. The -1 default gives index -2,
				// which throws; the catch logs it and the session list is left unchanged.
				int pos = editnum - 1;
				HashMap filter = (HashMap) tmpfilterlist.get(pos);
				Logger.debug(CLASS_ID, "before replace filter name....", null);
				filter.put("filter_name", filtername);
				filter.put("filter_expression", filterexp);
				// Any non-empty one_time_filter value counts as Y, not only the text Y.
				if ((one_time_filter == null) || (one_time_filter.length() <= 0)) {
					filter.put("one_time_filter", "N");
				} else {
					filter.put("one_time_filter", "Y");
				}
				Logger.debug(CLASS_ID, "after replace filter name....", null);
				tmpfilterlist.set(pos, filter);
			} else { //add the Y axis filter at the end of the list
				// A new filter gets filter_id -1 and is applied and checked by default. It is
				// appended, so the positions of existing entries do not shift.
				HashMap filter = new HashMap();
				filter.put("filter_id", "-1");
				filter.put("filter_name", filtername);
				filter.put("filter_expression", filterexp);
				if ((one_time_filter == null) || (one_time_filter.length() <= 0)) {
					filter.put("one_time_filter", "N");
				} else {
					filter.put("one_time_filter", "Y");
				}
				filter.put("apply_flag", "Y"); //apply the filter by default
				filter.put("checked", "checked");
				filter.put("label_name", "");
				filter.put("filter_type", "chartdata");
				tmpfilterlist.add(filter);
			}
			Filterchartutil.saveFilterListToSession(getSession(), tmpfilterlist, presentation_id);
			Logger.debug(CLASS_ID, "after add/edit new Y filter:", null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "????? exception: "+e, e);
		}
		// This path returns null whether or not the save succeeded.
		return null;
	}
	String getTemplateName() {
		return "filter_data_yaxis.htmp";
	}
	String getSubmitPage() {
		// Rebuilds the return URL from the same request parameters. For dashboardid 3,
		// presentation_id 7, presentid 2, target_panel p and no dash_view_id, it appends
		// dashboardid=3&presentation_id=7&presentid=2&target_panel=p&dash_view_id=-1 to the page
		// chosen by getSubmitPanelPage.
		int dash_view_id = getIntParameterValue("dash_view_id", -1, 0);
		int dashboardid = getIntParameterValue("dashboardid", -1, 0);
		int presentation_id = getIntParameterValue("presentation_id", -1, 0);
		int presentid = getIntParameterValue("presentid", -1, 0);
		String targetpanel = getStringParameterValue("target_panel", "", 0);
		String returnpage = Filterchartutil.getSubmitPanelPage(targetpanel, presentation_id, dash_view_id);
		returnpage += "dashboardid="+dashboardid+"&presentation_id="+presentation_id+
				"&presentid="+presentid+"&target_panel="+targetpanel;
		returnpage += "&dash_view_id="+dash_view_id;
		Logger.debug(CLASS_ID, "getSubmitPage return: "+returnpage, null);
		return returnpage;
	}
	String getCancelPage() {
		// Cancel returns to the same panel URL as submit.
		return getSubmitPage();
	}
	protected Object[] getAllowences() {
		return Dashnavig.ALLOWED_RESPS;
	}
}
