/*
 * Drives a popup form where the user picks which chart columns to sort on and in which direction,
 * and keeps the choice in a per-chart property map held in the HTTP session. producePageData
 * builds two paged lists. One is the available columns, queried through getAvailColumns or reused
 * from the session map. The other is the assigned sort columns, rebuilt from the stored
 * SORT_AXIS_NUM and SORT_ORDER strings. validateFormData first lets put_in_hash apply the user's
 * add, remove or scroll action to those lists, then joins the assigned list back into
 * semicolon-separated id and order strings in the property map, and finally either renders the
 * page again or, when asked, writes the properties to the database. Both phases share the form's
 * session data map, whose AVAIL_LIST and ASSIGN_LIST entries carry the two lists between requests.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each instance owns its own pair of pagers, created in the constructor before any page is
 * produced.
 */
public class Dashboardchartpropertiessort extends com.fendatix.systemi.client.servlet.servant.BaseFormProcessor {

    //logging constants
    static final String CLASS_ID = "Dashboardchartpropertiessort";

    /**
     * The HV_ constants are keys of the per-row HashMaps that make up both column lists and the
     * sort order list.
     */
    static final String HV_USER_COLUMN_NAME = "usercolumnname"; // UserColumnName of si_metric_columns
    static final String HV_RESULT_COLUMN_NAME = "resultcolumnname"; // resultcolumnname of si_metric_columns
    static final String HV_COLUMN_NAME = "columnname";
    static final String HV_COLUMN_ID = "columnid";
    static final String HV_SORTERORDER_NAME = "sortordername";
    static final String HV_SORTERORDER_ID = "sortorderid";
    //This is used for putting metricID of a metric column into hashMap.
    static final String HV_METRIC_ID = "METRIC_ID";
    //This is used for putting columnSequnce of a metric column into hashMap.
    static final String HV_COLUMN_SEQUENCE = "COLUMN_SEQUENCE";
    //This is used for putting PresentationColumnID of a metric column into hashMap.
    static final String HV_PRESENTATION_COLUMN_ID = "PRESENTATION_COLUMN_ID";

    static final String HV_COLUMN_LIST = "columnlist";

    static final String HV_SORT_NONE = "-999";
    /**
     * Column id given to the single X-axis entry in the available list, so the X axis can be
     * stored among the ids in SORT_AXIS_NUM like any other column.
     */
    static final String HV_SORT_X = "-1";

    static final String AVAIL_LIST = "AVAIL_LIST"; // available columns (si_metric_columns)
    static final String ASSIGN_LIST = "ASSIGN_LIST"; // sort columns

    /**
     * Pager for the available-column list; its page comes from the page or x_pagel parameter.
     */
    private ScrollHelper scrollerl;
    /**
     * Pager for the assigned sort-column list; its page comes from the page or x_pager parameter.
     */
    private ScrollHelper scrollerr;

    /**
     * axis_num value that marks X-axis rows in si_presentation_columns; any other value except -1
     * is treated as a Y-axis column by getAvailColumns.
     */
    static final int X_AXIS = 1;

    /**
     * Marks the form as a popup and creates the left and right pagers that producePageData
     * positions and fills.
     */
    public Dashboardchartpropertiessort() {
        setPopup(true);
        scrollerl = new ScrollHelper(10, 5, "l");
        scrollerr = new ScrollHelper(10, 5, "r");
    }

