/*
 * Builds an x-axis value filter for a chart in a popup form, with an available list and an
 * assigned list of values, each shown ten rows to a page. producePageData draws the x-label
 * buttons. On the first request it loads the label's values, or in edit mode parses the existing
 * expression back into assigned rows. It keeps both lists in session data keyed by presentid, and
 * later requests reuse them. validateFormData first applies add, remove and scroll actions to
 * those lists through put_in_hash. It then either redraws the page or turns the assigned rows into
 * an expression with :x placeholders and stores it in the session filter list. getXValuesFromExp
 * and isIncluded read expressions back in the same text shapes that getFilterExpression writes.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.workflow.ui.SQLMisc;

import java.awt.Dimension;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Popup form processor; the base class calls producePageData, validateFormData and the page-name
 * methods.
 */
public class Filterdataxaxis extends BaseFormProcessor {
	/**
	 * Compared against the xdatatype value; only DATE_TYPE changes behaviour here, and every other
	 * type gets quoted string comparisons.
	 */
	static final String DATE_TYPE = "DATE";
	static final String NUMBER_TYPE = "NUMBER";
	static final String STRING_TYPE = "STRING";

	/**
	 * Oracle to_date mask written after each date literal; getXValuesFromExp relies on the "',"
	 * that follows the literal to find where a date value ends.
	 */
	static final String dateFormat = "MON-DD-YYYY HH24:mi:ss";

	/**
	 * Prefixes for session keys, combined with presentid by getKeyStr, so presentid 7 gives
	 * "AVAIL_LIST_7" and "ASSIGN_LIST_7".
	 */
	static final String AVAIL_LIST = "AVAIL_LIST";
	static final String ASSIGN_LIST = "ASSIGN_LIST";

	/**
	 * Each scroller tracks the current page of one list, and its next() decides whether the next
	 * row lands on that page.
	 */
	private ScrollHelper scrollerl; // left panel
	private ScrollHelper scrollerr; // right panel

	public Filterdataxaxis() {
		setPopup(true);
		scrollerl = new ScrollHelper(10, 5, "l");
		scrollerr = new ScrollHelper(10, 5, "r");
	}

	static final String CLASS_ID = "Filterdataxaxis";

