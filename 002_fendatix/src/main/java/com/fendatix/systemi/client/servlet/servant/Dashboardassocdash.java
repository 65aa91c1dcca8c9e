/*
 * Builds the data for a popup page that lists the child dashboards and reports linked to a
 * dashboard presentation, or, when the request carries REPORT_ID, the data for a single report.
 * producePageData resolves the presentation, then for each item calls getParamString.
 * getParamString maps the item's parameters to metric-view columns, reads their values at the
 * chart point given by pointindex and returns a compound parameter string; it also writes start
 * and offset instance ids into a map the caller passes in. Names containing ':' are filled from
 * that string by replaceParamValue, and rows are kept only when they match the search text.
 * Everything goes into the cleared session data map, and getTemplateName picks the template by the
 * same REPORT_ID test.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

public final class Dashboardassocdash extends BaseFormProcessor {

  // htmp variables
  final static String HV_SEARCH = "search";
  final static String HV_SEARCH_REPORT = "search_report";
  /**
   * Request parameter names for the two search boxes: search2 filters the dashboard list and
   * search1 the report list. The texts found are echoed back under the literal keys search and
   * search_report.
   */
  final static String HV_SEARCH_NAME = "search2";
  final static String HV_SEARCH_REPORT_NAME = "search1";
  /**
   * Keys of the result map that hold the dashboard rows and the report rows, and, inside each row,
   * its display name and its full and shortened description.
   */
  final static String HV_DASHBOARD = "dashboard";
  final static String HV_REPORT = "report";
  final static String HV_NAME = "name";
  final static String HV_DESCRIPTION = "desc";
  final static String HV_DESCRIPTION_SHORT = "descshort";
  final static String HV_CHILD_DASHBOARD_ID = "childdashboardid";

  // query parameter types by numbers
  final static int VARCHAR2 = 1;
  /**
   * Parameter type codes as stored in PARAMETER_TYPE. getParamType falls back to VARCHAR2, and
   * replaceParamValue leaves only NUMBER values without single quotes.
   */
  final static int DATE = 2;
  final static int NUMBER = 3;
  final static int LONG = 4;

  // month map
  final static String[] monthMap = {"JAN", "FEB", "MAR", "APR",
                                    "MAY", "JUN", "JUL", "AUG",
                                    "SEP", "OCT", "NOV", "DEC"};
  /**
   * Tag passed to every log call and to getDefaultConnection.
   */
  private static final String CLASS_ID = "Dashboardassocdash";

  /**
   * Marks this page as a popup through the base class setter before any request is handled.
   */
  public Dashboardassocdash() {
    this.setPopup(true);
  }

  /**
   * Has two outcomes on the same map. With REPORT_ID it fills single-report keys and returns
   * early. Otherwise it fills page keys plus the dashboard and report lists from two association
   * queries, whose handlers write into the map directly.
   */
  HashMap producePageData() {

  // The session data map is reused as the result and cleared first, so no key from an earlier
  // request survives into this page.
  HashMap result = getSessionData();

  result.clear();

  // Missing ids default to -1. A presentid of -1 later widens getChartWhereClause to the chart
  // rows of any presentation of the dashboard.
  int dashboardId = getIntParameterValue("dashboardid", -1,0);
  int presentId   = getIntParameterValue("presentid", -1, 0);

  // debug printout
  Enumeration params = req.getParameterNames();

  while(params.hasMoreElements()) {
    String paraName = params.nextElement().toString();
    String paraValue = req.getParameter(paraName);
    Logger.debug(CLASS_ID, "params[], value: " + paraName + " , " + paraValue, null);
  }

  result.put("dashboardid", dashboardId + "");
  result.put("presentid", presentId + "");

  // If no connection can be had, the error is only logged and conn stays null for everything
  // below.
  Connection connection = null; 
  try {
    connection = getDefaultConnection(CLASS_ID, true);
  } catch(SQLException ex) {
    Logger.error(CLASS_ID, "no connection", null);
  }
  final Connection conn = connection;

  // pass info for popup dashboard assoc page
  String inflg =
    this.getStringParameterValue("inflg", "", 0);
  // inflg, par and infocenid are copied unchanged into each listed dashboard row, so its link can
  // pass them on to the popup details page.
  String parStr =
    this.getStringParameterValue("par", "-1", 0);
  String infoCenIdStr =
    this.getStringParameterValue("infocenid", "-1", 0);

  try {

    // The resolved presentation id, not the raw presentid, keys both association queries and every
    // getParamString call below.
    long presentationId = 
      Dashboardlayout.getPresentationId(conn, this, dashboardId, presentId, true);

    result.put("presentation_id", presentationId + "");

    Logger.debug(CLASS_ID, "dashboard id, presentation_id: " + dashboardId + ", " + presentationId, null);

    // format pages parameters
    String reportIdStr = getStringParameterValue("REPORT_ID", "", 0);

    // A non-empty REPORT_ID selects the single-report path. getTemplateName checks the same
    // parameter, so this data is paired with the single-report template.
    if(reportIdStr != null && !reportIdStr.equals("") ) {

      // show parameters
      result.put("reportid", reportIdStr);

      result.put("date", getStringParameterValue("date","",0));
      result.put("metricid", getStringParameterValue("metricid","-1",0));

      int pDashboardId = dashboardId;
      long pPresentId  = presentationId;
      // A non-numeric REPORT_ID or metricid makes Integer.valueOf throw NumberFormatException. The
      // outer catch logs it, and the result keeps only the entries already put.
      int pReportId    = Integer.valueOf(reportIdStr).intValue();
      // With a positive reportId, getParamNameColNameLists reads the report mapping table, so the
      // child dashboard id plays no part on this path.
      int pChildDashboardId = -1; // dummy
      int pMetricId    = Integer.valueOf(getStringParameterValue("metricid", "-1",0)).intValue();
      // pageindex and scroll are passed down to buildParamLists, which only logs them. pointindex
      // picks the row whose values are read.
      int pageIndex = getIntParameterValue("pageindex",-1,0);
      int pointIndex = getIntParameterValue("pointindex",-1,0);
      int scroll =getIntParameterValue("scroll", -1,0);
      // The request's where clause is kept only if a chart row stored in the session lists it
      // exactly. Otherwise null is passed, and buildParamLists then reads no values.
      String whereClause=getChartWhereClause(getSession(), getStringParameterValue("whereclause","",0), dashboardId, presentId);
 
      // instance start and offset
      HashMap instanceHash = new HashMap();
      Logger.debug(CLASS_ID, "inside single report: before constructing...", null);
      // Size limit handed to SQLHelper.putCLOBInString when a parameter value comes from a CLOB
      // column.
      long prefClobSize = Reportsutils.getPropertyMaxClobSize(getController().getProperties());
      // Besides returning the compound string, this fills instanceHash with STARTING_INSTANCE_ID
      // and OFFSET_INSTANCE_ID.
      String paramString = getParamString(conn,
                                             pDashboardId,
                                             pPresentId ,
                                             pReportId ,
                                             pChildDashboardId,
                                             pMetricId,
                                             pageIndex,
                                             scroll,
                                             pointIndex,
                                             whereClause,
                                             instanceHash,
                                             prefClobSize);
      Logger.debug(CLASS_ID, "inside single report: paramString: " +  paramString, null);

      //trigger popup for priority
      result.put("report_params",paramString);
      String uId = getSession().getValue("userid").toString();
      // Fetches the report's filter parameters for the session user and compares them with the
      // built parameter string. The outcome is stored as the text TRUE or FALSE under priority.
      List filterList = Dashboardparampopup.getFilterParamList(conn,
                                                                   true,
                                                                   "-1",
                                                                   pReportId + "",
                                                                   uId);

      boolean needPopup = Dashboarddetails.needPopupforReport(filterList, paramString);

      if ( needPopup ) {
        result.put("priority", "TRUE");
      } else {
        result.put("priority", "FALSE");
      }

      String starInsId = getStringParameterValue("STARTING_INSTANCE_ID", "-1",0);
      String offsInsId = getStringParameterValue("OFFSET_INSTANCE_ID", "-1",0);
      // Instance ids from the request are used only when both are given; if either is -1, both are
      // taken from instanceHash. buildParamLists always puts both keys, at least as -1, so the
      // toString calls find a value.
      if(starInsId.equals("-1") || offsInsId.equals("-1")) {
        starInsId = instanceHash.get("STARTING_INSTANCE_ID").toString();
        offsInsId = instanceHash.get("OFFSET_INSTANCE_ID").toString();
      }
      Logger.debug(CLASS_ID, "inside single report: start instance id: " + starInsId, null);
      Logger.debug(CLASS_ID, "inside single report: offset instance id: " + offsInsId, null);

      //save as session data
      result.put("STARTING_INSTANCE_ID", starInsId);
      result.put("OFFSET_INSTANCE_ID", offsInsId);

      //template
      result.put("issinglereport", new HashMap());
      Logger.debug(CLASS_ID, " goes to single reportTTTTTTTTTTTT", null);

      // The connection is handed back here because this branch returns before the listing queries.
      // The finally block below still runs on this return.
      returnConnection(conn);
      return result;
    } 

    // Listing path: page-level keys first, then the two association lists.
    result.put("title", "Example Portal");
    result.put("erroralert", null);
    result.put("helppage", "Create_Dashboard_Charts.htm");

    result.put("date", getStringParameterValue("date","",0));
    result.put("metricid", getStringParameterValue("metricid","-1",0));

    //instance start and offset
    result.put("STARTING_INSTANCE_ID", getStringParameterValue("STARTING_INSTANCE_ID","-1",0));
    result.put("OFFSET_INSTANCE_ID", getStringParameterValue("OFFSET_INSTANCE_ID","-1",0));

    //parameter values
    result.put("pageindex", getStringParameterValue("pageindex","-1",0));
    result.put("pointindex", getStringParameterValue("pointindex","-1",0));
    result.put("scroll",getStringParameterValue("scroll", "-1",0));

    // encode where clause
    String whereVal=getStringParameterValue("whereclause","-1",0);
    // The where clause is echoed URL-encoded so it survives as a link parameter. Here it defaults
    // to -1, unlike the empty default handed to getChartWhereClause.
    result.put("whereclause",HttpUtils.urlEncode(whereVal));

    String presentName = getStringParameterValue("pname", "", 0);
    Logger.debug(CLASS_ID, "present name: " + presentName, null);

    result.put("presentname", presentName);
    // Any non-empty keepopen value marks the check box as checked. When the value is empty, no
    // checked key is put at all.
    String isChecked=getStringParameterValue("keepopen","",0);
    Logger.debug(CLASS_ID, "isChecked: " + isChecked, null);

    // check keepopen check box
    if(isChecked.length() > 0) {
      Logger.debug(CLASS_ID, "check box checked....", null);
      result.put("checked", "checked");
    }

    // produce result
    String search = getStringParameterValue(HV_SEARCH_NAME, "", 0);
    
    result.put("search",search);

    // Child dashboards linked to this parent dashboard and presentation, limited to those the
    // session user has in SI_USER_DASHBOARDS. The title falls back to the name through nvl, and
    // rows are ordered by child id.
    String strSql = "SELECT A.CHILD_DASHBOARD_ID, " +
                    "nvl(B.DASHBOARD_TITLE" + 
                    ", B.DASHBOARD_NAME), " + 
                    "B.COMMENTS" +
                        "  FROM SI_CHART_DASH_RELATIONSHIPS A, " +
                                    " SI_DASHBOARDS B, " + 
                                    "SI_USER_DASHBOARDS C" +
             " WHERE A.PARENT_DASHBOARD_ID = " + dashboardId +
                " AND\t A.PARENT_PRESENTATION_ID = " + presentationId +
                " AND   B.DASHBOARD_ID = A.CHILD_DASHBOARD_ID" +
                " AND\t C.DASHBOARD_ID = A.CHILD_DASHBOARD_ID" + 
                " AND   C.USER_ID = " + getSession().getValue("userid").toString() +
               " ORDER BY A.CHILD_DASHBOARD_ID ";

    Logger.debug(CLASS_ID, "associated dash strSql: " + strSql, null);

    // The handler runs inside executeQuery and works on the final locals captured from the method
    // (conn, ids, search, result, the popup flags). It puts the finished list into result itself.
    SQLHelper.executeQuery(conn,
                           strSql,
                           new ResultHandler() {
      public void handle(ResultSet rs)
           throws SQLException {

        ArrayList arrayList = new ArrayList();
        String dashName = null;
        while(rs.next()) {

          HashMap dashInfo = new HashMap();

          // put all values there
          // all information for build up the link
          dashInfo.put("dashboardid", rs.getInt(1) + "");
          // Each row carries the parent dashboard and presentation, so its link can pass them to
          // the child page.
          dashInfo.put("parent_did", dashboardId + "");
          dashInfo.put("parent_pid", presentationId + "");
          dashInfo.put("metricid", getStringParameterValue("metricid", "-1",0));
          

          // Reparses the presentation_id text put earlier, then asks Dashboarddetails whether
          // opening this child needs a parameter popup.
          int pres_id = Dashboardutil.getIntFromString(
                              result.get("presentation_id").toString()
                                                      );
          // detect if pop-up is needed
          boolean ifParamHidden = 
            Dashboarddetails.isPopupNeeded(conn, rs.getInt(1), dashboardId, pres_id);

          // Exactly one of hasParam and noParam holds a map and the other is null, so the template
          // can branch on which key is set.
          if(ifParamHidden) {
            dashInfo.put("hasParam", new HashMap());
            dashInfo.put("noParam", null);
          } else {
            dashInfo.put("noParam", new HashMap());
            dashInfo.put("hasParam", null);
          }

          // parameter feedback will be produced in this step
          // for dashboard layout
          int pDashboardId = dashboardId;
          long pPresentId  = presentationId;
          // A reportId of -1 makes getParamNameColNameLists read SI_CHART_DASH_PARAM_MAPPING for
          // this child id (diffDashId) instead of the report mapping.
          int pReportId    = -1; // dummy
          int diffDashId = rs.getInt(1);
          int pMetricId    = Integer.valueOf(getStringParameterValue("metricid","-1",0)).intValue();
          int pageIndex = getIntParameterValue("pageindex",-1,0);
          int scroll = getIntParameterValue("scroll",-1,0);
          int pointIndex = getIntParameterValue("pointindex",-1,0);
          String whereClause = getChartWhereClause(getSession(), getStringParameterValue("whereclause","",0), dashboardId, presentId);

          HashMap instanceHash = new HashMap();
          long prefClobSize = Reportsutils.getPropertyMaxClobSize(getController().getProperties());
          String paramString =
              getParamString(conn, pDashboardId, pPresentId,
                             pReportId, diffDashId, pMetricId, pageIndex, scroll, pointIndex, whereClause, instanceHash, prefClobSize);

          dashInfo.put("dashboard_params", paramString);

          // instance start and offset

          String starInsId = getStringParameterValue("STARTING_INSTANCE_ID", "-1",0);
          String offsInsId = getStringParameterValue("OFFSET_INSTANCE_ID", "-1",0);

          // Same rule as in the single-report path: both request ids must be given, or both come
          // from this row's instanceHash.
          if(starInsId.equals("-1") || offsInsId.equals("-1")) {
            starInsId = instanceHash.get("STARTING_INSTANCE_ID").toString();
            offsInsId = instanceHash.get("OFFSET_INSTANCE_ID").toString();
          }
          dashInfo.put("STARTING_INSTANCE_ID", starInsId);
          dashInfo.put("OFFSET_INSTANCE_ID", offsInsId);

          // filter html special characters
          // and display short name
          dashName = rs.getString(2);
  
          // correct error of ":" in data
          if(dashName.indexOf(":") >= 0) {
            // A title containing ':' is filled from the decoded parameter string, with empty or
            // missing parameters shown as <name>; a space is appended before replacing. A
            // non-empty result is formatted with formatDashChartNames, and an empty one falls back
            // to formatParamNames on the raw title.
            dashName = replaceParamValue(dashName + " ", Reportsutils.decodeNonAN(paramString), true, false);
            if(dashName != null && dashName.length() > 0) {
              // perform correction of data
              dashName = Dashboardutil.formatDashChartNames(dashName);
            } else {
              dashName = Dashboardutil.formatParamNames(rs.getString(2));
            }
          }

          // do the searching
          String[] names = { dashName };
          // SQLMisc.search matches the display name against the search text. Only rows it returns
          // something for are listed and passed to triggerRowColor.
          List lst2 = SQLMisc.search(names, search);

          if (lst2.size() > 0) {
            dashInfo.put(HV_NAME, dashName.trim());

            String desc = "";
            String descshort = "";
            if (rs.getString(3) != null) {
              desc = rs.getString(3).trim();
            }

            // The short description keeps the first 36 characters plus '...', so a 50-character
            // text becomes 39 characters. It is cut before rolloverString, so it holds the trimmed
            // raw text while desc holds the escaped full text.
            if (desc.length() > 36) {
              descshort = desc.substring(0, 36) + "...";
            } else {
              descshort = desc;
            }

            desc = EscapeHelper.rolloverString(desc);
            dashInfo.put(HV_DESCRIPTION_SHORT, descshort);
            dashInfo.put(HV_DESCRIPTION, desc);

            // flags for popup dashboard details page
            dashInfo.put("inflg", inflg);
            dashInfo.put("par", parStr);
            dashInfo.put("infocenid", infoCenIdStr);

            arrayList.add(dashInfo);
            triggerRowColor(dashInfo);
          }
        }
        // An empty list is put when no row qualifies.
        result.put(HV_DASHBOARD, arrayList);
      }
    });

    // reset
    setDarkRowColor(false);

    // get associated reports
    String reportSearch = getStringParameterValue(HV_SEARCH_REPORT_NAME, "", 0);
    
    // search1 filters report rows with the same name, search and description rules used for
    // dashboard rows.
    result.put("search_report",reportSearch);

    // Reports placed on this dashboard presentation that the session user has in SI_USER_REPORTS,
    // joined to their metric. A report is kept only while SYSDATE is past START_DATE and END_DATE
    // is null or not yet passed.
    String reportSql = "SELECT nvl(B.REPORT_TITLE, " +
                                         "B.REPORT_NAME),"+
                                   " A.REPORT_ID" +
                      ", B.REPORT_DESCRIPTION," +
                             " D.METRIC_ID" +
                       "  FROM SI_PRESENTATION_REPORTS A, "+
                                  " SI_REPORTS B, " +
                                  "SI_USER_REPORTS C, " +
                                  "SI_METRICS D" +
                 " WHERE A.DASHBOARD_ID = " + dashboardId  +
                " AND A.PRESENTATION_ID = " + presentationId +
                " AND B.REPORT_ID = A.REPORT_ID" +
                " AND C.REPORT_ID = A.REPORT_ID" +
                " AND B.METRIC_ID = D.METRIC_ID" +
                " AND B.START_DATE <= SYSDATE "  +
                " AND   (B.END_DATE IS NULL OR B.END_DATE >= SYSDATE) " +
                " AND C.USER_ID = " + getSession().getValue("userid").toString() +
                " ORDER BY A.REPORT_ID ";

    Logger.debug(CLASS_ID, "associated reportstrSql: " + reportSql, null);

    SQLHelper.executeQuery(conn,
                           reportSql,
                           new ResultHandler() {
      public void handle(ResultSet rs)
           throws SQLException {

         ArrayList reportList = new ArrayList();
         String reportName = null;

         while(rs.next()) {
             HashMap reportInfo = new HashMap();

               // put all values there
               // all information for build up the link
               reportInfo.put("reportid", rs.getInt(2) + "");
               reportInfo.put("date", getStringParameterValue("date", "",0));
               reportInfo.put("metricid", getStringParameterValue("metricid","-1",0));

               // get metric id from table
               if(reportInfo.get("metricid").toString().equals("-1")) {
                 // A request metricid of -1 is replaced in this row map by the report's own
                 // METRIC_ID. pMetricId below still takes the request value.
                 reportInfo.put("metricid",rs.getString(4));
               }

               // parameter feedback
               int pDashboardId = dashboardId;
               long pPresentId  = presentationId;
               // Each report's positive REPORT_ID selects its own rows in the report mapping
               // table.
               int pReportId    = rs.getInt(2);
               int pChildDashboardId = -1; // dummy
               int pMetricId    = Integer.valueOf(getStringParameterValue("metricid","-1",0)).intValue();
               int pageIndex = getIntParameterValue("pageindex",-1,0);
               int scroll = getIntParameterValue("scroll",-1,0);
               int pointIndex = getIntParameterValue("pointindex",-1,0);
               String whereClause =getChartWhereClause(getSession(), getStringParameterValue("whereclause","",0), dashboardId, presentId);

               HashMap instanceHash = new HashMap();
               long prefClobSize = Reportsutils.getPropertyMaxClobSize(getController().getProperties());
               String paramString = getParamString(conn,
                                                      pDashboardId,
                                                      pPresentId ,
                                                      pReportId ,
                                                      pChildDashboardId,
                                                      pMetricId,
                                                      pageIndex,
                                                      scroll,
                                                      pointIndex,
                                                      whereClause,
                                                      instanceHash,
                                                      prefClobSize);

               reportInfo.put("report_params", paramString);

               //trigger popup for priority
               String uId = getSession().getValue("userid").toString();
               // Popup priority is decided per report, exactly as in the single-report path.
               List filterList = Dashboardparampopup.getFilterParamList(conn,
                                                                   true,
                                                                   "-1",
                                                                   pReportId + "",
                                                                   uId);

               boolean needPopup = Dashboarddetails.needPopupforReport(filterList, paramString);

               if ( needPopup ) {
                 reportInfo.put("priority", "TRUE");
               } else {
                 reportInfo.put("priority", "FALSE");
               }

               // instance start and offset
               String starInsId = getStringParameterValue("STARTING_INSTANCE_ID", "-1",0);
               String offsInsId = getStringParameterValue("OFFSET_INSTANCE_ID", "-1",0);

               if(starInsId.equals("-1") || offsInsId.equals("-1")) {
                 starInsId = instanceHash.get("STARTING_INSTANCE_ID").toString();
                 offsInsId = instanceHash.get("OFFSET_INSTANCE_ID").toString();
               }

               reportInfo.put("STARTING_INSTANCE_ID", starInsId);
               reportInfo.put("OFFSET_INSTANCE_ID", offsInsId);

               // Report titles containing ':' go through the same placeholder filling and
               // formatting as dashboard titles.
               reportName = rs.getString(1);
               // correct error of ":" in data
               if(reportName.indexOf(":") >= 0) {
                 reportName = replaceParamValue(reportName + " ", Reportsutils.decodeNonAN(paramString), true, false);
                 if(reportName != null && reportName.length() > 0) {
                   // perform correction of data
                   reportName = Dashboardutil.formatDashChartNames(reportName);
                 } else {
                   reportName = Dashboardutil.formatParamNames(rs.getString(1));
                 }
               }

               String[] names = { reportName };
               List lst2 = SQLMisc.search(names, reportSearch);

               if (lst2.size() > 0) {
                 reportInfo.put(HV_NAME, reportName.trim());
                 String desc = "";
                 String descshort = "";
                 if (rs.getString(3) != null) {
                   desc = rs.getString(3).trim();
                 }
                 if (desc.length() > 36) {
                   descshort = desc.substring(0, 36) + "...";
                 } else {
                   descshort = desc;
                 }
                 desc = EscapeHelper.rolloverString(desc);
                 reportInfo.put(HV_DESCRIPTION_SHORT, descshort);
                 reportInfo.put(HV_DESCRIPTION, desc);
                 reportList.add(reportInfo);
                 triggerRowColor(reportInfo);
               }
             }

           result.put(HV_REPORT, reportList);
        }
    });

    } catch (Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    } finally {
       returnConnection(conn);
    }

  return result;
  }

  HashMap validateFormData() {
    return null;
  }

  /**
   *Get the name of the template associated with this servant.
   *
   */
  String getTemplateName() {

    // format pages parameters
    String reportIdStr = getStringParameterValue("REPORT_ID", "", 0);
    // Same REPORT_ID test as producePageData, so the single-report data is paired with the
    // single-report template and the listing data with the listing template.
    if(reportIdStr != null && !reportIdStr.equals("") ) {
      Logger.debug(CLASS_ID, "gettempalte file, singlae reprot", null);
      return "dashboard_single_report.htmp";
    }
    return "dashboard_assoc_dash.htm";
  }

  /**
   * Both submit and cancel lead to the root path.
   */
  String getSubmitPage() {
    return "/";
  }

  String getCancelPage() {
      return getSubmitPage();
  }

  protected boolean needUniqueId() {
    return true;
  }

  /**
   * Hands back the shared Dashnavig.ALLOWED_RESPS array as this page's allowances.
   */
  protected Object[] getAllowences() {
    return Dashnavig.ALLOWED_RESPS;
  }

  /**
   *  the where clause of a request when it is one that the chart at the
   *  position of the dashboard (any chart of it for a position below 0) gave its
   *  points (Dashboardview keeps them with the chart's row in the session), else
   *  null: no values are then read.
   */
  static String getChartWhereClause(HttpSession session, String whereClause, int dashboardId, int presentId) {
    // Session attribute names are matched as a regex of the form <dashboardId>_<presentId>_row. A
    // negative presentId becomes \d+, so for dashboard 12 and presentId -1 both 12_3_row and
    // 12_40_row match, while presentId 5 matches only 12_5_row.
    ArrayList paramValues = new ArrayList();
    String rowNames = dashboardId + "_" + (presentId < 0 ? "\\d+" : String.valueOf(presentId)) + "_row";
    for(Enumeration names = session.getAttributeNames(); names.hasMoreElements();) {
      String name = (String)names.nextElement();
      // Non-matching attributes give a null row and are skipped. Matching ones are cast to
      // HashMap, and their paramvalues and pieparamvalues lists of maps are pooled together.
      HashMap row = name.matches(rowNames) ? (HashMap)session.getAttribute(name) : null;
      if(row != null && row.get("paramvalues") != null)
        paramValues.addAll((List)row.get("paramvalues"));
      if(row != null && row.get("pieparamvalues") != null)
        paramValues.addAll((List)row.get("pieparamvalues"));
    }
    // The clause is returned unchanged only on an exact String match with some entry's
    // whereclause. equals is called on whereClause, so it must not be null.
    for(int i = 0; i < paramValues.size(); i++) {
      if(whereClause.equals(((HashMap)paramValues.get(i)).get("whereclause")))
        return whereClause;
    }
    return null;
  }

  /**
   *  Retrieve parameter name and the values (string format) that will be
   *  passed from parent dashboard to children dashboard
   *
   * @param       conn             database connection
   * @param       dashboardId      integer dashboard id
   * @param       presentId        long presentation id
   * @param       reportId         int report id
   * @param       childDashboardId int child dashboard id
   * @return      compound parameter string
   */

  static String getParamString (Connection conn,
                                   int dashboardId,
                                   long presentId,
                                   int reportId,
                                   int childDashboardId,
                                   int pMetricId,
                                   int pageindex,
                                   int scroll,
                                   int pointindex,
                                   String whereClause,
                                   HashMap instanceHash,
                                   long prefClobSize) {

     // Two steps: first the parameter-to-column mapping for the report or child dashboard, then
     // the values at the chosen point turned into one compound string.
     ArrayList paramNameAndColNameList = getParamNameColNameLists(conn, dashboardId, presentId, reportId, childDashboardId);
     return buildParamLists(conn, dashboardId, presentId, reportId, childDashboardId, paramNameAndColNameList,
                             pMetricId,pageindex, scroll, pointindex, whereClause,instanceHash,prefClobSize);
  }

  /**
   *  for each report or dashboard on the canvas, retrieve parameter name and
   *  the column name from which to retrieve value for it later
   *
   * @param       conn             database connection
   * @param       dashboardId      integer dashboard id
   * @param       presentId        long presentation id
   * @param       reportId         int report id
   * @param       childDashboardId int child dashboard id
   * @return      ArrayList list
   */

  @SneakyThrows
  static ArrayList getParamNameColNameLists (Connection conn,
                                               int dashboardId,
                                               long presentId,
                                               int reportId,
                                               int childDashboardId) {

     // Each entry is a map with pName, the parameter name, and cName, the result column that
     // supplies its value.
     ArrayList paramNameColNameList = new ArrayList();

     int i = 0;
     String colName = "";
     // A positive reportId selects the report mapping table. Zero or negative ids use the child
     // dashboard mapping keyed by childDashboardId.
     boolean isReport = reportId > 0 ? true : false;

    String selectSql = "";
    if(isReport) {
      selectSql = "SELECT PARAMETER_NAME" +
                      ", INPUT_METRIC_ID" +
                      ", INPUT_COLUMN_SEQ" +
             "  FROM SI_CHART_REPORT_PARAM_MAPPING" +
             "  WHERE PARENT_DASHBOARD_ID = "  + dashboardId +
                " AND PARENT_PRESENTATION_ID = " + presentId +
                " AND REPORT_ID = " + reportId;

    } else {
      selectSql = "SELECT PARAMETER_NAME" +
                        ", INPUT_METRIC_ID" +
                        ", INPUT_COLUMN_SEQ" +
             "  FROM SI_CHART_DASH_PARAM_MAPPING" +
             "  WHERE PARENT_DASHBOARD_ID = "  + dashboardId +
                " AND PARENT_PRESENTATION_ID = " + presentId +
                " AND CHILD_DASHBOARD_ID = " + childDashboardId;
    }

    Logger.debug(CLASS_ID, "getParamNameColNameLists sql: " + selectSql, null);

    // Any checked exception raised while querying passes to the caller unchecked through
    // @SneakyThrows.
    SQLHelper.executeQuery(conn, selectSql, new ResultHandler() {

       public void handle(ResultSet rs)
              throws SQLException {

                 while(rs.next()) {

                     HashMap paramNameColName = new HashMap();

                     paramNameColName.put("pName", rs.getString(1));

                     // now decide column name
                     int input_metric_id = rs.getInt(2);
                     int input_column_seq = rs.getInt(3);

                     Logger.debug(CLASS_ID, "get from RESULT_COLUMN_NAME", null);

                       // The column name is looked up from the input metric and column sequence
                       // through RESULT_COLUMN_NAME. A null name is stored as an empty string.
                       String colNameReport = SQLMisc.getColumnSeqName(conn,
                               input_metric_id,
                               input_column_seq,
                               "RESULT_COLUMN_NAME");

                       if (colNameReport == null) {
                         colNameReport = "";
                       }

                       Logger.debug(CLASS_ID, "mid=:" + input_metric_id + ", cid=" + input_column_seq + ", colname=" + colNameReport, null);
                       paramNameColName.put("cName", colNameReport);

                       paramNameColNameList.add(paramNameColName);
                     }
           }
     });

       return paramNameColNameList;

  }

  /**
   *  build up the compound parameter string from the values found at the
   *  selected point of the metric view and the parameter types.
   *
   *@param  conn                     database connection
   *@param  paramNameAndColNameList  parameter names and the column names holding their values
   *@param  pMetricId                int metric id of the view to read values from
   *@param  pointindex               int index of the selected point
   *@param  whereClause              String where clause for the metric view
   *                                 (null: no values are read)
   *@param  instanceHash             HashMap receiving start and offset instance ids
   *@return                          String compound parameter string
   */

  @SneakyThrows
  static String buildParamLists (Connection conn, int dashboardId,
                                    long presentId,
                                    int reportId,
                                    int childDashboardId,
                                    ArrayList paramNameAndColNameList,
                                     // will get back parameter name,
                                     // type and value
                                    // will use column name in the where clause
                                    // to retrive the column name
                                    int pMetricId,
                                    int pageindex,
                                    int scroll,
                                    int pointindex,
                                    String whereClause,
                                    HashMap instanceHash,
                                    long prefClobSize
                                    ) {

     StringBuffer retBuf = new StringBuffer();

     int i = 0;
     String colName = "";
     boolean isReport = reportId > 0 ? true : false;

    // get paramter values
    int actualPointIndex = pointindex;

    Logger.debug(CLASS_ID, "pageIndex, scroll, pointIndex, actual point index: "
      + pageindex + ", " + scroll + ", " + pointindex + ", " + actualPointIndex, null);

    // Final copy of pointindex so the anonymous handler can compare row positions against it.
    // actualPointIndex is pointindex unchanged.
    final int tmpPointIndex = actualPointIndex;

    // Values come from the metric's view, named SI_<pMetricId>_V (SI_42_V for metric 42), filtered
    // by the where clause accepted by getChartWhereClause.
    String valSqlStr = "SELECT * FROM " + "SI_" +  pMetricId + "_V" + " WHERE " + whereClause;

    Logger.debug(CLASS_ID, "buildParamLists(): get value sql: " + valSqlStr, null);

    final ArrayList paramList = new ArrayList();

    // Values are read only for a positive metric id and a non-null where clause. Both branches
    // first set both instance ids to -1, so callers always find the two keys.
    if(pMetricId > 0 && whereClause != null) {

      instanceHash.put("STARTING_INSTANCE_ID", "-1");
      instanceHash.put("OFFSET_INSTANCE_ID", "-1");

      SQLHelper.executeQuery(conn, valSqlStr, new ResultHandler() {
       public void handle(ResultSet rs)
              throws SQLException {

                 HashMap pNameValue = null; // parameter name and value pair

                 // pointIndex counts rows from 0 in result order, and only the row equal to
                 // pointindex supplies values. A pointindex of -1 therefore reads none, leaves
                 // paramList empty and keeps OFFSET_INSTANCE_ID at -1.
                 int pointIndex = 0; // point index
                 int startInstanceId = 0; // start instance id
                 int offsetInIstanceId = 0; // offset in instance id
                 int lastInstId = 0;

                 // Column metadata is read once and used to find each mapped column by name.
                 ResultSetMetaData rsMetaData = rs.getMetaData();

                 while(rs.next()) {

                   // pickup start instance id
                   if(pointIndex == 0) {
                     // The first row gives the starting instance id and seeds lastInstId.
                     startInstanceId = rs.getInt("INSTANCE_ID");
                     instanceHash.put("STARTING_INSTANCE_ID", startInstanceId + "");

                     lastInstId = rs.getInt("INSTANCE_ID");
                    }

                   // count instance changes to get the offset
                   if(lastInstId != rs.getInt("INSTANCE_ID")) {
                     // The offset counts changes of INSTANCE_ID between consecutive rows. For ids
                     // 7,7,9,9,11 and pointindex 3 the start is 7 and the offset is 1, since only
                     // the step from 7 to 9 comes before row 3.
                     lastInstId = rs.getInt("INSTANCE_ID");
                     offsetInIstanceId++;
                   }

                   // only if passed point index and find it
                   if(pointIndex == tmpPointIndex) {
                     // get desired offset instance id
                     instanceHash.put("OFFSET_INSTANCE_ID", offsetInIstanceId + "");

                     Logger.debug(CLASS_ID, "inside buildParamlists: start ins id: " + startInstanceId + ", offset: " + offsetInIstanceId, null);

                     // One name/value map is added per mapping entry, in mapping order. An entry
                     // with a null name or column keeps both as empty strings but still adds a
                     // pair.
                     for(int j = 0; j < paramNameAndColNameList.size(); j++) {
                       HashMap paramNameColName = (HashMap)paramNameAndColNameList.get(j);
                       String pColName = "";
                       String pParaName = "";
                       if(paramNameColName.get("pName") != null && paramNameColName.get("cName") != null) {
                         pParaName = paramNameColName.get("pName").toString();
                         pColName = paramNameColName.get("cName").toString();
                       }

                       Logger.debug(CLASS_ID, "pname=" + pParaName + ", cname=" + pColName, null);

                       // get parameter value
                       String pParaVal = "";

                        int colPos = 1;

                        boolean flg = false;

                        // retrieve data from result set
                        // by mapping column name to column position in the result set
                        for(int ii = 0; ii < rsMetaData.getColumnCount(); ii++) {
                          // Column names are compared ignoring case. If none matches, flg stays
                          // false and the value stays empty.
                          if(rsMetaData.getColumnName(ii + 1).equalsIgnoreCase(pColName)) {
                            colPos = ii + 1;
                            flg = true;
                            break;
                          }
                       }

                       if(flg) {

                         String colType = rsMetaData.getColumnTypeName(colPos);

                         Logger.debug(CLASS_ID, "col pos: " + colPos + ", col type: " + colType, null);

                         // DATE values are written as month abbreviation, day and four-digit year
                         // joined by '-'. The month comes from monthMap through the zero-based
                         // getMonth, and the year is getYear plus 1900. A null date leaves the
                         // value empty.
                         if (colType.equals("DATE")) {

                           Logger.debug(CLASS_ID, "col date val: " + rs.getDate(pColName), null);

                           Date dateCol = rs.getDate(pColName);

                           if (dateCol != null) {
                           int month = dateCol.getMonth();
                           int date = dateCol.getDate();
                           int year = dateCol.getYear() + 1900;

                           StringBuffer dateSb = new StringBuffer();
                           dateSb.append(Dashboardassocdash.monthMap[month] + "-");
                           dateSb.append(date + "-");
                           dateSb.append(year + "");

                           pParaVal = dateSb.toString();
                           }

                         } else if (colType.equals("CLOB")) {

                           // CLOB text is read through putCLOBInString with prefClobSize as the
                           // limit; a null result becomes empty.
                           Clob clobColumn = rs.getClob(pColName);
                           pParaVal = SQLHelper.putCLOBInString(clobColumn, prefClobSize);
                           if(pParaVal == null) pParaVal = "";

                         } else {

                           // Any other type is read as a string, and SQL NULL becomes empty.
                           pParaVal = rs.getString(pColName);
                           if(pParaVal == null) pParaVal = "";

                         }
                       }

                       pNameValue = new HashMap();

                       // get parameter name
                       pNameValue.put("pName", pParaName);
                       pNameValue.put("pValue", pParaVal);

                       paramList.add(pNameValue);
                     }
                   }

                   pointIndex++;
                 }
           }
     });

    } else {
      instanceHash.put("STARTING_INSTANCE_ID", "-1");
      instanceHash.put("OFFSET_INSTANCE_ID", "-1");
    }

    // get parameter type
    String paraTypeSqlStr = "SELECT CR.PARAMETER_NAME, " +
                                  "FP.PARAMETER_TYPE" +
                                ", FP.FILTER_ID" +
                   "  FROM SI_CHART_REPORT_PARAM_MAPPING CR" +
                         ", SI_FILTER_PARAMETERS FP" +
                         ", SI_REPORT_FILTERS MF " +
                  " WHERE CR.REPORT_ID = MF.REPORT_ID" +
                     "  AND FP.FILTER_ID = MF.FILTER_ID" +
                     "  AND CR.PARAMETER_NAME = FP.PARAMETER_NAME" +
                    "  AND CR.PARENT_DASHBOARD_ID = " + dashboardId +
                    " AND CR.PARENT_PRESENTATION_ID = " + presentId +
                    " AND CR.REPORT_ID = " + reportId;

     // Types and filter ids come from the report's filters for parameters of the same name in
     // SI_CHART_REPORT_PARAM_MAPPING. The query always filters on the reportId passed in.
     Logger.debug(CLASS_ID, " report (get parameter type sql: " + paraTypeSqlStr, null);

    // string format for gSort, gFilter
    final StringBuffer paramValueStrBuf = retBuf;

     // Runs after the value query has filled paramList. For each type row it searches paramList by
     // parameter name and stores pType and filter_id in the map at the index found.
     SQLHelper.executeQuery(conn, paraTypeSqlStr, new ResultHandler() {

       public void handle(ResultSet rs)
              throws SQLException {

                 HashMap pNameValue = null; // parameter name and value pair

         // parameter name
         while(rs.next()) {
           pNameValue = new HashMap();

           // put info from parameter value list
           int idx = 0;
           for(int i = 0; i < paramList.size(); i++) {
             pNameValue = (HashMap)paramList.get(i);
             if(pNameValue.get("pName").toString().equals(rs.getString(1))) {
               idx = i;
               break;
              }
           }

           // add the additional information
           if(idx < paramList.size()) {
             pNameValue = (HashMap)paramList.get(idx);
             pNameValue.put("pType", rs.getInt(2) + "");
             pNameValue.put("filter_id", rs.getInt(3) + "");
             paramList.set(idx, pNameValue);
           }
         }

         // A parameter with no type row gets type 0 and filter id 0, and a missing value becomes
         // empty, so the four arrays stay aligned by index for makeCompoundParamStr.
         final String[] paramNames = new String[paramList.size()];
         final String[] paramValues = new String[paramList.size()];
         final String[] paramTypes = new String[paramList.size()];
         final String[] paramFilterIds = new String[paramList.size()];

         for(int i = 0; i < paramNames.length; i++) {
           pNameValue = (HashMap)paramList.get(i);
           paramNames[i] = pNameValue.get("pName").toString();
           paramValues[i] = pNameValue.get("pValue") != null ? pNameValue.get("pValue").toString() : "";
           if(pNameValue.get("pType") == null) {
             paramTypes[i] = "0";
           } else {
             paramTypes[i] = pNameValue.get("pType").toString();
           }

           if(pNameValue.get("filter_id") == null) {
             paramFilterIds[i] = "0";
           } else {
             paramFilterIds[i] = pNameValue.get("filter_id").toString();
           }

           Logger.debug(CLASS_ID, "before call makeCompoundParamStr(): paramName: " +
                               paramNames[i] + ", paramValue: " + paramValues[i] +
                               ", paramType: " + paramTypes[i], null);
         }

         // get compound parameter string
         paramValueStrBuf.append(Reportsparameters.makeCompoundParamStr(paramNames, paramValues,
               paramTypes, paramFilterIds));
         return;
           }
     });

     // paramValueStrBuf is the same buffer as retBuf, so the string appended inside the handler is
     // what is returned; it is empty if nothing was appended.
     Logger.debug(CLASS_ID, "buildParamLists param VALUE STR: " + paramValueStrBuf, null);

    return new String(paramValueStrBuf);
  }


  /**
   *  replace the parameter name with the value in the string
   *
   *@param  str         string to be replaced
   *@param  paramPairs  String parameter names and values
   *@param  replaceValue boolean replace string with parameter names or values
   *@param  needQuote boolean perform quotation
   *@return             String change the string to expression and get it back
   */
  static String replaceParamValue(String str, String paramPairs, boolean replaceValue, boolean needQuote) {
	  // Delegates with no connection and dashId -1. With replaceValue false, getFilterParams then
	  // returns an empty list, so every non-empty value gets single quotes.
	  return replaceParamValue(str, paramPairs, replaceValue, needQuote, null, -1);
  }

  static String replaceParamValue(String str, String paramPairs, boolean replaceValue, boolean needQuote,
		  Connection conn, int dashId) {

    StringBuffer retBuf = new StringBuffer();

    Logger.debug(CLASS_ID, "replaceParamValue " +
                        " str to be replaced : " + str, null);

    Logger.debug(CLASS_ID, "replaceParamValue " +
                        " pNamePValueList : " + paramPairs, null);

    ArrayList pNameVc = new ArrayList();
    ArrayList pValueVc = new ArrayList();

    // Splits paramPairs into parallel name and value lists. Filter ids go to a list that is then
    // dropped.
    Reportsutils.getParamsFromString(paramPairs, "pName", pNameVc,
              "pValue", pValueVc, "filtId", new ArrayList());

    ArrayList filterParams = null;
    // With replaceValue false, the dashboard's filter parameter types decide quoting. With true,
    // every parameter name found in str but absent from the pairs is added with an empty value, so
    // it still gets a placeholder.
    if (!replaceValue) {
    	filterParams = getFilterParams(conn, dashId);
    } else {
	    // check if all parameters listed from pNameVc
	    // do this part only when replace value with parameter name
		List paramNames = Dashboardutil.getParamNamesFromStr(str);
		for(int i = 0; i < paramNames.size(); i++) {
		  if(!pNameVc.contains(paramNames.get(i))) {
		     pNameVc.add(paramNames.get(i));
		     pValueVc.add("");
		  }
	    }
    }

    for(int i = 0; i < pValueVc.size(); i++) {
      Logger.debug(CLASS_ID, " pname[]: " + pNameVc.get(i) + ", pvalue[]: "
                + pValueVc.get(i), null);

      String pValue = pValueVc.get(i).toString();
      // needQuote first passes the value through SQLHelper.stringQuote. The quoted text is stored
      // back only in the replaceValue-false, non-empty case.
      if (needQuote) {
          pValue = SQLHelper.stringQuote(pValue);
      }

      // only deal with non-empty entry
      if(!replaceValue && pValue.length() > 0) {
    	// Non-NUMBER parameters, including ones with no known type, are wrapped in single quotes.
    	// A type-3 value 42 stays 42, while a type-1 value abc becomes 'abc'.
    	if (getParamType(filterParams, pNameVc.get(i).toString()) != NUMBER) {
    		pValueVc.set(i, "'" + pValue + "'");
    	}
      } else if(replaceValue && pValue.length() == 0) {
        Logger.debug(CLASS_ID, "NAME replacing >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>", null);
        // In name mode an empty value becomes <name>; an empty REGION, for example, shows as
        // <REGION>. Non-empty values stay as they are.
        pValueVc.set(i, "<" + pNameVc.get(i).toString() + ">");
      }
    }

    for(int i = 0; i < pNameVc.size(); i++) {
      Logger.debug(CLASS_ID, "replaceParamValue " +
                  "pNameVc[]: " + pNameVc.get(i) + ", pValueVc[]"
                + pValueVc.get(i), null);
    }

    // Substitutes each name in str with the value at the same index of the two lists.
    retBuf.append(Dashboardutil.replaceDashFilterExpression(str, pNameVc,
                      pValueVc));

    Logger.debug(CLASS_ID, "replaceParamValue " +
                        " return paramBuffer : " + retBuf, null);

    return new String(retBuf);
  }