    /**
     * Produce the page with constructed service. Doesn't need to setResponse page manually. getSubmitPage will be called to return the target forward page.
     * Should not invoke validateFormData during the init process.
     * HashMap appended should be another option besides String key-value pair.
     * @return HashMap A set of HashMap key-value pair, shared in Form Bean.
     * If key's value needs to support Array, the value should be non-primitive object, such as Vector, HashMap, String[].
     */
    /*
     *
     * initial invoke at first time.
     **/
    HashMap producePageData() {
        // Session data map that also holds AVAIL_LIST and ASSIGN_LIST between requests, so edits
        // made by put_in_hash during validateFormData survive into the next render.
        HashMap hMap = getSessionData();
        hMap.put("SORT_ON", "_on");
        Connection connection = null;
        try {
            connection = getDefaultConnection(CLASS_ID, false);
            int dashboardID = getIntParameterValue("dashboardid", -1, 0);
            int presentationID = getIntParameterValue("presentation_id", -1, 0);
            int presentid = getIntParameterValue("presentid", -1, 0);
            int userid = getIntParameterValue("userid", -1, 0);
            int isxdate = getIntParameterValue("isxdate", -1, 0);
            int needy2 = getIntParameterValue("needy2", -1, 0);
            String target_panel = getStringParameterValue("target_panel", "", 0);
            // The request parameters are copied into the map as strings, so they are available to
            // the page being produced.
            hMap.put("dashboardid", "" + dashboardID);
            hMap.put("presentation_id", "" + presentationID);
            hMap.put("presentid", "" + presentid);
            hMap.put("userid", "" + userid);
            hMap.put("isxdate", "" + isxdate);
            hMap.put("needy2", "" + needy2);
            hMap.put("target_panel", target_panel);
            HashMap props = new HashMap();
            // Property map key for one chart on one dashboard: dashboardid 12 and presentid 3 give
            // "12_3_prop". validateFormData reads and writes the same key.
            String sessionKey = dashboardID+"_"+presentid+"_prop";
            //get from session
            props = (HashMap) getSession().getValue(sessionKey);

            // A pie chart gets a null isnotpiechart entry. Any other type gets a map filled by
            // addLabelNames, which holds a nested needy2axis map, filled the same way, only when
            // needy2 is positive.
            String chartType = Dashboardchartpropertiesutil.getPropertyFromKey(props, "PRESENTATION_TYPE");
            if (chartType.equalsIgnoreCase("PIE"))
                hMap.put("isnotpiechart", null);
            else{
                HashMap propsHash = new HashMap();
            if(needy2>0){
                HashMap y2Hash = new HashMap();
                addLabelNames(y2Hash);
                propsHash.put("needy2axis",y2Hash);
            }else{
                propsHash.put("needy2axis", null);
                }
            addLabelNames(propsHash);
              hMap.put("isnotpiechart", propsHash);
            }
            //region get sort properties
            String sortAxis = Dashboardchartpropertiesutil.getPropertyFromKey(props, "SORT_AXIS_NUM");
            // Both values are semicolon-separated lists in matching order, as written by
            // validateFormData through getSortColumnsInfo, such as "-1;57" with "A;D".
            String sortOrder = Dashboardchartpropertiesutil.getPropertyFromKey(props,  "SORT_ORDER");
            Logger.debug(CLASS_ID, "properties: sortAxis: " + sortAxis, null);
            Logger.debug(CLASS_ID, "properties: sortOrder: " + sortOrder, null);
            //endregion

            //---------------------start of the second scroll bar

            // Identify which scroll-bar called the page.
            String scrollerName = getStringParameterValue("source", "scrollbarl", 0);
            // page is the page requested by whichever scroller submitted; x_pagel and x_pager
            // carry the current page of each list so the other list keeps its position.
            int pageN = getIntParameterValue("page", 1, 0);
            int pageL = getIntParameterValue("x_pagel", 1, 0);
            int pageR = getIntParameterValue("x_pager", 1, 0);

            // source picks the case. scrollbarl sends page to the left pager and keeps the right
            // one at x_pager, and scrollbarr does the reverse. Any other source, such as add or
            // remove, restores both pagers from x_pagel and x_pager without writing them to the
            // map. A request without source counts as scrollbarl.
            if (scrollerName.equals("scrollbarl")) {
                scrollerl.setPage(pageN);
                hMap.put("x_pagel", "" + pageN);
                scrollerr.setPage(pageR);
                hMap.put("x_pager", "" + pageR);
            } else if (scrollerName.equals("scrollbarr")) {
                scrollerr.setPage(pageN);
                hMap.put("x_pager", "" + pageN);
                scrollerl.setPage(pageL);
                hMap.put("x_pagel", "" + pageL);
            } else {  // still  get(initial)
                scrollerl.setPage(pageL);
                scrollerr.setPage(pageR);
            }
            //----------- end of the second scroll bar

            Integer enterpriseid = Integer.valueOf(getSession().getValue("enterpriseid").toString());
            //---build Lists for presentaiton columns, sort column list and avalable column list.

            //to build sort order list. including ascend and descend
            ArrayList sortOrders = getSortOrderList();

            // Starts empty so ASSIGN_LIST is reset to an empty list whenever no SORT_AXIS_NUM is
            // stored.
            ArrayList attachedList = new ArrayList();
            //to save columns from metric_column tables for dashboard.
            ArrayList availList = ("produce".equals(getStringParameterValue("submit_flag")) && hMap.get(AVAIL_LIST) != null)
                    ? (ArrayList) hMap.get(AVAIL_LIST)
                    : getAvailColumns(connection, dashboardID + "", presentationID + "");
            // The session copy is used only on a produce submit with a list already present, which
            // keeps the selected flags set by put_in_hash. Otherwise the list is queried again and
            // all flags start at N.
            hMap.put(AVAIL_LIST, availList);
            hMap.put(ASSIGN_LIST, attachedList); // init this value.
            // The assigned list is rebuilt from the stored strings on every render. Column names
            // come from rows in availList with matching ids.
            if (sortAxis != null && sortAxis.length() > 0) {
                attachedList = getAttachedColumns(availList, sortAxis, sortOrder, sortOrders);
                hMap.put(ASSIGN_LIST, attachedList); // put value if available.
            }
            // assignedNams is used below to leave already assigned columns out of the available
            // list, matched by display name.
            Vector assignedNams =  Lifecyclerolegroupedit.getUserNamesFromList(attachedList,HV_COLUMN_NAME);
            //----available columns scroll bar list.

            ArrayList li = new ArrayList();
            ArrayList lj = new ArrayList();
            // Row shading restarts for each list.
            setDarkRowColor(false);
            int numrows = 0;
            //region for available columns list
            for (int kk = 0; kk < availList.size(); kk++) {
                HashMap hm = (HashMap) availList.get(kk);
                String columnname = (hm.get(HV_COLUMN_NAME) != null) ? hm.get(HV_COLUMN_NAME).toString() : "";

                if (!assignedNams.contains(columnname)) {
                   numrows++;
                }
            }

            // Page count at ten rows per page: 23 rows give 23 % 10 = 3, so 23 / 10 + 1 = 3 pages;
            // 20 rows give exactly 2.
            int endnums = 0;
            if (numrows % 10 == 0)
                endnums = (numrows / 10);
            else
                endnums = (numrows / 10) + 1;

            int pagel = scrollerl.getPage();

            // Falls back to page 1 when the rows fit on one page or the requested page no longer
            // exists, for example page 4 when only 3 pages remain after columns were assigned
            // away.
            if (numrows <=10 || endnums<pagel){
                scrollerl.setPage(1);
                hMap.put("x_pagel", "1");
            }

            // The second pass walks the same filtered rows. scrollerl.next() decides which of them
            // land on the current page, and only those get a checked entry and a row colour.
            for (int kk = 0; kk < availList.size(); kk++) {

                HashMap hm = (HashMap) availList.get(kk);
                String columnname = (hm.get(HV_COLUMN_NAME) != null) ? hm.get(HV_COLUMN_NAME).toString() : "";
                if (!assignedNams.contains(columnname)) {
                    if (scrollerl.next()) {
                        String selected = (hm.get("selected") != null) ? hm.get("selected").toString() : "N";
                        // checked holds an empty map for a selected row and null otherwise,
                        // mirroring the stored selected flag.
                        if (selected.equals("Y")) {
                            hm.put("checked", new HashMap());
                        } else
                            hm.put("checked", null);
                        triggerRowColor(hm);
                        li.add(hm);
                    }
                }
            }
            hMap.put("columns", li);
            scrollerl.apply(hMap);

            setDarkRowColor(false);
            numrows = 0;
            // The assigned list is not filtered, so its size is the row count for the right pager.
            numrows = attachedList.size();

            endnums = 0;
            if (numrows % 10 == 0)
                endnums = (numrows / 10);
            else
                endnums = (numrows / 10) + 1;

            int pager = scrollerr.getPage();
            // Same page check as for the available list, applied to the right pager.
            if (numrows <= 10 || endnums<pager ){
                scrollerr.setPage(1);
                hMap.put("x_pager", "1");
            }
            for (int kk = 0; kk < attachedList.size(); kk++) {
                HashMap hm = (HashMap) attachedList.get(kk);
                //region assigned column list
                if (scrollerr.next()) {
                    String selected = (hm.get("selected") != null) ? hm.get("selected").toString() : "N";
                    if (selected.equals("Y")) {
                        hm.put("checked", new HashMap());
                    } else
                        hm.put("checked", null);
                    triggerRowColor(hm);
                    lj.add(hm);
                }
            }
            hMap.put("assignedcolumns", lj);
            scrollerr.apply(hMap);

        } catch (Exception e) {
            // Any failure still returns the partly filled map, so the page renders with whatever
            // was built; the connection is released in finally either way.
            Logger.error(CLASS_ID, "????? exception: " + e, e);
            return hMap;
        } finally {
            returnConnection(connection);
        }
        return hMap;
    }