    /**
     * Fills the session map that the template renders, and returns it even when a step fails,
     * because exceptions are only logged.
     */
    HashMap producePageData() {
		Logger.debug(CLASS_ID, "enter producePageData.....", null);

		HashMap h = getSessionData();
        h.put("ERR_MSG","");

		boolean isFirstTime = (getIntParameterValue("init",-1,0) == 1);
		Logger.debug(CLASS_ID, "isFirstTime: "+isFirstTime, null);

		// An init=1 request discards all session data, including stored lists for any presentid,
		// so the value lists are rebuilt below.
		if (isFirstTime) {
            h.clear();
        }

		Connection con = null;
		try {
			con = getDefaultConnection(CLASS_ID, false);

			String source = getStringParameterValue("source", "scrollbarl", 0);

			int pagel = getIntParameterValue("page", 1, 0);
			int page_xl = getIntParameterValue("x_pagel", 1, 0);
			int page_xr = getIntParameterValue("x_pager", 1, 0);

			// The page parameter belongs to whichever scrollbar was clicked, while the other panel
			// keeps the page posted in its hidden field. For example, source=scrollbarr, page=3
			// and x_pagel=2 puts the right panel on page 3 and the left panel on page 2.
			if (source.equals("scrollbarl")) {
				scrollerl.setPage(pagel);
				h.put("x_pagel", "" + pagel);
				scrollerr.setPage(page_xr);
				h.put("x_pager", "" + page_xr);
			}
			else if (source.equals("scrollbarr")) {
				scrollerr.setPage(pagel);
				h.put("x_pager", "" + pagel);
				scrollerl.setPage(page_xl);
				h.put("x_pagel", "" + page_xl);
			}
			else {
				// Any other source, such as add or remove, restores both pages from the hidden
				// fields without writing them back into h.
				scrollerl.setPage(page_xl);
				scrollerr.setPage(page_xr);
			}

			String username = getSession().getValue("userid").toString();
			int dashboard_id = getIntParameterValue("dashboardid", -1, 0);
			int dash_view_id = getIntParameterValue("dash_view_id", -1, 0);
			int presentation_id = getIntParameterValue("presentation_id", -1, 0);
			int presentid = getIntParameterValue("presentid", -1, 0);
			String isEdit = getStringParameterValue("isedit", "false", 0);
			int editNum = getIntParameterValue("editnum", -1, 0);

			String target_panel = getStringParameterValue("target_panel", "", 0);

			// X label selected
			int xlabelpos = getIntParameterValue("xlabelpos", 0, 0);
			Logger.debug(CLASS_ID, "xlabelPos: "+xlabelpos, null);

			// add these back to session data
			h.put("dash_view_id", "" + dash_view_id);
			h.put("dashboardid", "" + dashboard_id);
			h.put("presentation_id", "" + presentation_id);
			h.put("presentid", "" + presentid);
			h.put("target_panel", target_panel);
			h.put("isedit", isEdit);
			h.put("editnum", "" + editNum);

			// Passed on to getAllXValues when values are loaded.
			Dimension divElements = Filterchartutil.getNumOfCharts(dashboard_id, con, username);

			// filter_name is always empty here and in validateFormData.
			String filter_name = "";
			String one_time_filter = getStringParameterValue("one_time_filter", "", 0);
			h.put("filter_name", filter_name.toString());
			Logger.debug(CLASS_ID, "one_time_filter: "+one_time_filter, null);
			Logger.debug(CLASS_ID, "one_time_filter length(): "+one_time_filter.length(), null);
			if (one_time_filter.length() > 0) {
				h.put("one_time_checked", "checked");
			}
			else {
				h.put("one_time_checked", "");
			}

			String search_name = getStringParameterValue("search_name", "", 0);
			h.put("search_name", "" + search_name);

			String search_namew = getStringParameterValue("search_namew", "", 0);
			h.put("search_namew", "" + search_namew);

			// set x label buttons
			ArrayList xlists = new ArrayList();

			ArrayList xtlist = Filterchartutil.getAllXLabelTypes(con, getSession(), dashboard_id, presentid, username);
			Vector xlabels = Filterchartutil.getAllXLabels(xtlist);
			Vector xtypes = Filterchartutil.getAllXTypes(xtlist);

			HashMap mtmp;
			// One button per x label; hlt and nohlt are set as exclusive non-null and null maps so
			// the template shows the highlighted form only for the button at xlabelpos.
			for (int i = 0; i < xlabels.size(); i++) {
				mtmp = new HashMap();
				mtmp.put("dash_view_id", "" + dash_view_id);
				mtmp.put("dashboardid", "" + dashboard_id);
				mtmp.put("presentation_id", "" + presentation_id);
				mtmp.put("presentid", "" + presentid);
				mtmp.put("xlabelpos", "" + i);
				mtmp.put("xbutton", Filterchartutil.upperFirstChar(Filterchartutil.getOneXLabel(xlabels, i)));
				if (xlabelpos == i) {
					mtmp.put("hlt", new HashMap());
					mtmp.put("nohlt", null);
				}
				else {
					mtmp.put("hlt", null);
					mtmp.put("nohlt", new HashMap());
				}
				addLabelNames(mtmp);

				xlists.add(mtmp);
			}

			// set this hashmap to session
			h.put("xbuttons", xlists);

			// get xlabel and xtype from pos
			String curXLabel = Filterchartutil.getOneXLabel(xlabels, xlabelpos);
			String curXType = Filterchartutil.getOneXType(xtypes, xlabelpos);

			// set this info to session
			h.put("xlabelpos", "" + xlabelpos);
			h.put("xdatatype", curXType);
			h.put("xlabelvalue", "" + curXLabel);

			h.put("displayxlabelvalue", Filterchartutil.upperFirstChar(curXLabel));

			// set level now for save filter page.
			if (presentation_id > 0) {
				h.put("chartlevel", new HashMap());
				h.put("dashlevel", null);
			} else {
				h.put("chartlevel", null);
				h.put("dashlevel", new HashMap());
			}

			ArrayList assignList = new ArrayList();
			ArrayList availList = new ArrayList();

			// Stored lists are dropped and rebuilt only on the first request, so selections made
			// while paging survive later requests.
			if (isFirstTime) {
				h.remove(getKeyStr(ASSIGN_LIST, presentid));
				h.remove(getKeyStr(AVAIL_LIST, presentid));
				Logger.debug(CLASS_ID, "xvalues (avail, assign) in memory has remove before page is loaded...", null);

				// get all x values for this label
				StringBuffer clob_value = new StringBuffer();

				getController();
				// The property-based size limit and clob_value go to getAllXValues; xclobtype
				// becomes 1 when that call leaves text in clob_value, and the flag later selects
				// the dbms_lob comparison form.
				long size = Reportsutils.getPropertyMaxClobSize(Controller.getProperties());
				Vector xvalues = Filterchartutil.getAllXValues(divElements, getSession(), con, dashboard_id, presentid, curXLabel, size, clob_value);
				int xclobtype = 0;
				if (clob_value != null && clob_value.length() > 0) xclobtype = 1;

				h.put("xclobtype", ""+xclobtype);

				// In edit mode the assigned rows come from parsing the posted expression, and each
				// row's include or exclude state is recovered with isIncluded.
				if (isEdit.equalsIgnoreCase("true")) {
					filter_name = "";

					String xotf = getStringParameterValue("x_one_time", "", 0);
					String xfilterexp = getStringParameterValue("x_filter_exp", "", 0);
					h.put("filter_name", filter_name.toString());
					if (xotf.equalsIgnoreCase("Y")) {
						h.put("one_time_checked", "checked");
					}

					Logger.debug(CLASS_ID, "in edit mode....", null);

					// populate assigned x list from created filter expression
					assignList = getXValuesFromExp(xfilterexp, curXType);
					for (int j = 0; j < assignList.size(); j++) {
						HashMap tmph = (HashMap)assignList.get(j);
						String curV = (tmph.get("value") != null) ? tmph.get("value").toString() : "";

						tmph.put("selected", "N");
	
						boolean isInc = isIncluded(xfilterexp, curV, curXType, xclobtype);
						if (isInc) {
							tmph.put("excluded", "N");
						} else {
							tmph.put("excluded", "Y");
						}
					}
				} // end of isEdit

				// populate avail list
				for (int j = 0; j < xvalues.size(); j++) {
					String curV = xvalues.elementAt(j).toString();

					// create hash map
					HashMap tmph = new HashMap();
					tmph.put("value", curV);
					tmph.put("selected", "N");

					availList.add(tmph);
				}

				h.put(getKeyStr(ASSIGN_LIST, presentid), assignList);
				h.put(getKeyStr(AVAIL_LIST, presentid), availList);
			}
			else {
				// On later requests the lists kept in session data are reused, after put_in_hash
				// may have changed them.
				if (h.get(getKeyStr(ASSIGN_LIST, presentid)) != null) {
					assignList = (ArrayList)h.get(getKeyStr(ASSIGN_LIST, presentid));
				}

				if (h.get(getKeyStr(AVAIL_LIST, presentid)) != null) {
					availList = (ArrayList)h.get(getKeyStr(AVAIL_LIST, presentid));
				}
			}

			// sort lists
			Dashboardchartutil.sortStringList(assignList, "value");
			Dashboardchartutil.sortStringList(availList, "value");

			// do search first
			ArrayList assignListSearched = searchNamesFromList(assignList, search_namew, "value");
			ArrayList availListSearched = searchNamesFromList(availList, search_name, "value");

			// check if assigned list contains value from current page for avail list
			Vector assigned_names = Lifecyclerolegroupedit.getUserNamesFromList(assignList, "value");

			// handle other page selected items
			int others_selectedl = 0; // only left side
			int others_selectedr = 0; // only right side

			// construct avail value list
			ArrayList valuelist = new ArrayList();
			ArrayList assignedvaluelist = new ArrayList();

			setDarkRowColor(false);
			int availCount = 0;
			// Counts only rows that will be shown, meaning searched available rows not already
			// assigned.
			for (int j = 0; j < availListSearched.size(); j++) {
				HashMap tmph = (HashMap)availListSearched.get(j);
				String curV = (tmph.get("value") != null) ? tmph.get("value").toString() : "";
				if (!assigned_names.contains(curV)) {
					availCount ++;
				}
			} // end for loop

			// Rounds up at ten rows per page, so 25 rows give 3 pages and 30 rows give 3 pages.
			int availNumOfPages = 0;
			if ((availCount % 10) == 0) {
				availNumOfPages = availCount / 10; }
			else {
				availNumOfPages = availCount / 10 + 1; }

			int availCurrentPage = scrollerl.getPage();
			// The page falls back to 1 when everything fits on one page or the stored page is past
			// the end, for example page 4 with 25 rows.
			if ((availCount <= 10) ||
					(availNumOfPages < availCurrentPage)) {
				// reset page number here.
				scrollerl.setPage(1);
				h.put("x_pagel", "1");
			}
			int availStartNum = 0;
			int availEndNum = 0;
			boolean availStartNumSet = false;
			// Each shown row's num is its 1-based position in the searched list, which still
			// counts hidden assigned values; availstartnum and availendnum therefore can skip
			// numbers.
			for (int j = 0; j < availListSearched.size(); j++) {
				HashMap tmph = (HashMap)availListSearched.get(j);
				String curV = (tmph.get("value") != null) ? tmph.get("value").toString() : "";
				if (!assigned_names.contains(curV)) {
					if (scrollerl.next()) {
						if (!availStartNumSet) {
							availStartNum = j+1;
							availStartNumSet = true;
						}

						boolean selected = ((tmph.get("selected") != null) ? tmph.get("selected").toString() : "N").equals("Y");
						if (selected)
							tmph.put("schecked", new HashMap());
						else
							tmph.put("schecked", null);

						// add to seq number, starting from 1
						tmph.put("num", j+1+"");
						triggerRowColor(tmph);

						valuelist.add(tmph);

						availEndNum = j+1;
					}
					else {
						// Records that a row on some other page is still checked, so the template
						// can signal it.
						boolean selected = ((tmph.get("selected") != null) ? tmph.get("selected").toString() : "N").equals("Y");
						if (selected) others_selectedl = 1;
					}

				} // end if
			} // end for loop

			h.put("valuelist", valuelist);
			scrollerl.apply(h);

			h.put("availstartnum", ""+availStartNum);
			h.put("availendnum", ""+availEndNum);

			h.put("other_page_selectedl", others_selectedl+"");

			// construct assigned value list
			setDarkRowColor(false);
			// No rows are hidden on the assigned side, so the count is the searched list size.
			int availCountr = assignListSearched.size();

			int availNumOfPagesr = 0;
			if ((availCountr % 10) == 0) {
				availNumOfPagesr = availCountr / 10; }
			else {
				availNumOfPagesr = availCountr / 10 + 1; }

			int availCurrentPager = scrollerr.getPage();
			if ((availCountr <= 10) ||
					(availNumOfPagesr < availCurrentPager)) {
				// reset page number here.
				scrollerr.setPage(1);
				h.put("x_pager", "1");
			}

			int availStartNumr = 0;
			int availEndNumr = 0;
			boolean availStartNumSetr = false;

			for (int j = 0; j < assignListSearched.size(); j++) {
				HashMap tmph = (HashMap)assignListSearched.get(j);
				String curV = (tmph.get("value") != null) ? tmph.get("value").toString() : "";
				if (scrollerr.next()) {
					if (!availStartNumSetr) {
						availStartNumr = j+1;
						availStartNumSetr = true;
					}

					boolean selected = ((tmph.get("selected") != null) ? tmph.get("selected").toString() : "N").equals("Y");
					if (selected)
						tmph.put("schecked", new HashMap());
					else
						tmph.put("schecked", null);

					// A row counts as included unless its excluded flag is "Y" or another non-"N"
					// value, and exactly one of ichecked and echecked is set.
					boolean included = ((tmph.get("excluded") != null) ? tmph.get("excluded").toString() : "N").equals("N");
					if (included) {
						tmph.put("ichecked", new HashMap());
						tmph.put("echecked", null);
					}
					else {
						tmph.put("ichecked", null);
						tmph.put("echecked", new HashMap());
					}

					triggerRowColor(tmph);

					tmph.put("num", j+1+"");
					assignedvaluelist.add(tmph);

					availEndNumr = j+1;
				}
				else {
					boolean selected = ((tmph.get("selected") != null) ? tmph.get("selected").toString() : "N").equals("Y");
					if (selected) others_selectedr = 1;
				}
			}

			h.put("assignedvaluelist", assignedvaluelist);
			scrollerr.apply(h);

			// getFilterExpression, processRemoveEntries and processAssignScrollbar read a startnum
			// request parameter as the offset added to posted checkbox positions.
			h.put("startnum", ""+availStartNumr);
			h.put("endnum", ""+availEndNumr);

			h.put("other_page_selectedr", others_selectedr+"");
		} catch (Exception e) {
			Logger.error(CLASS_ID, "????? exception: " + e, e);
		} finally {
			returnConnection(con);
		}
		return h;
	}
	/**
	 * put_in_hash runs first so the session lists reflect this form post. A "produce" submit only
	 * redraws the page and returns h. Any other submit builds the expression, stores it, and
	 * returns null.
	 */
	HashMap validateFormData() {
		Logger.debug(CLASS_ID, "enter validateFormData.....", null);

		HashMap h = getSessionData();
		put_in_hash(h);

		String submit_flag = getStringParameterValue("submit_flag");
		if ("produce".equals(submit_flag)) {
			// need to set session data again, used for generating page...
			producePageData();
			return h;
		}

		Connection con = null;

		int savetoDB = getIntParameterValue("savetodb", -1, 0);
		int dash_view_id = getIntParameterValue("dash_view_id", -1, 0);
		int dashboardid = getIntParameterValue("dashboardid", -1, 0);
		int presentationid = getIntParameterValue("presentation_id", -1, 0);
		int presentid = getIntParameterValue("presentid", -1, 0);

		String curXLabel = getStringParameterValue("xlabelvalue", "", 0);
		String curXType = getStringParameterValue("xdatatype", "", 0);
		int xclobtype = getIntParameterValue("xclobtype", 0, 0);
		Logger.debug(CLASS_ID, "curXLabel: "+curXLabel+", curXType: "+curXType+" xClobType: "+xclobtype, null);

		String isEdit = getStringParameterValue("isedit", "false", 0);
		int editNum = getIntParameterValue("editnum", -1, 0);
		Logger.debug(CLASS_ID, "editNum: "+editNum, null);

		try {
			con = getDefaultConnection(CLASS_ID, false);

			String filter_name = "";
			String one_time_filter = getStringParameterValue("one_time_filter", "", 0);

			// A non-empty expression is wrapped in parentheses; an empty one stays empty.
			String filter_exp = getFilterExpression(h, curXType, xclobtype);
			if (filter_exp.length() > 0) {
				filter_exp = "(" + filter_exp + ")";
			}

			Logger.debug(CLASS_ID, "filter name, exp, one_time_filter: "+filter_name+", "+filter_exp, null);

			// add new X filter to session
			ArrayList flist = Filterchartutil.getFilterListFromSession(getSession(), presentationid);

			Logger.debug(CLASS_ID, "before add new X filter:", null);

			// editnum is 1-based, so editnum 3 replaces element 2; hasexc and needbr are cleared
			// on the edited entry.
			if (isEdit.equalsIgnoreCase("true")) {
				int existFilterId = editNum - 1;
				HashMap tmph = (HashMap)flist.get(existFilterId);

				Logger.debug(CLASS_ID, "before replace filter name....", null);

				tmph.put("filter_name", filter_name);
				tmph.put("filter_expression", filter_exp.toString());
				tmph.put("hasexc", null);
				tmph.put("needbr", null);
				if ((one_time_filter != null) && (one_time_filter.length() > 0)) {
					tmph.put("one_time_filter", "Y");
				} else {
					tmph.put("one_time_filter", "N");
				}

				Logger.debug(CLASS_ID, "after replace filter name....", null);

				flist.set(existFilterId, tmph);
			}
			else {
				// New entries get filter_id -1, are marked applied and checked, and use the x
				// label as both label and column.
				HashMap tmph = new HashMap();
				tmph.put("filter_id", "-1");
				tmph.put("filter_name", filter_name);
				tmph.put("filter_expression", filter_exp.toString());
				if ((one_time_filter != null) && (one_time_filter.length() > 0)) {
					tmph.put("one_time_filter", "Y");
				} else {
					tmph.put("one_time_filter", "N");
				}
				tmph.put("apply_flag", "Y");
				tmph.put("checked", "checked");
				tmph.put("label_name", curXLabel);
				tmph.put("column", curXLabel);
				tmph.put("filter_type", "chartdata");

				flist.add(tmph);
			}

			Filterchartutil.saveFilterListToSession(getSession(), flist, presentationid);

			Logger.debug(CLASS_ID, "after add new X filter:", null);

			// clean the avail and assign list for x label
			h.remove(getKeyStr(ASSIGN_LIST, presentid));
			h.remove(getKeyStr(AVAIL_LIST, presentid));

		} catch (Exception e) {
			Logger.error(CLASS_ID, "????? exception: " + e, e);
		} finally {
			returnConnection(con);
		}
		return null; // gen the same page again.
	}
	String getTemplateName() {
		return "filter_data_xaxis.htmp";
	}
	/**
	 * The query string is appended to the page returned by getSubmitPanelPage with no separator of
	 * its own.
	 */
	String getSubmitPage() {
		int dash_view_id = getIntParameterValue("dash_view_id", -1, 0);
		int dashboardid = getIntParameterValue("dashboardid", -1, 0);
		int presentationid = getIntParameterValue("presentation_id", -1, 0);
		int presentid = getIntParameterValue("presentid", -1, 0);
		String target_panel = getStringParameterValue("target_panel", "", 0);

		String onload_page = Filterchartutil.getSubmitPanelPage(target_panel, presentationid, dash_view_id);

		String uriHeader = onload_page +
			"dashboardid="+dashboardid+
			"&presentation_id="+presentationid+
			"&presentid="+presentid+
			"&target_panel="+target_panel+
			"&dash_view_id="+dash_view_id;

		Logger.debug(CLASS_ID, "getSubmitPage return: "+uriHeader, null);

		return uriHeader;
	}

