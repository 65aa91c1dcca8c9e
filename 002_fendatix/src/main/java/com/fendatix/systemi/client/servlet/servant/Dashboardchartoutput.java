/*
 * Supplies page data for a popup that shows one dashboard chart, using a map already prepared in
 * the session. producePageData takes the map stored under "<dashboardid>_<presentid>_row", or an
 * empty map, and adds size, position and scroll-bar entries. getTemplateName picks the applet,
 * image or fx template from the chart library check and the "type" parameter.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class Dashboardchartoutput extends BaseFormProcessor {
	static final String CLASS_ID = "Dashboardchartoutput";

	public Dashboardchartoutput() {
		com.fendatix.log.Logger.debug("Dashboardchartoutput ======= ", "inside class Dashboardchartoutput servlet", null);
		setPopup(true);
	}

	HashMap producePageData() {
		com.fendatix.log.Logger.debug(CLASS_ID, "2222", null);

		int dashbd = this.getIntParameterValue("dashboardid", -1, 0);
		int pres_pos = this.getIntParameterValue("presentid", -1, 0);
		// The returned map is the same object held in the session when present, so the puts below
		// also change that session entry.
		HashMap pageDataMap = Dashboardchartoutput.getHashForChart(this.getSession(), dashbd, pres_pos);
		pageDataMap.put("cheight", ""+this.getIntParameterValue("height", -1, 0));
		pageDataMap.put("cwidth", ""+this.getIntParameterValue("width", -1, 0));
		pageDataMap.put("pos", ""+pres_pos);

		String pFrom = this.getStringParameterValue("inflg", "", 0);
		if( pFrom.equals("infocen") ) {
			pageDataMap.put("info_scrollbar", pageDataMap.get("scrollbar"));
			pageDataMap.put("info_noscrollbar", pageDataMap.get("noscrollbar"));
		} else {			
			// Explicit nulls overwrite values an earlier "infocen" request may have left in the
			// shared session map.
			pageDataMap.put("info_scrollbar", null);
			pageDataMap.put("info_noscrollbar", null);
		}

		return pageDataMap;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		String chartNeeded = this.getStringParameterValue("type", "image", 0);
		String tname = "dashboard_chart_image.htmp";
		// "type" defaults to "image"; only "applet" selects the applet template, and only for JC
		// charts.
		if( Dashboardchartutil.isJCChart() ) {
			if( chartNeeded.equals("applet") )
				tname = "dashboard_chart_applet.htmp";
			else
				tname = "dashboard_chart_image.htmp";
		} else tname = "dashboard_chart_image_fx.htmp";
		com.fendatix.log.Logger.debug(CLASS_ID, "temp name: "+tname, null);
		return tname;
	}

	String getSubmitPage() {
		return "/";
	}

	String getCancelPage() {
		return "/";
	}

	protected boolean isLabelsNeeded() { return false; }
	protected boolean isTitleNeeded() { return false; }

	static HashMap getHashForChart(HttpSession sess, int dshid, int prs_pos) {
		HashMap pageDataMap = new HashMap();
		// For dashboardid 7 and presentid 2 the key is "7_2_row"; missing parameters default to
		// -1, giving "-1_-1_row".
		String rowName = dshid+"_"+prs_pos+"_row";
		if( sess.getValue( rowName ) != null ) {
			com.fendatix.log.Logger.debug(CLASS_ID, "chart hashmap value is not null for did, ppos: "+dshid+", "+prs_pos, null);			
			pageDataMap = (HashMap) (sess.getValue(rowName));
		}
		return pageDataMap;
	}
}