    /* *
     * Validate the form and save the sort properties into the session; writes them to the DB when requested.
     * @return HashMap the session data when the page is to be produced again, otherwise null.
     */
    HashMap validateFormData() {
        Logger.debug(CLASS_ID, "enter validateFormData.....", null);
        HashMap hMap = getSessionData();
        Connection connection = null;
        // These are the same parameters that producePageData copied into the page.
        int savetodb = getIntParameterValue("savetodb", -1, 0);
        int dashboardID = getIntParameterValue("dashboardid", -1, 0);
        int presentationID = getIntParameterValue("presentation_id", -1, 0);
        int presentid = getIntParameterValue("presentid", -1, 0);
        try {
            connection = getDefaultConnection(CLASS_ID, false);
            ArrayList sortOrders = getSortOrderList();
            // Must run before ASSIGN_LIST is read below, so the saved strings reflect the add or
            // remove just submitted.
            put_in_hash(hMap, sortOrders); // need to call since at pageload reading session to load the values
            //region sort columns and save properties.
            ArrayList attachedList = new ArrayList();
            if (hMap.get(ASSIGN_LIST) != null)
                attachedList = (ArrayList) hMap.get(ASSIGN_LIST);
            // Same key as in producePageData, such as "12_3_prop". If no map is stored under it,
            // props.put throws and the catch returns null.
            String sessionKey = dashboardID+"_"+presentid+"_prop";
            HashMap props = (HashMap) getSession().getValue(sessionKey);
            // Ids and orders are joined in list order. An X-axis row sorted ascending, followed by
            // column 57 sorted descending, gives "-1;57" and "A;D", which getAttachedColumns
            // splits again.
            String columnsString = this.getSortColumnsInfo(attachedList, HV_COLUMN_ID);
            String sortordersString = this.getSortColumnsInfo(attachedList, HV_SORTERORDER_ID);
            props.put( "SORT_AXIS_NUM",columnsString);
            props.put(  "SORT_ORDER",sortordersString);
            getSession().putValue(sessionKey,props);
            Logger.debug(CLASS_ID, "sort properties been saved into memory,......", null);

            //endregion
            String submitFlag = getStringParameterValue("submit_flag");
            // produce only re-renders: producePageData runs again, its own result is ignored, and
            // hMap is returned, so nothing is written to the database in this pass.
            if ("produce".equals(submitFlag)){
                producePageData();
                return hMap;
            }
            // Only a positive savetodb writes the properties to the database; the session copy was
            // already updated above.
            if (savetodb>0){
                Dashboardchartpropertiesutil.writePropertiesToDB(connection,props,presentationID);
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "????? exception: " + e, e);
            return null;
        } finally {
            returnConnection(connection);
        }
        return null;
    }