	String getCancelPage() {
		return getSubmitPage();
	}

	/**
	 * Allowed responsibilities come from Dashnavig.ALLOWED_RESPS.
	 */
	protected Object[] getAllowences() {
		return Dashnavig.ALLOWED_RESPS;
	}

	//
	// private calls
	//
	String getFilterExpression(HashMap h, String curXType, int xClobType) {
		String filter_exp = "";

		int scrollpos = getIntParameterValue("startnum", 0, 0);
		int endPos = getIntParameterValue("endnum", 0, 0);
		int presentid = getIntParameterValue("presentid", -1, 0);

		// get assigned list
		ArrayList assignList = new ArrayList();
		if (h.get(getKeyStr(ASSIGN_LIST, presentid)) != null) {
			assignList = (ArrayList)h.get(getKeyStr(ASSIGN_LIST, presentid));
		}

		Logger.debug(CLASS_ID, "before construct filter exp, assigned x values:", null);

		Vector assigned_values = new Vector();
		String assignedNames[] = getStringParameterValues("assignedvaluenames");
		if (assignedNames != null) {
			for (int i = 0; i < assignedNames.length; i++) {
				assigned_values.addElement(assignedNames[i]);
			}
		}

		Logger.debug(CLASS_ID, "current page values selected items: "+assigned_values.size(), null);

		for (int i = 0; i < assignList.size(); i++) {
			HashMap tmph = (HashMap)assignList.get(i);

			String curV = (tmph.get("value") != null) ? tmph.get("value").toString() : "";
			String checked = "";
			String x = "";

			// With startnum 11, the third posted name has index 2 and reads flag fields with
			// suffix 13, matching that row's num.
			if (assigned_values.contains(curV)) {
				int idx = assigned_values.indexOf(curV);
				idx += scrollpos;

				checked = getStringParameterValue("assignediflags" + idx, "", 0);
				x = getStringParameterValue("assignedxflags" + idx, "", 0);
			}
			else {
				checked = (tmph.get("excluded") != null) ? tmph.get("excluded").toString() : "N";
				if (checked.equalsIgnoreCase("Y")) {
					x = "E";	// for excluded
					checked = "";
				}
				else {
					checked = "I";	// for included
				}
			}

			String curL = quoteLiteral(curV);

			if (checked.length() > 0) {
				String newop = "OR";
				if (i == 0) {
					if (curXType.equals(DATE_TYPE)) {
						filter_exp = "(:x = to_date('" + curL + "', '" + dateFormat + "'))";
					}
					else {
						// The clob form compares through dbms_lob. Inclusion needs instr non-zero
						// and equal lengths, and exclusion is the negation of both.
						if (xClobType > 0) {
							filter_exp = "(dbms_lob.instr(:x, '" + curL
								+ "')!=0 and dbms_lob.getlength(:x) = length('" + curL + "'))";
						}
						else {
							filter_exp = "(:x = '" + curL + "')";
						}
					}
				}
				else {
					if (curXType.equals(DATE_TYPE)) {
						filter_exp += " " + newop + " (:x = to_date('" + curL + "', '" + dateFormat + "'))";
					}
					else {
						if (xClobType > 0) {
							filter_exp +=
								" " + newop + " (dbms_lob.instr(:x, '" + curL + "')!=0 and dbms_lob.getlength(:x) = length('" + curL + "'))";
						}
						else {
							filter_exp += " " + newop + " (:x = '" + curL + "')";
						}
					}
				}
			}
			else if (x.length() > 0) {
				String newop = "AND";
				if (i == 0) {
					if (curXType.equals(DATE_TYPE)) {
						filter_exp = "(:x != to_date('" + curL + "', '" + dateFormat + "'))";
					}
					else {
						if (xClobType > 0) {
							filter_exp = "(dbms_lob.instr(:x, '" + curL + "')=0 or dbms_lob.getlength(:x) != length('" + curL + "'))";
						}
						else {
							filter_exp = "(:x != '" + curL + "')";
						}
					}
				}
				else {
					if (curXType.equals(DATE_TYPE)) {
						filter_exp += " " + newop + " (:x != to_date('" + curL + "', '" + dateFormat + "'))";
					}
					else {
						if (xClobType > 0) {
							filter_exp +=
								" " + newop + " (dbms_lob.instr(:x, '" + curL + "')=0 or dbms_lob.getlength(:x) != length('" + curL + "'))";
						}
						else {
							filter_exp += " " + newop + " (:x != '" + curL + "')";
						}
					}
				}
			}
		}

		Logger.debug(CLASS_ID, "getFilterExpression() return: "+filter_exp, null);

		return filter_exp;
	}

