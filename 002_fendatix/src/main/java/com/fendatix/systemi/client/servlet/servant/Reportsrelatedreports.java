/*
 * Builds the data map for the related-reports page of one parent report, whose id comes from the
 * REPORT_ID parameter. producePageData reads the request parameters, looks up the parent report's
 * name, and calls loadRelatedReports. That method returns the active and inactive child reports
 * visible to the logged-in user. Each row the scroller accepts becomes a template row map. The map
 * also carries the search and history values so paging links and the submit and cancel redirects
 * can lead back to the reports list. The connection is opened and returned inside producePageData,
 * and the static loader only borrows it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Reportsrelatedreports extends BaseFormProcessor {

  private final static String CLASS_ID = "Reportsrelatedreports";


  // the scroller responsible for grouping templates into pages and related magic
  private ScrollHelper scroller;

  public Reportsrelatedreports() {
    super();
    setUseWrapper (true);

    // limit visible items to ten per page, with a maximum of 5 links
    scroller = new ScrollHelper (10, 5);
  }

  /**
   * Sends the text to the debug log under this class's CLASS_ID.
   */
  public void debugOut(String text) {
    Logger.debug (CLASS_ID, text, null);
  }

  /**
   * Names the page used when the servlet is reached without parameters.
   */
  protected String getNoParametersPage() {
    return "Connectionerror";
  }

  /**
   * Any SQLException or other exception is logged and turned into ERR_MSG on the returned map
   * instead of being thrown, and the finally block closes the statement and returns the connection
   * on every path.
   */
  HashMap producePageData() {
    Connection connection = null;
    Statement stmt = null;
    ResultSet rs = null;

    HashMap data = getSessionData();
    // Gives the scroller the current request before any rows are counted, so its next() calls
    // below test rows against the requested page.
    scroller.setPage(req);
    data.put("DSH_RPT","_on");
    data.put("ERR_MSG", "");
    data.put("helppage", "Related_Reports.htm");

    // This runs before the try, so a missing userid in the session throws out of the method
    // instead of being turned into ERR_MSG.
    String loggedin_user_id = getSession().getValue("userid").toString();

    StringBuffer url_ext = new StringBuffer("");

    try {

      ArrayList relatedReports = null;

      // Only logs every parameter name and value; nothing read here is stored.
      Enumeration parameters = req.getParameterNames();
      while (parameters.hasMoreElements()) {
        // each element represents a single input element on the page
        String pName = parameters.nextElement().toString();

        Logger.debug (CLASS_ID, "-PRODUCEPAGEDATA-Param names/value... " + pName + "   " + getStringParameterValue(pName), null);
      }

      // Only logs a missing REPORT_ID; the toString on the next line then throws, and the generic
      // catch sets ERR_MSG.
      if ( getStringParameterValue("REPORT_ID") == null) {
        Logger.error (CLASS_ID, "Need REPORT_ID passed into servlet!", null);
      }

      String report_id = getStringParameterValue("REPORT_ID").toString();
      String hist_search_name = getStringParameterValue("HIST_SEARCH_NAME").toString();
      String hist_page = getStringParameterValue("HIST_PAGE").toString();

      String search_name = "";

      if (getStringParameterValue("SEARCH_NAME") != null) {
        search_name = getStringParameterValue("SEARCH_NAME").toString();
      }

      // Passed to scroller.apply below so paging links keep the report, search and history
      // context.
      String back_url_params = "&REPORT_ID=" + report_id + "&SEARCH_NAME=" + com.fendatix.util.HttpUtils.urlEncode(search_name) + "&HIST_SEARCH_NAME=" + com.fendatix.util.HttpUtils.urlEncode(hist_search_name) + "&HIST_PAGE=" + hist_page;

      data.put("REPORT_ID", report_id);
      data.put("SEARCH_NAME", search_name);
      // The history search name is stored under two keys, with and without the leading colon.
      data.put (":HIST_SEARCH_NAME", hist_search_name);
      data.put ("HIST_SEARCH_NAME", hist_search_name);
      data.put ("HIST_PAGE", hist_page);

      // The parsed value is discarded; a NumberFormatException from a non-numeric id lands in the
      // generic catch before any SQL runs.
      String report_id_ref = report_id;
      // the report id goes into SQL text; reject anything that isn't a number
      Long.parseLong(report_id_ref.trim());

      connection = this.getDefaultConnection(CLASS_ID, false);
      stmt = connection.createStatement();

      String query = null;
      query = "select report_name, metric_id from si_reports where report_id =" + report_id_ref;
      rs = stmt.executeQuery (query);
      String report_name_ref = "";
      // An unknown report id leaves REF_REPORT_NAME as an empty string.
      if (rs.next()) {
        report_name_ref = rs.getString("report_name");
      }

      SQLHelper.closeResultSet (rs);

      data.put ("REF_REPORT_NAME", report_name_ref);

      StringBuffer errorMessage = new StringBuffer("");
      relatedReports = loadRelatedReports (search_name, report_id_ref, loggedin_user_id, errorMessage, connection);

      if ( errorMessage.length() > 0 ) {
        return data;
      }

      // An empty result still calls scroller.apply so the paging area is rendered, with
      // REPORTS_LIST set to null.
      if ( relatedReports.size() == 0 ) {
        data.put("REPORTS_LIST", null);
        scroller.apply(data, back_url_params);

        return data;
      }

      Vector reportsList = new Vector();
      for (int i=0; i<relatedReports.size(); i++) {
        HashMap single_report = (HashMap) relatedReports.get(i);
        // Every related report is walked, but only rows for which scroller.next() returns true are
        // turned into template rows.
        if (scroller.next()) {  //through scroller
          HashMap report = new HashMap();  // a single report
          addLabelNames (report);

          report.put ("REPORT_NAME", single_report.get("REPORT_NAME").toString());
          report.put ("REPORT_DESCRIPTION", single_report.get("REPORT_DESCRIPTION").toString());

          String formattedAlarmDescription="", alarm_description = "";
          if (single_report.get("REPORT_DESCRIPTION") != null) {
            alarm_description = (String) single_report.get("REPORT_DESCRIPTION");
          }
          // Descriptions longer than 36 characters are cut for the list, e.g. a 50-character text
          // becomes its first 36 characters plus "...", 39 in all; the rollover gets the full
          // text.
          if (alarm_description.length() > 36) {
            formattedAlarmDescription = alarm_description.substring(0,36) + "...";
          } else {
            formattedAlarmDescription=alarm_description;
          }
          String rolloverDesc=EscapeHelper.rolloverString(alarm_description);
          report.put ("MYREPORT_DESCRIPTION",formattedAlarmDescription);
          report.put("rolloverdesc",rolloverDesc);

          report.put ("REPORT_ID",  single_report.get("REPORT_ID").toString());
          report.put ("METRIC_ID",  single_report.get("METRIC_ID").toString());
          report.put ("METRIC_ID_REF", "");
          report.put ("INSTANCE_ID_REF", "");
          report.put ("REPORT_ID_REF", report_id_ref);

          String report_active = (String) single_report.get("REPORT_ACTIVE");
          // Exactly one of ENABLED_REPORT_YES or ENABLED_REPORT_NO is set, each pointing at the
          // row map itself, and only active rows get a unique id.
          if ("ACTIVE".equals(report_active)) {
            BaseFormProcessor.applyUniqueId(report);
            report.put("ENABLED_REPORT_YES",  report);
          } else {
            report.put("ENABLED_REPORT_NO", report);
          }

          // Called once for each row on the current page, using the same connection that is
          // returned in the finally block.
          boolean hasContextLicenseAndParms = ReportsSetupDB.isReportHasParamsForCtxSens(single_report.get("REPORT_ID").toString(), single_report.get("METRIC_ID").toString(), connection, this);
          if (hasContextLicenseAndParms) {
            report.put("REL_HAS_PARAMS_YES",  report);
          } else {
            report.put("REL_HAS_PARAMS_NO",  report);
          }

          triggerRowColor(report);
          reportsList.add (report);
        }
      }

      data.put("REPORTS_LIST", reportsList);
      scroller.apply(data, back_url_params);

      return data;

    } catch (SQLException sqle) {
      // SQL Exception
      String errString = getResourceMsg("ERROR");

      Logger.error (CLASS_ID, "-producePageData- SQLxception... ", sqle);
      data.put("ERR_MSG", errString);

      return data;

    } catch (Exception nex) {
      // Any exception not caught at the buttom layer
      String errString = getResourceMsg("ERROR");

      Logger.error (CLASS_ID, "-producePageData- Exception... ", nex);
      data.put("ERR_MSG", errString);

      return data;

    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
      returnConnection(connection);
    }
  }

  /**
   * Defaults isMyReport to true, so neither NOT EXISTS parameter-mapping filter is added.
   */
  static ArrayList loadRelatedReports(String search_name, String report_id_ref, String user_id, StringBuffer sbError, Connection con) throws Exception, SQLException {
    return loadRelatedReports(search_name, report_id_ref, user_id, sbError, con, true);
  }

  /**
   * Returns one map per child report of the parent for the user, with REPORT_ACTIVE set to ACTIVE
   * when both the report and its metric are inside their date windows and INACTIVE otherwise.
   * Failures are logged and rethrown.
   */
  static ArrayList loadRelatedReports(String search_name, String report_id_ref, String user_id, StringBuffer sbError, Connection con, boolean isMyReport) throws Exception, SQLException {
    ArrayList reports = new ArrayList();
    StringBuffer errorMessage = new StringBuffer("");
    String url_ext = "";

    StringBuffer query = null;
    String searchline = "";
    // Holds the bind values in placeholder order; the two UNION branches each add their own, e.g.
    // with a search name and isMyReport false each branch binds 4 values, 8 in total.
    ArrayList binds = new ArrayList();

    PreparedStatement stmt = null;
    ResultSet rs  = null;
    Logger.debug (CLASS_ID, ".... report_id_ref/user_id...  ... " + report_id_ref + " ... " + user_id, null);

    try {

      // An empty search name adds no name filter; the like pattern is the search text as given, so
      // any wildcards must come from the caller.
      if (search_name.length() > 0) {
        searchline = " and upper(report_name) like upper(?)";
      }

      Logger.debug (CLASS_ID, "........searchline... " + searchline, null);

      query = new StringBuffer( "SELECT report_id, report_name, report_description, metric_id, metric_run_mode, 'ACTIVE', display_order ");
      query.append( "FROM si_reports_related_reports_v ");
      query.append( "WHERE report_start_date <= sysdate ");
      query.append( "AND (report_end_date IS null OR report_end_date >= sysdate) ");
      query.append( "AND metric_start_date <= sysdate ");
      query.append( "AND (metric_end_date IS null OR metric_end_date >= sysdate) ");

      query.append( "AND parent_report_id = ? AND user_id = ?");
      binds.add(report_id_ref);
      binds.add(user_id);
      query.append( searchline);
      // This bind must be added right after searchline is appended so its position matches the
      // third placeholder of the branch.
      if (search_name.length() > 0) {
        binds.add(search_name);
      }
      if (!isMyReport) {
        query.append( " AND NOT EXISTS (SELECT 'x' FROM si_report_report_param_mapping");
        query.append( " WHERE child_report_id = report_id");
        query.append( "\tAND parent_report_id = ?)");
        binds.add(report_id_ref);
      }
      // The second branch selects the same columns with the date conditions reversed, so a row
      // lands in exactly one branch.
      query.append( " UNION ALL");
      query.append( " SELECT report_id, report_name, report_description,");
      query.append( " metric_id, metric_run_mode, 'INACTIVE', display_order");
      query.append( " FROM si_reports_related_reports_v");
      query.append( " WHERE (report_start_date > sysdate");
      query.append( " OR (report_end_date IS not null AND report_end_date < sysdate)");
      query.append( " OR metric_start_date > sysdate");
      query.append( " OR (metric_end_date IS not null AND metric_end_date < sysdate))");
      query.append( " AND parent_report_id = ? AND user_id = ?");
      binds.add(report_id_ref);
      binds.add(user_id);
      query.append( searchline);
      if (search_name.length() > 0) {
        binds.add(search_name);
      }
      if (!isMyReport) {
        query.append( " AND NOT EXISTS (SELECT 'x' FROM si_report_report_param_mapping");
        query.append( " WHERE child_report_id = report_id");
        query.append( "\tAND parent_report_id = ?)");
        binds.add(report_id_ref);
      }
      // Orders by display_order, the seventh selected column in both branches.
      query.append( " order by 7");

      Logger.debug (CLASS_ID, "...quer... " + query, null);
      stmt = con.prepareStatement(query.toString());
      for (int i = 0; i < binds.size(); i++) {
        stmt.setString(i + 1, (String) binds.get(i));
      }
      rs = stmt.executeQuery();
      while (rs.next()) {
        HashMap report = new HashMap();

        report.put("REPORT_NAME", rs.getString("report_name"));

        String reportDescription = rs.getString("report_description");
        // A null description becomes an empty string, so callers can call toString on
        // REPORT_DESCRIPTION.
        if (reportDescription == null) {  reportDescription = ""; }
        report.put("REPORT_DESCRIPTION", reportDescription);

        report.put("REPORT_ID", rs.getString("report_id"));
        report.put("METRIC_ID", rs.getString("metric_id"));
        report.put("METRIC_RUN_MODE", rs.getString("METRIC_RUN_MODE"));
        // Column 6 is the literal ACTIVE or INACTIVE marker added by the UNION branch.
        report.put("REPORT_ACTIVE", rs.getString(6));
        reports.add(report);
      }

    } catch (SQLException sqlx) {
      // an SQL exception occurred
      Logger.error (CLASS_ID, "-loadRelatedReports- SQLxception... ", sqlx);

      throw sqlx;

    } catch (Exception ex) {
      // a general exception occurred
      Logger.error (CLASS_ID, "-loadRelatedReports- Exception... ", ex);

      throw ex;

    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
      errorMessage = new StringBuffer(url_ext);
    }
    return reports;
  }

  /**
   * Re-renders the same page data after loading the session data.
   */
  HashMap validateFormData() {
    getSessionData();
    return producePageData();
  }

  String getTemplateName() {
    return "myreports_related_reports_template.htmp";
  }

  protected boolean needUniqueId() {
    return true;
  }

  /**
   * Builds the redirect back to the Reports list from the history parameters. If either parameter
   * is missing, the exception is swallowed and the empty default is used, so the URL still forms,
   * e.g. HIST_PAGE 3 gives a URL ending in &page=3.
   */
  String getSubmitPage() {
    String url_ext = "";
    String hist_search_name = "";
    String hist_page = "";

    try {
      hist_search_name = com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME").toString());
      hist_page = getStringParameterValue("HIST_PAGE").toString();
    } catch (Exception ex) {
    }

    String redirect_page = "Reports?SEARCH_NAME=" + hist_search_name + "&page=" + hist_page ;
    Logger.debug (CLASS_ID, "redirect page... " + redirect_page, null);
    return redirect_page;
  }

  // on cancel, go back to myreports page
  String getCancelPage() {
    // Builds the same redirect URL as getSubmitPage.
    String url_ext = "";
    String hist_search_name = "";
    String hist_page = "";

    try {
      hist_search_name = com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("HIST_SEARCH_NAME").toString());
      hist_page = getStringParameterValue("HIST_PAGE").toString();
    } catch (Exception ex) {}

    String redirect_page = "Reports?SEARCH_NAME=" + hist_search_name + "&page=" + hist_page ;
    Logger.debug (CLASS_ID, "redirect page... " + redirect_page, null);

    return redirect_page;
  }

}