    /**
     * Return page name for producePageData method if defined
     * @return String
     */
    String getTemplateName() {
        return "dashboard_chart_properties_sort.htmp";
    }

    /**
     * Return target page name of this form.
     * @return String
     */
    String getSubmitPage() {
        String URL = "";
        int dashboardID = getIntParameterValue("dashboardid", -1, 0);
        int presentationID = getIntParameterValue("presentation_id", -1, 0);
        int presentid = getIntParameterValue("presentid", -1, 0);
        int userid = getIntParameterValue("userid", -1, 0);
        int isxdate = getIntParameterValue("isxdate", -1, 0);
        int needy2 = getIntParameterValue("needy2", -1, 0);
        String target_panel = getStringParameterValue("target_panel", "", 0);
        //region create the target URL
        String panelName = Dashboardchartpropertiesutil.getSubmitPanelPage(target_panel);
        // Builds the panel URL with every context parameter in a fixed order, such as
        // "?dashboardid=12&presentation_id=40&presentid=3&userid=7&isxdate=0&needy2=1&target_panel="
        // followed by the target_panel value.
        URL = panelName
                + "?dashboardid=" + dashboardID
                + "&presentation_id=" + presentationID
                + "&presentid=" + presentid
                + "&userid=" + userid
                + "&isxdate=" + isxdate
                + "&needy2=" + needy2
                + "&target_panel=" + target_panel;
        Logger.debug(CLASS_ID, "getSubmitPage return: " + URL, null);
        //endregion
        return URL;
    }

    /**
     * Return Cancel target page name of this form.
     * @return String
     */
    String getCancelPage() {
        // Cancel returns to the same panel URL as submit.
        return getSubmitPage();
    }

    /**
     * Allowed responsibility level for this form.
     * @return Object[], array of allowed responsibility constants defined in com.fendatix.systemi.client.servlet.BaseResource.Genereal information.
     */
    protected Object[] getAllowences() {
        return Dashnavig.ALLOWED_RESPS;
    }