	/**
	 * For each :x occurrence it takes the text between the next opening delimiter and the next
	 * closing delimiter, and restores doubled quotes. Values already collected are skipped, so a
	 * value is listed once. For example, ((:x = 'A') OR (:x = 'B')) yields A then B. If a
	 * delimiter is missing, substring throws and the rows gathered so far are returned.
	 */
	static ArrayList getXValuesFromExp(String xFilterExp, String xType) {
		ArrayList xv = new ArrayList();
		Vector xnames = new Vector();
		try {
			int startPos = 0, nextFound = 0;
			String curV = "";
			String startStr = "'", endStr = "')";
			if (xType.equals(DATE_TYPE)) {
				startStr = "to_date('";
				endStr = "',";
			}
			while ((xFilterExp.indexOf(":x", startPos)) >= 0) {
				nextFound = xFilterExp.indexOf(":x", startPos);
				curV = "";
				int idx1 = xFilterExp.indexOf(startStr, nextFound);
				int idx2 = xFilterExp.indexOf(endStr, nextFound);
				curV = xFilterExp.substring(idx1+startStr.length(), idx2).replace("''", "'");
				startPos = idx2;

				if (xnames.contains(curV)) continue;

				HashMap tmph = new HashMap();
				tmph.put("value", curV);
				xv.add(tmph);

				xnames.addElement(curV);
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: "+ex, ex);
		}
		return xv;
	}

	/**
	 * True when the expression holds the equality form of the quoted value and not the negated
	 * form. The second check is needed because "= 'A'" is also found inside "!= 'A'". A match at
	 * position 0 is not counted, and stored expressions begin with "(".
	 */
	static boolean isIncluded(String xFilterExp, String curV, String xType, int xClobType) {
		boolean isInc = false;
		String curL = quoteLiteral(curV);
		if (!xType.equals(DATE_TYPE)) {
			if (xClobType > 0) {
				String target = "'" + curL + "')!=0";
				String target2 = "'" + curL + "')=0";
				if (xFilterExp.indexOf(target) > 0 && xFilterExp.indexOf(target2) < 0) isInc = true;
			}
			else {
				String target = "= '" + curL + "'";
				String target2 = "!= '" + curL + "'";
				if (xFilterExp.indexOf(target) > 0 && xFilterExp.indexOf(target2) < 0) isInc = true;
			}
		}
		else {
			String target = "= to_date('" + curL + "'";
			String target2 = "!= to_date('" + curL + "'";
			if (xFilterExp.indexOf(target) > 0 && xFilterExp.indexOf(target2) < 0) isInc = true;
		}
		Logger.debug(CLASS_ID, "xFilterExp, curV, isInc: "+xFilterExp+", "+curV+", "+isInc, null);
		return isInc;
	}

	/**
	 * Mirror of isIncluded for the negated forms; for non-clob values only the != form is checked.
	 */
	static boolean isExcluded(String xFilterExp, String curV, String xType, int xClobType) {
		boolean isExc = false;
		String curL = quoteLiteral(curV);
		if (!xType.equals(DATE_TYPE)) {
			if (xClobType > 0) {
				String target2 = "'" + curL + "')=0";
				String target = "'" + curL + "')!=0";
				if (xFilterExp.indexOf(target2) > 0 && xFilterExp.indexOf(target) < 0) isExc = true;
			}
			else {
				String target = "!= '" + curL + "'";
				if (xFilterExp.indexOf(target) > 0) isExc = true;
			}
		}
		else {
			String target = "!= to_date('" + curL + "'";
			if (xFilterExp.indexOf(target) > 0) isExc = true;
		}

		Logger.debug(CLASS_ID, "xFilterExp, curV, isExc: "+xFilterExp+", "+curV+", "+isExc, null);

		return isExc;
	}

	/**
	 * An empty or null search returns a shallow copy of the whole list. Otherwise SQLMisc.search
	 * picks matching names, and the matching rows are kept in their original order. On an
	 * exception the rows gathered so far are returned.
	 */
	static ArrayList searchNamesFromList(ArrayList inList, String search_name, String name_field) {
		ArrayList searchedNames = new ArrayList();
		try {
			if ((search_name == null) || (search_name.length() == 0)) return (ArrayList)inList.clone();

			String names[] = new String[inList.size()];
			for (int i = 0; i < inList.size(); i++) {
				names[i] = ((HashMap)inList.get(i)).get(name_field).toString();
			}

			Vector searchResults = SQLMisc.search(names, search_name);
			for (int i = 0; i < inList.size(); i++) {
				HashMap tmph = (HashMap)inList.get(i);
				String curV = tmph.get(name_field).toString();
				if (searchResults.contains(curV)) searchedNames.add(tmph);
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: "+ex, ex);
		}
		return searchedNames;
	}

	/**
	 * Dispatches on source so each action updates the session lists in place before the page is
	 * built; an unknown source changes nothing.
	 */
	void put_in_hash(HashMap h) {
		try {
			String search_name = getStringParameterValue("search_name", "", 0);
			h.put("search_name", "" + search_name);

			String search_namew = getStringParameterValue("search_namew", "", 0);
			h.put("search_namew", "" + search_namew);

			String source = getStringParameterValue("source", "scrollbarl", 0);

			ArrayList assignList = new ArrayList();
			ArrayList availList = new ArrayList();
			int presentid = getIntParameterValue("presentid", -1, 0);

			if (h.get(getKeyStr(ASSIGN_LIST, presentid)) != null) {
				assignList = (ArrayList)h.get(getKeyStr(ASSIGN_LIST, presentid));
			}

			if (h.get(getKeyStr(AVAIL_LIST, presentid)) != null) {
				availList = (ArrayList)h.get(getKeyStr(AVAIL_LIST, presentid));
			}

			if (source.equals("add")) {
				Logger.debug(CLASS_ID, "action is to ADD....", null);

				processAddEntries(h, availList, assignList);
			}
			else if (source.equals("remove")) {
				Logger.debug(CLASS_ID, "action is to REMOVE....", null);

				processRemoveEntries(h, availList, assignList);
			}
			else if (source.equals("scrollbarl")) {
				Logger.debug(CLASS_ID, "action is to AVAIL SCROLL....", null);
				processAvailScrollbar(h, availList);
			}
			else if (source.equals("scrollbarr")) {
				Logger.debug(CLASS_ID, "action is to ASSIGN SCROLL....", null);
				processAssignScrollbar(h, assignList);
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: "+ex, ex);
		}
	}

	/**
	 * A row counts as selected only when its value is posted in both valuenames and valueids; rows
	 * not on the page keep their stored selected flag. Each selected row is cleared and copied
	 * into the assigned list as included, and it stays in the available list, where
	 * producePageData hides it.
	 */
	void processAddEntries(HashMap h, ArrayList availList, ArrayList assignList) {
		try {
			// get selected nodes
			String names[] = getStringParameterValues("valuenames");
			String id[] = getStringParameterValues("valueids");

			Vector selected_list = new Vector();
			Vector selected_ids = new Vector();
			if (id != null) {
				for (int i = 0; i < id.length; i++) {
					selected_ids.addElement(id[i]);
				}
			}

			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					selected_list.addElement(names[i]);
				}
			}

			for (int i = 0; i < availList.size(); i++) {
				HashMap tmph = (HashMap)availList.get(i);
				String curV = tmph.get("value").toString();
				String curVV = tmph.get("value").toString();
				String selected = "N";
				String excluded = "N";

				if (selected_list.contains(curV)) {
					if (selected_ids.contains(curVV)) {
						selected = "Y";
					}
					else {
						selected = "N";
					}
				}
				else {
					selected = tmph.get("selected").toString();
				}

				if (selected.equals("Y")) {
					tmph.put("selected", "N");
					// selected, add to assigned list
					HashMap mtmp = new HashMap();
					mtmp.put("value", curV);
					mtmp.put("selected", "N");
					mtmp.put("excluded", "N");

					assignList.add(mtmp);
				}
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: "+ex, ex);
		}
	}

	/**
	 * Removes selected assigned rows, and stepping i back keeps the loop on the element that
	 * shifted into the gap. Unselected rows posted on the page take their exclude flag from the
	 * form, with "N" as the default. Removed values reappear on the available side because
	 * assigned_names no longer holds them.
	 */
	void processRemoveEntries(HashMap h, ArrayList availList, ArrayList assignList) {
		try {
			// get selected nodes
			String assignedNames[] = getStringParameterValues("assignedvaluenames");
			String assignedIds[] = getStringParameterValues("assignedvalueids");

			Vector selected_list = new Vector();
			Vector selected_ids = new Vector();
			if (assignedIds != null) {
				for (int i = 0; i < assignedIds.length; i++) {
					selected_ids.addElement(assignedIds[i]);
				}
			}

			if (assignedNames != null) {
				for (int i = 0; i < assignedNames.length; i++) {
					selected_list.addElement(assignedNames[i]);
				}
			}

			int scrollpos = getIntParameterValue("startnum", 0, 0);

			for (int i = 0; i < assignList.size(); i++) {
				HashMap tmph = (HashMap)assignList.get(i);
				String curV = (tmph.get("value") != null) ? tmph.get("value").toString() : "";
				String curVV = (tmph.get("value") != null) ? tmph.get("value").toString() : "";
				String selected = "N";
				String excluded = "N";

				if (selected_list.contains(curV)) {
					if (selected_ids.contains(curVV)) {
						selected = "Y";
					}
					else {
						selected = "N";
					}

					int idx = selected_list.indexOf(curV);
					idx += scrollpos;
					excluded = getStringParameterValue("assignedxflags" + idx, "N", 0);
				}
				else {
					selected = tmph.get("selected").toString();
					excluded = tmph.get("excluded") != null ? tmph.get("excluded").toString() : "N";
				}

				if (selected.equals("Y")) {
					// selected, remove from list
					tmph.put("selected", "N");

					assignList.remove(i);
					i --;
				}
				else {
					// set excluded flag
					tmph.put("excluded", excluded);
					assignList.set(i, tmph);
				}
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: "+ex, ex);
		}
	}

	/**
	 * Saves checkbox state of the rows posted on the current page before the page changes, so
	 * selections persist across pages; rows on other pages are untouched.
	 */
	void processAvailScrollbar(HashMap h, ArrayList availList) {
		try {
			// get selected nodes
			String names[] = getStringParameterValues("valuenames");
			String id[] = getStringParameterValues("valueids");

			Vector selected_list = new Vector();
			Vector selected_ids = new Vector();
			if (id != null) {
				for (int i = 0; i < id.length; i++) {
					selected_ids.addElement(id[i]);
				}
			}

			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					selected_list.addElement(names[i]);
				}
			}

			Logger.debug(CLASS_ID, "current page values selected items: "+selected_list.size(), null);

			for (int i = 0; i < availList.size(); i++) {
				HashMap tmph = (HashMap)availList.get(i);
				String curV = tmph.get("value").toString();
				String curVV = tmph.get("value").toString();
				String selected = "N";

				if (selected_list.contains(curV)) {
					if (selected_ids.contains(curVV))
						selected = "Y";
					else
						selected = "N";

					tmph.put("selected", selected);
					availList.set(i, tmph);
				}
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: "+ex, ex);
		}
	}

	/**
	 * Like processAvailScrollbar but for the assigned side, also saving each posted row's exclude
	 * flag read at position plus startnum.
	 */
	void processAssignScrollbar(HashMap h, ArrayList assignList) {
		try {
			// get selected nodes
			String assignedNames[] = getStringParameterValues("assignedvaluenames");
			String assignedIds[] = getStringParameterValues("assignedvalueids");

			Vector selected_list = new Vector();
			Vector selected_ids = new Vector();
			if (assignedIds != null) {
				for (int i = 0; i < assignedIds.length; i++) {
					selected_ids.addElement(assignedIds[i]);
				}
			}

			if (assignedNames != null) {
				for (int i = 0; i < assignedNames.length; i++) {
					selected_list.addElement(assignedNames[i]);
				}
			}

			int scrollpos = getIntParameterValue("startnum", 0, 0);
			for (int i = 0; i < assignList.size(); i++) {
				HashMap tmph = (HashMap)assignList.get(i);
				String curV = (tmph.get("value") != null) ? tmph.get("value").toString() : "";
				String curVV = tmph.get("value").toString();
				String selected = "N";
				String x = "N";      // include/exclude

				if (selected_list.contains(curV)) {
					if (selected_ids.contains(curVV))
						selected = "Y";
					else
						selected = "N";

					int idx = selected_list.indexOf(curV);
					idx += scrollpos;

					x = getStringParameterValue("assignedxflags" + idx, "N", 0);

					tmph.put("selected", selected);
					tmph.put("excluded", x);
					assignList.set(i, tmph);
				}
			}
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: "+ex, ex);
		}
	}

	/**
	 * A missing presentid gives keys such as "AVAIL_LIST_-1".
	 */
	String getKeyStr(String prefix, int presentid) {
		return prefix + "_" + presentid;
	}

	/**
	 * Doubles single quotes for SQL literals, so it's becomes it''s, and getXValuesFromExp
	 * reverses this; null becomes an empty literal.
	 */
	private static String quoteLiteral(String value) {
		return (value == null) ? "" : value.replace("'", "''");
	}
}