@SneakyThrows
static ArrayList getFilterParams(Connection conn, int dashId) {
	// Filter parameters of every presentation of the dashboard, ordered by presentation id. A name
	// used by several presentations appears once per presentation, and getParamType uses the first
	// of them that has a type.
	String sql =
		"SELECT fp.PARAMETER_NAME, fp.PARAMETER_TYPE" +
		"  FROM " + " " +
			"SI_DASHBOARD_PRESENTATIONS dp, SI_PRESENTATION_FILTERS pf, " +
			"SI_FILTER_PARAMETERS fp" +
		"  WHERE dp.DASHBOARD_ID = " + dashId +
			" AND dp.PRESENTATION_ID = pf.PRESENTATION_ID " +
			" AND pf.FILTER_ID  = fp.FILTER_ID " +  
		" ORDER BY dp.PRESENTATION_ID";

	Logger.debug(CLASS_ID, "get all filter parameters for dashboard id : " + dashId + " is " + sql, null);
	final ArrayList params = new ArrayList();

	// A null connection yields an empty list without querying, which makes getParamType fall back
	// to VARCHAR2.
	if (conn == null) return params;

    SQLHelper.executeQuery(conn, sql, new ResultHandler() {
		public void handle(ResultSet rs) throws SQLException {
	        while (rs.next()) {
		        HashMap record = new HashMap();
		        record.put("PARAMETER_NAME", rs.getString(1));
		        // A null type is stored as an empty string, so getParamType skips that entry.
		        record.put("PARAMETER_TYPE", rs.getString(2) != null ? rs.getString(2) : "");
		        params.add(record);
	        }
		}
    });
    return params;
}

  static int getParamType(ArrayList paramTypeInfo, String paramName) {
	  // Defaults to VARCHAR2 when the list is null or empty, or when no entry matches.
	  int retVal = VARCHAR2;

	  if (paramTypeInfo == null || paramTypeInfo.size() == 0)
		  return retVal;

	  for (int i = 0; i < paramTypeInfo.size(); i++) {
		  HashMap pTypeInfo = (HashMap)paramTypeInfo.get(i);
		  String inParamName = pTypeInfo.get("PARAMETER_NAME").toString();
		  String inParamType = pTypeInfo.get("PARAMETER_TYPE").toString();
		  // The first entry with the exact name and a non-empty type wins. Entries (A, empty) then
		  // (A, 3) give NUMBER for A.
		  if (inParamName.equals(paramName) && inParamType.length() > 0) {
			  retVal = Dashboardutil.getIntFromString(inParamType);
			  break;
		  }
	  }
	  return retVal;
  }

}