    /**
     * Applies the user action named by the "source" parameter (add, remove or scrolling of either list)
     * to the available and assigned column lists.
     */
    void put_in_hash(HashMap hMap, ArrayList sortOrders) {
        try {
            // Identify which source had called the page.
            String source = getStringParameterValue("source", "scrollbarl", 0);
            ArrayList attachedList = new ArrayList();
            ArrayList availList = new ArrayList();

            // When a list is missing, an empty local list is used instead. Only lists already held
            // in hMap are changed in place.
            if (hMap.get(ASSIGN_LIST) != null)
                attachedList = (ArrayList) hMap.get(ASSIGN_LIST);

            if (hMap.get(AVAIL_LIST) != null)
                availList = (ArrayList) hMap.get(AVAIL_LIST);

            // Each branch edits the lists in place. A source that matches none of them leaves both
            // lists unchanged.
            if (source.equals("add")) {   // / what is the user action
                Logger.debug(CLASS_ID, "action is to ADD....", null);
                processAddEntries(hMap, sortOrders, availList, attachedList);
            } else if (source.equals("remove")) {
                Logger.debug(CLASS_ID, "action is to REMOVE....", null);
                this.processRemoveEntries(hMap, availList, attachedList);
            } else if (source.equals("scrollbarl"))  //available columns action
            {
                Logger.debug(CLASS_ID, "action is to AVAIL SCROLL....", null);
                this.processAvailScrollbar(hMap, availList);
            } else if (source.equals("scrollbarr"))  // assign column action
            {
                Logger.debug(CLASS_ID, "action is to ASSIGN SCROLL....", null);
                this.processAssignScrollbar(hMap, attachedList);
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Adds the selected available columns to the assigned list with the chosen sort order.
     */
    void processAddEntries(HashMap hMap, ArrayList sortOrders, ArrayList availList, ArrayList attachedList) {
        try {
            // Checked rows of the available list on the current page, sent as separate name and id
            // arrays.
            String[] assignedC = this.getStringParameterValues("columnnames");
            String[] assignedCIds = this.getStringParameterValues("columnids");
            Vector assignedColumnsV = new Vector();
            Vector assignedColumnsIdV = new Vector();
            if (assignedCIds != null) {
                for (int t = 0; t < assignedCIds.length; t++) {
                    assignedColumnsIdV.addElement(assignedCIds[t]);
                }
            }

            if (assignedC != null) {
                for (int t = 0; t < assignedC.length; t++) {
                    assignedColumnsV.addElement(assignedC[t]);
                }
            }
            ArrayList ali = availList;
            // A row counts as selected when its name and its id both appear among the submitted
            // values, each checked on its own. Rows not submitted, such as those on other pages,
            // keep the selected flag stored by an earlier scroll.
            for (int x = 0; x < ali.size(); x++) {
                HashMap hx = (HashMap) ali.get(x);
                // These toString calls expect a name and id on every row, which getAvailColumns
                // and appendCommonColumns set on each row they build.
                String columnname = hx.get(HV_COLUMN_NAME).toString();
                String columnid = hx.get(HV_COLUMN_ID).toString();
                // Every column added in one request gets the same order id from assignedsortorder,
                // such as "D".
                String sortorderid = this.getStringParameterValue("assignedsortorder", "", 0);
                String selected = "N";

                if (assignedColumnsV.contains(columnname)) {
                    if (assignedColumnsIdV.contains(columnid))
                        selected = "Y";
                    else
                        selected = "N";
                } else
                    selected = hx.get("selected").toString();

                // The available row is reset to unselected but stays in availList; producePageData
                // hides it through its assigned-names check.
                if (selected.equals("Y")) {
                    hx.put("selected", "N");
                    HashMap h = new HashMap();
                    h.put(HV_COLUMN_NAME, columnname);
                    h.put(HV_COLUMN_ID, columnid);
                    h.put(this.HV_SORTERORDER_ID, sortorderid);
                    // An unknown or empty order id gives an empty order name.
                    String sortorname = Dashboardchartpropertiessort.getOrderNameFromId(sortOrders, sortorderid);
                    h.put(this.HV_SORTERORDER_NAME, sortorname);
                    h.put("selected", "N");
                    attachedList.add(h);
                }
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Removes assigned rows picked by the assignedcolumnnames and assignedcolumnids arrays. It
     * uses the same name-and-id test, with the same fallback to the stored flag, as
     * processAddEntries.
     */
    void processRemoveEntries(HashMap hMap, ArrayList availList, ArrayList attachedList) {
        try {
            String[] assignedC = this.getStringParameterValues("assignedcolumnnames");
            String[] assignedCIds = this.getStringParameterValues("assignedcolumnids");
            Vector assignedColumnsV = new Vector();
            Vector assignedColumnsIdV = new Vector();
            if (assignedCIds != null) {
                for (int t = 0; t < assignedCIds.length; t++) {
                    assignedColumnsIdV.addElement(assignedCIds[t]);
                }
            }

            if (assignedC != null) {
                for (int t = 0; t < assignedC.length; t++) {
                    assignedColumnsV.addElement(assignedC[t]);
                }
            }
            ArrayList ali = attachedList;
            for (int x = 0; x < ali.size(); x++) {
                HashMap hx = (HashMap) ali.get(x);
                String columnname = (hx.get(HV_COLUMN_NAME) != null) ? hx.get(HV_COLUMN_NAME).toString() : "";
                String columnId = (hx.get(HV_COLUMN_ID) != null) ? hx.get(HV_COLUMN_ID).toString() : "";
                String selected = "N";

                if (assignedColumnsV.contains(columnname)) {
                    if (assignedColumnsIdV.contains(columnId))
                        selected = "Y";
                    else
                        selected = "N";
                } else
                    selected = hx.get("selected").toString();

                if (selected.equals("Y")) {
                    hx.put("selected", "N");
                    // After index x is removed, the following row shifts into x, so x is stepped
                    // back to examine it next. Without that step, the row right after each removed
                    // one would be skipped.
                    attachedList.remove(x); // remove data from the assigned list
                    x--;
                }
            }

        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Records which available rows on the page being left were ticked, so the selection is kept
     * when the page changes.
     */
    void processAvailScrollbar(HashMap hMap, ArrayList availList) {
        try {
            String[] assignedC = this.getStringParameterValues("columnnames");
            String[] assignedCIds = this.getStringParameterValues("columnids");
            Vector assignedColumnsV = new Vector();
            Vector assignedColumnsIdV = new Vector();
            if (assignedCIds != null) {
                for (int t = 0; t < assignedCIds.length; t++) {
                    assignedColumnsIdV.addElement(assignedCIds[t]);
                }
            }

            if (assignedC != null) {
                for (int t = 0; t < assignedC.length; t++) {
                    assignedColumnsV.addElement(assignedC[t]);
                }
            }

            ArrayList a1 = availList;
            for (int x = 0; x < a1.size(); x++) {
                HashMap hx = (HashMap) a1.get(x);
                String colName = hx.get(HV_COLUMN_NAME).toString();
                String colId = hx.get(HV_COLUMN_ID).toString();
                String sel = "N";
                // Only rows whose name was submitted are updated: they become Y when their id was
                // submitted too and N otherwise. All other rows keep their flag, which is how
                // selections persist across pages.
                if (assignedColumnsV.contains(colName)) {
                    if (assignedColumnsIdV.contains(colId))
                        sel = "Y";
                    else
                        sel = "N";
                    hx.put("selected", sel);
                    // set puts back the map that was just modified, so the list keeps the same
                    // entries.
                    availList.set(x, hx);
                } else
                    continue;
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Assigned-list counterpart of processAvailScrollbar, reading the assignedcolumnnames and
     * assignedcolumnids arrays.
     */
    void processAssignScrollbar(HashMap hMap, ArrayList assignedList) {
        try {
            String[] assignedC = this.getStringParameterValues("assignedcolumnnames");
            String[] assignedCIds = this.getStringParameterValues("assignedcolumnids");
            Vector assignedColumnsV = new Vector();
            Vector assignedColumnsIdV = new Vector();
            if (assignedCIds != null) {
                for (int t = 0; t < assignedCIds.length; t++) {
                    assignedColumnsIdV.addElement(assignedCIds[t]);
                }
            }

            if (assignedC != null) {
                for (int t = 0; t < assignedC.length; t++) {
                    assignedColumnsV.addElement(assignedC[t]);
                }
            }
            ArrayList a1 = assignedList;
            for (int x = 0; x < a1.size(); x++) {
                HashMap hx = (HashMap) a1.get(x);
                String colName = (hx.get(HV_COLUMN_NAME) != null) ? hx.get(HV_COLUMN_NAME).toString() : "";
                String colId = hx.get(HV_COLUMN_ID).toString();
                String sel = "N";
                if (assignedColumnsV.contains(colName)) {
                    if (assignedColumnsIdV.contains(colId))
                        sel = "Y";
                    else
                        sel = "N";
                    hx.put("selected", sel);
                    assignedList.set(x, hx);
                } else
                    continue;
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Linear lookup of an order name by id in a list shaped like getSortOrderList: "D" gives
     * "DESC", and an id not found gives an empty string.
     */
    public static String getOrderNameFromId(ArrayList al, String id) {
        String returnName = "";
        for (int i = 0; i < al.size(); i++) {
            HashMap hm = (HashMap) al.get(i);
            if (hm.get(HV_SORTERORDER_ID) != null) {
                if (id.equals(hm.get(HV_SORTERORDER_ID).toString())) {
                    returnName = hm.get(HV_SORTERORDER_NAME).toString();
                    break;
                }
            }
        }
        return returnName;
    }

    /**
     * Builds a new two-entry list on each call, ASC with id A and DESC with id D; the ids are what
     * SORT_ORDER stores.
     */
    static ArrayList getSortOrderList() {
        ArrayList selChoices = new ArrayList();
        HashMap hmp1 = new HashMap();
        hmp1.put(HV_SORTERORDER_ID, "A");
        hmp1.put(HV_SORTERORDER_NAME, "ASC");
        selChoices.add(hmp1);
        HashMap hmp2 = new HashMap();
        hmp2.put(HV_SORTERORDER_ID, "D");
        hmp2.put(HV_SORTERORDER_NAME, "DESC");
        selChoices.add(hmp2);
        return selChoices;
    }

    /*
   *
     1.get selected columns by presentiantion id.
     2.get the columns common to all metrics of the above selected columns that are not used in the chart.
   */
    static ArrayList getAvailColumns(final Connection connection,final String dashboardID,final String presentationID) {
        // Rows come in axis_num order from the first query, then the columns shared by every
        // charted metric but not shown in the chart. A failure logs and returns what was collected
        // so far.
        ArrayList getMetricColumns = new ArrayList();
        // filter the column_list using presentatation id.

        try {
            //region detemine the presentation columns is used in presentation.
            final ArrayList columnsInChart = new ArrayList();
            // Distinct metric ids of the charted columns, stored as strings. Their count is how
            // many metrics a column must be shared by in appendCommonColumns.
            final Vector metricIds = new Vector(); //for deteming the common parts
            // Joins each charted column with its metric column definition through metric id and
            // column sequence, skipping rows whose axis_num is -1.
            String sql = "select spc.axis_num, spc.display_name, spc.metric_id, spc.column_sequence,  spc.presentation_column_id, smc.user_column_name, smc.result_column_name " +
                    " from si_presentation_columns spc, si_metric_columns smc " +
                    " where spc.presentation_id = " + presentationID +
                    " and spc.axis_num !=-1 "+
                    " and spc.metric_id = smc.metric_id "+
                    " and spc.column_sequence = smc.column_sequence "+
                    " order by spc.axis_num";
            Logger.debug(CLASS_ID, "availble columns list in chart sqlStr: " + sql, null);

            SQLHelper.executeQuery(connection, sql, new ResultHandler() {
                public void handle(ResultSet rset) throws SQLException {
                    boolean xaxisfound = false;
                    while (rset.next()) {
                        HashMap pm = new HashMap();
                        int t_axis = rset.getInt(1);
                        //region comparing metrics among columns and metrics
                        HashMap hmp = new HashMap();
                        // Every charted row, X-axis rows included, is recorded by metric id and
                        // column sequence before the axis check, so columnUsedInChart sees all of
                        // them.
                        hmp.put(HV_METRIC_ID, "" + rset.getInt(3));
                        hmp.put(HV_COLUMN_SEQUENCE, "" + rset.getInt(4));
                        columnsInChart.add(hmp);
                        int me_id = rset.getInt(3);
                        if (!metricIds.contains("" + me_id))
                            metricIds.addElement("" + me_id);
                        //endregion
                        //region axis num equals 1( for X axis)
                        if (t_axis == Dashboardchartpropertiessort.X_AXIS) {
                            // Only the first X-axis row yields an entry, with the fixed id -1 and
                            // the name "X Axis". Later X rows are still recorded above but
                            // otherwise skipped.
                            if (xaxisfound == false) {
                                pm.put(HV_COLUMN_ID, HV_SORT_X);
                                pm.put(HV_USER_COLUMN_NAME, rset.getString(6));
                                pm.put(HV_RESULT_COLUMN_NAME, rset.getString(7));
                                pm.put(HV_COLUMN_NAME, "X Axis");
                                pm.put(HV_METRIC_ID, "" + rset.getInt(3));
                                pm.put(HV_COLUMN_SEQUENCE, "" + rset.getInt(4));
                                pm.put(HV_PRESENTATION_COLUMN_ID, "" + rset.getInt(5));
                                pm.put("selected", "N");
                                getMetricColumns.add(pm);
                            }
                            xaxisfound = true;
                            continue;
                        }
                        //endregion
                        //region axis num not equals 1( for Y axis)
                        pm.put(HV_COLUMN_ID, "" + rset.getInt(5));
                        pm.put(HV_USER_COLUMN_NAME, rset.getString(6));
                        pm.put(HV_RESULT_COLUMN_NAME, rset.getString(7));
                        pm.put(HV_COLUMN_NAME, "Y: " + rset.getString(2));
                        pm.put(HV_METRIC_ID, "" + rset.getInt(3));
                        pm.put(HV_COLUMN_SEQUENCE, "" + rset.getInt(4));
                        pm.put(HV_PRESENTATION_COLUMN_ID, "" + rset.getInt(5));
                        pm.put("selected", "N");
                        getMetricColumns.add(pm);
                        //endregion
                    }
                }
            });

            //endregion
            //region get columns not used in chart but related with metric.
            String metricIdSet = getMetricIdsString(metricIds);
            final ArrayList columnsNotInChart = new ArrayList();
            // Lists every column of the charted metrics; the in clause takes the comma-joined ids,
            // such as "5,7".
            String sql2 = "select metric_id, column_sequence, user_column_name, result_column_name " +
                    " from si_metric_columns "+
                    " where metric_id in("+metricIdSet+") "+
                    " order by metric_id, column_sequence";
            Logger.debug(CLASS_ID, "availble columns list not in chart sqlStr: " + sql2, null);

            SQLHelper.executeQuery(connection, sql2, new ResultHandler() {
                public void handle(ResultSet rset2) throws SQLException {
                    while (rset2.next()) {
                        HashMap pm = new HashMap();
                        int metricID = rset2.getInt(1);
                        int columnSEQ = rset2.getInt(2);
                        String columnName_pre = rset2.getString(3);
                        // Columns already in the chart are dropped. Each remaining column uses its
                        // user_column_name as id, display name and user name.
                        boolean used = Dashboardchartpropertiessort.columnUsedInChart(metricID, columnSEQ, columnsInChart);
                        if (!used) {
                            pm.put(HV_COLUMN_ID, rset2.getString(3));
                            pm.put(HV_USER_COLUMN_NAME, rset2.getString(3));
                            pm.put(HV_RESULT_COLUMN_NAME, rset2.getString(4));
                            pm.put(HV_COLUMN_NAME, rset2.getString(3));
                            pm.put(HV_METRIC_ID, "" + rset2.getInt(1));
                            pm.put(HV_COLUMN_SEQUENCE, "" + rset2.getInt(2));
                            pm.put(HV_PRESENTATION_COLUMN_ID, "");
                            pm.put("selected", "N");
                            columnsNotInChart.add(pm);
                        }
                    }
                }
            });
            //endregion
            //region add columns from columnsNotInChart to getMetricColumns
            appendCommonColumns(getMetricColumns,columnsNotInChart,metricIds.size());
            //endregion
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return getMetricColumns;
    }

    /**
     * Pairs the n-th column id with the n-th order id and stops when either string runs out, so
     * "-1;57;88" with "A;D" gives two rows. StringTokenizer skips empty pieces, so an empty string
     * yields an empty list. An id no longer in availList gets empty names.
     */
    static ArrayList getAttachedColumns(ArrayList availList, String columnsString, String sortordersString, ArrayList ascendAD) {
        ArrayList a = new ArrayList();
        try {
            StringTokenizer colTokens = new StringTokenizer(columnsString, ";");
            StringTokenizer sortTokens = new StringTokenizer(sortordersString, ";");

            while (colTokens.hasMoreTokens() && sortTokens.hasMoreTokens()) {
                String colId = colTokens.nextToken();
                String sortId = sortTokens.nextToken();
                HashMap hm = new HashMap();
                hm.put(HV_COLUMN_ID, colId);
                hm.put(HV_COLUMN_NAME, getColNameFromId(availList, colId));
                hm.put(HV_USER_COLUMN_NAME, getUserColNameFromId(availList, colId));
                hm.put(HV_RESULT_COLUMN_NAME, getResultColNameFromId(availList, colId));
                hm.put(HV_SORTERORDER_NAME, Dashboardchartpropertiessort.getOrderNameFromId(ascendAD, sortId));
                hm.put(HV_SORTERORDER_ID, sortId);
                hm.put("selected", "N");
                a.add(hm);
            }

        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return a;
    }

    /**
     * Display name of the first row whose column id equals id, or an empty string when no row
     * matches.
     */
    public static String getColNameFromId(ArrayList al, String id) {
        String returnName = "";
        for (int i = 0; i < al.size(); i++) {
            HashMap hm = (HashMap) al.get(i);
            if (hm.get(Dashboardchartpropertiessort.HV_COLUMN_ID) != null) {
                if (id.equals(hm.get(Dashboardchartpropertiessort.HV_COLUMN_ID).toString())) {
                    returnName = hm.get(Dashboardchartpropertiessort.HV_COLUMN_NAME).toString();
                    break;
                }
            }
        }
        return returnName;
    }

    /**
     * Same lookup as getColNameFromId, returning the user column name. The result is empty when
     * the row lacks one or no row matches.
     */
    public static String getUserColNameFromId(ArrayList al, String id) {
        String returnName = "";
        for (int i = 0; i < al.size(); i++) {
            HashMap hm = (HashMap) al.get(i);
            if (hm.get(Dashboardchartpropertiessort.HV_COLUMN_ID) != null) {
                if (id.equals(hm.get(Dashboardchartpropertiessort.HV_COLUMN_ID).toString())) {
                    returnName = (hm.get(Dashboardchartpropertiessort.HV_USER_COLUMN_NAME) != null) ? hm.get(Dashboardchartpropertiessort.HV_USER_COLUMN_NAME).toString() : "";
                    break;
                }
            }
        }
        return returnName;
    }

    /**
     * Same lookup as getColNameFromId, returning the result column name. The result is empty when
     * the row lacks one or no row matches.
     */
    public static String getResultColNameFromId(ArrayList al, String id) {
        String returnName = "";
        for (int i = 0; i < al.size(); i++) {
            HashMap hm = (HashMap) al.get(i);
            if (hm.get(Dashboardchartpropertiessort.HV_COLUMN_ID) != null) {
                if (id.equals(hm.get(Dashboardchartpropertiessort.HV_COLUMN_ID).toString())) {
                    returnName = (hm.get(Dashboardchartpropertiessort.HV_RESULT_COLUMN_NAME) != null) ? hm.get(Dashboardchartpropertiessort.HV_RESULT_COLUMN_NAME).toString() : "";
                    break;
                }
            }
        }
        return returnName;
    }

    /**
     * Joins each row's value under the key type, with ";" between entries and none at the end. A
     * row without the key adds an empty piece, so ids and orders stay aligned by position. An
     * empty list gives "".
     */
    String getSortColumnsInfo(ArrayList attachedList, String type) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < attachedList.size(); i++) {
            HashMap hm = (HashMap) attachedList.get(i);
            String value = (hm.get(type) != null) ? hm.get(type).toString() : "";
            sb.append(value);
            if (i < (attachedList.size() - 1))
                sb.append(";");
        }
        return sb.toString();
    }

    /**
     * Comma-joins the ids for the SQL in clause: "5" and "7" give "5,7", and an empty vector gives
     * an empty string.
     */
    static String getMetricIdsString(Vector metricIds){
        StringBuffer sb = new StringBuffer("");
        for(int i=0;i<metricIds.size();i++){
            sb.append(metricIds.elementAt(i).toString());
            if(i<metricIds.size()-1)
                sb.append(",");
        }        
        return sb.toString();
    }

    /**
     * True when some entry has the same metric id and column sequence, compared as decimal
     * strings: metric 5 with sequence 2 matches an entry holding "5" and "2".
     */
    static boolean columnUsedInChart(int targetMatrixID, int columnSEQ, ArrayList all){
        boolean used = false;
        for(int i=0;i<all.size();i++){
            HashMap hm = (HashMap) all.get(i);
            String matrixID = (hm.get(HV_METRIC_ID)!=null)?hm.get(HV_METRIC_ID).toString():"";
            String colSEQ = (hm.get(HV_COLUMN_SEQUENCE)!=null)?hm.get(HV_COLUMN_SEQUENCE).toString():"";
            if (matrixID.equals(targetMatrixID+"")&&colSEQ.equals(columnSEQ+"")){
                used = true;
                break;
            }
        }
        return used;
    }

    /**
     * determine those common columns and adding them to the availableColumnList
     * @param availableColumnList
     * @param notInChartColumns
     * @param numsOfMetrics
     */
    static void appendCommonColumns(ArrayList availableColumnList,ArrayList notInChartColumns, int numsOfMetrics){
        // names keeps each shared column to a single entry, even though the column appears once
        // for every metric.
        Vector names = new Vector();
        for(int i=0;i<notInChartColumns.size();i++){
            HashMap hm = (HashMap) notInChartColumns.get(i);
            String columnName = (hm.get(HV_COLUMN_NAME)!=null)?hm.get(HV_COLUMN_NAME).toString():"";
            String usercolumnName = (hm.get(HV_USER_COLUMN_NAME)!=null)?hm.get(HV_USER_COLUMN_NAME).toString():"";
            String resultcolumnName = (hm.get(HV_RESULT_COLUMN_NAME)!=null)?hm.get(HV_RESULT_COLUMN_NAME).toString():"";
            int usedCounts = 0;
            // Counts the entries with the same name, ignoring case, across the unused columns of
            // all metrics.
            for(int j=0;j<notInChartColumns.size();j++){
                HashMap tmp =  (HashMap) notInChartColumns.get(j);
                String tcName = (tmp.get(HV_COLUMN_NAME)!=null)?tmp.get(HV_COLUMN_NAME).toString():"";
                if(columnName.equalsIgnoreCase(tcName)){
                    usedCounts++;
                }                
            }
            // A name that counts as many times as there are metrics is taken as shared by all of
            // them. With metrics 5 and 7, a "Region" column unused by both counts 2, so it is
            // added once.
            if(usedCounts==numsOfMetrics&&!names.contains(columnName)){
                names.addElement(columnName);
                // column shared by all metrics
                HashMap newColumn = new HashMap();
                // A shared column is keyed by its name and gets -1 as metric id, column sequence
                // and presentation column id, because it stands for several metrics. Its user and
                // result names come from the entry currently being checked.
                newColumn.put(HV_COLUMN_ID,columnName);
                newColumn.put(HV_COLUMN_NAME,columnName);
                newColumn.put(HV_USER_COLUMN_NAME,usercolumnName);
                newColumn.put(HV_RESULT_COLUMN_NAME,resultcolumnName);
                newColumn.put(HV_METRIC_ID,"-1");
                newColumn.put(HV_COLUMN_SEQUENCE,"-1");
                newColumn.put(HV_PRESENTATION_COLUMN_ID,"-1");
                newColumn.put("selected","N");
                availableColumnList.add(newColumn);
            }
        }
    }

}
