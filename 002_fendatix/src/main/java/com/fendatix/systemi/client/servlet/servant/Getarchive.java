/*
 * Builds and validates an archiving form: producePageData fills the session map with HTML option
 * lists for enterprises, applications, metric groups, metric categories and archive intervals, and
 * validateFormData checks a submission and sets archive_ready to "ok" when it passes. Both consult
 * the distributed Scheduler and return early when archiving is already running. The option lists
 * pass between the two calls through getSessionData: getSelectString builds them from queries,
 * getPreStr moves the selected marker onto the submitted value, and getEntid turns a submitted
 * enterprise name back into its id for filtering. Each method that borrows a default connection
 * returns it in its finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.archive.Scheduler;
import com.fendatix.systemi.distributed.archive.SchedulerHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;

public class Getarchive extends BaseFormProcessor {

  /**
   * Serves both as the log source and as the owner tag when borrowing default connections.
   */
  public static final String CLASS_ID = "Getarchive";

  private static final int IN = 0;
  private static final int OUT = 1;
  private static final int INOUT = 2;

  public Getarchive() {
    super.setUseWrapper(true);
  }

  /**
   * Produces the page Data for the page to be loaded.
   */
  HashMap producePageData() {

    Object parm = null;

    Object resultSet = null;

    Connection conn = null;


    // validateFormData reads the option lists stored here back through getSessionData on the next
    // submission.
    HashMap hash = getSessionData();
    applyTitle(hash);

    // Taken first so that a request carrying no parameters at all can be told apart and given the
    // unfiltered lists.
    Enumeration e = req.getParameterNames();

    Object error = null;
    try {

// already archiving, don't do anything
      if(getScheduler().isRunning()) {
        // The nostop marker replaces the whole page build; this return comes before any connection
        // is borrowed, so the finally block still sees conn as null.
        hash.put("archive_ready", "nostop");
        return hash;
      }

      // A submitted error parameter is shown on the existing session data as it stands, without
      // clearing the map or rebuilding the option lists.
      if(getStringParameterValue("error") != null) {
        hash.put("error", getStringParameterValue("error"));
        hash.put("popup_flag", "0");
        hash.put("archive_ready", "");

        return hash;
      }
      // Everything earlier in the session map is discarded here, so the keys set below plus the
      // option lists make up the page's whole starting state.
      hash.clear();
      hash.put("sys", getResource().getString("SYS"));
      hash.put("SYS_MNG", "_on");
      hash.put("title", "Welcome to SYSTEMi Archiving");
      hash.put("metric_id_value", "");
      hash.put("archive_ready", "");
      hash.put("metric_name_encode_value", "");
      hash.put("ts_encode_value", "");
      hash.put("helppage", "Archiving_Metric_Results.htm");
      hash.put("popup_flag", "0");

      // Given back in the finally block on every path that reaches it, including the early return
      // for an unknown enterprise.
      conn = getDefaultConnection(CLASS_ID, false);
      // With no parameters every list is unfiltered and only the All entry starts selected, except
      // the interval list, which getSelectString builds with no All entry and no selection.
      if(!e.hasMoreElements()) {
        hash.put(".ent_option", getSelectString(conn, "select enterprise_id, enterprise_name from si_ent order by enterprise_name", "enterprise_id", "enterprise_name", null));
        hash.put(".app_option", getSelectString(conn, "select application_id, application_name from si_ent_applications " + "where application_id > 0 order by application_name",
                                         "application_id", "application_name", null));

        hash.put(".metric_grp_option", getSelectString(conn, "select metric_group_id, metric_group_name from si_metric_groups order by metric_group_name", "metric_group_id", "metric_group_name", null));
        hash.put(".metri_ctgy_option", getSelectString(conn, "select lookup_code, meaning from si_lookups where lookup_type ='METRIC_CATEGORY' order by meaning", "lookup_code", "meaning", null));
        hash.put(".new_archive_interval", getSelectString(conn, "select lookup_code, meaning from si_lookups where lookup_type ='ARCHIVE_DISP_IN_TYPE'", "lookup_code", "meaning", null));
      }
      else {
        // Takes the submitted enterprise selection. "All" or no selection gives the
        // unfiltered lists; any other value filters by the submitted enterprise name.
        parm = getStringParameterValue("enterprise_name");

        if(parm != null && ! ((String)parm).equals("All")) {
          // Enterprise options carry only the name as their text, so the submitted value is a name
          // and must be turned back into an id; a name with no row in si_ent stops the build with
          // ENTERPRISENOFOUND.
          String entid = getEntid(conn, getStringParameterValue("enterprise_name"));

          if(entid == null) {
            hash.put("error", getResource().getString("ENTERPRISENOFOUND"));
            return hash;
          }
          // The id is passed as idx so the matching enterprise is pre-selected, and the
          // application and metric group queries are narrowed by splicing that id, built from an
          // int column, into the SQL.
          hash.put(".ent_option", getSelectString(conn, "select enterprise_id, enterprise_name from si_ent order by enterprise_name", "enterprise_id", "enterprise_name", entid));
          hash.put(".app_option", getSelectString(conn, "select application_id, application_name from si_ent_applications where enterprise_id=" + entid + " and application_id > 0 order by application_name",
                                          "application_id", "application_name", null));
          hash.put(".metric_grp_option", getSelectString(conn, "select metric_group_id, metric_group_name from si_metric_groups where enterprise_id=" + entid + " order by metric_group_name",
                                                 "metric_group_id", "metric_group_name", null));
          // Metric categories and archive intervals do not depend on the enterprise, so these two
          // lists match the unfiltered case.
          hash.put(".metri_ctgy_option", getSelectString(conn, "select lookup_code, meaning from si_lookups where lookup_type ='METRIC_CATEGORY' order by meaning", "lookup_code", "meaning", null));
          hash.put(".new_archive_interval", getSelectString(conn, "select lookup_code, meaning from si_lookups where lookup_type ='ARCHIVE_DISP_IN_TYPE'", "lookup_code", "meaning", null));

        }
        else {
          // Same lists as a request with no parameters; this branch covers a missing
          // enterprise_name or the All choice.
          hash.put(".ent_option", getSelectString(conn, "select enterprise_id, enterprise_name from si_ent order by enterprise_name", "enterprise_id", "enterprise_name", null));
          hash.put(".app_option", getSelectString(conn, "select application_id, application_name from si_ent_applications where application_id > 0 order by application_name",
                                          "application_id", "application_name", null));
          hash.put(".metric_grp_option", getSelectString(conn, "select metric_group_id, metric_group_name from si_metric_groups order by metric_group_name", "metric_group_id", "metric_group_name", null));
          hash.put(".metri_ctgy_option", getSelectString(conn, "select lookup_code, meaning from si_lookups where lookup_type ='METRIC_CATEGORY' order by meaning", "lookup_code", "meaning", null));
          hash.put(".new_archive_interval", getSelectString(conn, "select lookup_code, meaning from si_lookups where lookup_type ='ARCHIVE_DISP_IN_TYPE'", "lookup_code", "meaning", null));
        }
      }
    }
    catch(Exception ex) {
      // Any failure is logged and the partly filled map is returned as it stands; the finally
      // block still gives the connection back.
      Logger.error(CLASS_ID, "error:" + ex.getMessage(), null);
      return hash;
    }
    finally {
      if(conn != null) returnConnection(conn);
    }

    return hash;
  }


  /**
   * HTML forms that have been filled up with values are validated over here
   */
  HashMap validateFormData() {

    Connection conn = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    Object error = null;
    HashMap hash = getSessionData();
    // Error markers are reset on each validation so a message from an earlier submission does not
    // linger when this one passes.
    hash.put("error", "");
    hash.put(".error_new_archive_period", "");

    String enterprise_name = getStringParameterValue("enterprise_name");
    String application_id = getStringParameterValue("application_id");
    String metric_group_id = getStringParameterValue("metric_group_id");
    String metric_category = getStringParameterValue("metric_category");

//archive related attributes
    String table_space = getStringParameterValue("table_space");

    String popup_flag = getStringParameterValue("popup_flag");

    int yr = 0;
    int mn = 0;

    // Submitted values are copied back under the *_value keys so the form can show what was typed
    // when validation fails.
    hash.put("metric_id_value", getStringParameterValue("metric_id"));
    hash.put("metric_name_value", getStringParameterValue("metric_name"));

    if(getStringParameterValue("override") != null) {
      Logger.debug("override", "checked", null);

      // Nothing in this method clears check_status, so once set it stays in the session map until
      // the map is cleared.
      hash.put("check_status", "checked");

    }
    hash.put("new_archive_period_value", getStringParameterValue("new_archive_period"));
    hash.put("table_space_value", table_space);
    hash.put("archive_ready", "");
    // Kept alongside the plain values under the *_encode_value keys that producePageData resets to
    // empty.
    hash.put("metric_name_encode_value", HttpUtils.urlEncode(getStringParameterValue("metric_name")));
    hash.put("ts_encode_value", HttpUtils.urlEncode(getStringParameterValue("table_space")));
    hash.put("popup_flag", popup_flag);

    try {
      Scheduler sch = getScheduler();
      // Reads back the option lists stored by producePageData; getPreStr then moves each list's
      // selected marker onto the value just submitted.
      String ent_text = (String)hash.get(".ent_option");
      String appl_text = (String)hash.get(".app_option");
      String meti_ctgy_text = (String)hash.get(".metri_ctgy_option");
      String grp_text = (String)hash.get(".metric_grp_option");
      String new_archive_interval_text = (String)hash.get(".new_archive_interval");

      // Enterprise options hold names with no value attribute, so getPreStr falls back to a plain
      // text match on the submitted name.
      ent_text = getPreStr(ent_text, enterprise_name);
      hash.put(".ent_option", ent_text);

      appl_text = getPreStr(appl_text, application_id);
      hash.put(".app_option", appl_text);

      meti_ctgy_text = getPreStr(meti_ctgy_text, metric_category);
      hash.put(".metri_ctgy_option", meti_ctgy_text);

      grp_text = getPreStr(grp_text, metric_group_id);
      hash.put(".metric_grp_option", grp_text);

      hash.put("new_archive_period_value",getStringParameterValue("new_archive_period"));
      // The interval list is matched on new_archiveInterval, the same parameter later parsed into
      // mn.
      new_archive_interval_text = getPreStr(new_archive_interval_text, getStringParameterValue("new_archiveInterval"));
      hash.put(".new_archive_interval", new_archive_interval_text);

      // The running check comes after the lists are re-marked, so the form shows the user's
      // choices along with the NOSTOP message.
      if(sch.isRunning()) {
        hash.put("error", getResource().getString("NOSTOP"));
        return hash;
      }

      // table_space is required; the red star marks the field and the early return leaves
      // archive_ready empty.
      if(table_space.equals("")) {
        hash.put(".error_ts", "<font color=red>*</font>");
        hash.put("error", getResource().getString("TSNOVALUE"));
        return hash;
      }
      else {
        hash.put(".error_ts", "");

      }


      if(getStringParameterValue("override") != null) {

        // The period is checked only when the override box was submitted; digitcheck rejects an
        // empty string too, so empty or malformed input both lead to NEWARCHPERIOD and an early
        // return.
        if(!digitcheck(getStringParameterValue("new_archive_period"))) {
          hash.put(".error_new_archive_period", getResource().getString("ERROR_STAR"));
          hash.put("error", getResource().getString("NEWARCHPERIOD"));
          return hash;
        }
        else if(getStringParameterValue("new_archive_period").equals("")) {
          hash.put(".error_new_archive_period", getResource().getString("ERROR_STAR"));
          hash.put("error", getResource().getString("ARCHPERDEMPTY"));
       }
       else {
          hash.put(".error_new_archive_period", "");
          hash.put("error", "");
       }
      }


      // Borrowed only after the form checks above have passed.
      conn = getDefaultConnection(CLASS_ID, false);

      // An empty metric name skips the lookup; a non-empty one must match a row in si_metrics
      // exactly, else METRICNOTFOUND is shown and archive_ready stays empty.
      if(!getStringParameterValue("metric_name").equals("")) {
        hash.put("metric_name_value", getStringParameterValue("metric_name"));
      pstmt = SQLHelper.prepareStatement(conn, "select * from si_metrics where metric_name=?");
      pstmt.setString(1, getStringParameterValue("metric_name"));
      rs = SQLHelper.executeQuery(conn, pstmt);

      if(!rs.next()) {
        hash.put("error", getResource().getString("METRICNOTFOUND"));
        return hash;
      }
    }

     if (getStringParameterValue("override") != null) {
      // Parsing happens only under override; a value parseInt cannot read, such as the period
      // 99999999999 that passes digitcheck but overflows int, throws NumberFormatException, which
      // the generic catch logs, leaving archive_ready empty.
      yr = Integer.parseInt(getStringParameterValue("new_archive_period"));
      mn = Integer.parseInt(getStringParameterValue("new_archiveInterval"));
     }


    // Reached only when every check passed and nothing was thrown; "ok" marks the form as ready to
    // archive.
    hash.put("archive_ready", "ok");


    }
    catch(SQLException  sqlex) {
      // Failures are only logged; no message goes into the map, so the page shows whatever error
      // state was set before the failure.
      Logger.error(CLASS_ID + ":SQLException:", sqlex.getMessage(), null);
    }catch(Exception ex) {
      Logger.error(CLASS_ID + ":validateform", "exception=" + ex.getMessage(), null);
    }finally {
      Logger.debug(CLASS_ID, "Beginning to return connection...", null);
      // The connection is given back before the result set and statement are closed; close
      // failures are logged and do not change the returned map.
      returnConnection(conn);
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }catch(Exception ex) {
        Logger.error(CLASS_ID, "Exception: " + ex.getMessage(), null);
      }
    }

    return hash;
  }


  /**
  * Returns the page Data Template file.
  *
  */
  String getTemplateName() {
    return "sysadmin_archive_metric_template.htm";
  }

  /**
    *
    * Submit Page name is made empty string as for this form
    * click of submit button does not lead anywhere
    *
    * @return java.lang.String
   *
   */
  String getSubmitPage() {
    return "";
  }

/**
  * Returns the name of the page to go next.
  *
  * @return String The name of the CANCEL-page.
 */
  String getCancelPage() {
    return "Getsysadmin";
  }

  /**
  * Runs a query and builds the HTML option list of its rows.
  *
  * @param conn query connection.
  * @param sql the query.
  * @param text the id column name.
  * @param cname the returned column name.
  * @param idx the id of the option to select, or null.
  */
  String  getSelectString(Connection conn, String sql,  String text, String cname, String idx) {

    PreparedStatement pstmt = null;

    ResultSet resultSet = null;
    String str = null;
    boolean new_conn = false;
    try {

      // A null connection makes the method borrow its own and note it in new_conn so finally
      // returns it; a caller's connection is left open for the caller.
      if (conn == null) {
        new_conn = true;
        Logger.error("Getarchive", "conn is lost. borrow a new one", null);
        conn = getDefaultConnection(CLASS_ID, false);
      }
      pstmt = SQLHelper.prepareStatement(conn, sql);

      // If no statement is prepared, str stays null and null is returned.
      if(pstmt != null){

        resultSet = SQLHelper.executeQuery(conn, pstmt);
        // With no id to select, the All entry is the selected one; the archive interval query gets
        // no All entry and starts from an empty string.
        if(idx == null) {
          if (sql.indexOf("ARCHIVE_DISP_IN_TYPE")  >= 0) {
            str = "";
          }
          else {
             if(text.equals("enterprise_id"))
            str = "<option selected>All</option>";
            else
            str = "<option value=\"All\" selected>All</option>";
          }
    while (resultSet.next()) {

      // Enterprise options carry only the name, with no value attribute, so the browser submits
      // the name; every other list submits the integer id in value.
      if(text.equals("enterprise_id"))
        str += "<option>" + resultSet.getString(cname) + "</option>";
      else
        str += "<option value=\"" + resultSet.getInt(text) + "\">" + resultSet.getString(cname) + "</option>";
    }
    }
    else {

      // With an id to select, All is added unselected and only the row whose integer id as a
      // string equals idx gets selected; for idx "3" and an enterprise row with id 3 named East
      // the option is <option selected>East</option>.
      if(text.equals("enterprise_id"))
    str = "<option>All</option>";
      else
        str = "<option value=\"All\">All</option>";
      while (resultSet.next()) {

      if(idx.equals(resultSet.getInt(text) + "") ){

      if(text.equals("enterprise_id"))
      str += "<option selected>" + resultSet.getString(cname) + "</option>";
      else
        str += "<option value=\"" + resultSet.getInt(text) + "\" selected>" + resultSet.getString(cname) + "</option>";
    }
    else {

      if(text.equals("enterprise_id"))
        str += "<option>" + resultSet.getString(cname) + "</option>";
      else
        str += "<option value=\"" + resultSet.getInt(text) + "\">" + resultSet.getString(cname) + "</option>";

      }
      }
    }
      }
      }catch(Exception e) {
       // Errors are logged and swallowed; the string built so far, or null, is returned.
       Logger.error("Getarchive",  e.getMessage(), null);
    }finally {
      // Result set and statement are closed on every path; the connection is returned only if this
      // method borrowed it.
      SQLHelper.closeResultSet(resultSet);
      SQLHelper.closeStatement(pstmt);
      if (new_conn)
        returnConnection(conn);
  }

    return str;
  }

  /**
  * Checks that a string is a non-empty number of digits without a leading zero.
  *
  * @param d The string to test.
  * @return boolean true when data is in correct format.
 */
  private boolean digitcheck(String d) {

    // Traces: "" gives false; "7" and "0" give true, since a single character skips the
    // leading-zero test; "12" true; "05" false for its leading zero; "1a" false at its second
    // character.
    boolean flag = true;
    if(d.length() == 0)
      flag = false;
    else if(d.length() == 1) {
      if(d.charAt(0)<'0' || d.charAt(0)>'9')
        flag = false;
    }
    else {
      if(d.charAt(0) != '0') {
        for(int i=0;i<d.length();i++) {
          if(d.charAt(i)<'0' || d.charAt(i)>'9')
          flag = false;
        }
      }
      else flag =false;
    }
    return flag;
  }

  /**
  * update HTML select Objects with value.
  *
  * @param str The original HTML String stores Select Object.
  * @param option value will be put into str.
  * @return String The final result String.
 */
  private String getPreStr(String str, String option) {

    Object sql = null;
    Object text = null;
    Object cname  = null;

    String result = "";
    boolean flag = false;
    int n;

    // Only the first occurrence of selected is found; the lists built by getSelectString carry at
    // most one.
    n = str.indexOf("selected");

    StringBuffer strbuf = new StringBuffer(str);

    // drop the existing " selected" marker
    if(n > -1) {
      // delete(n-1, n+8) removes the space before selected plus its eight letters, so <option
      // value="All" selected> becomes <option value="All">.
      strbuf.delete(n-1, n + 8);
    }

     str = strbuf.toString();
     // A quoted match finds a value attribute such as "3" in value="3"; only when none exists is
     // the bare text searched, as for enterprise names, and flag records which form matched.
     n = str.indexOf("\"" + option + "\"");

     if(n == -1) {
       n = str.indexOf(option);

       if(n != -1)
        flag = true;
     }

     // When the option is not found at all, the list comes back with no selection; a quoted match
     // rewrites value="3"> as value="3" selected>.
     if(n > -1) {
      if(flag) {
        // The character before the bare text, the closing > of its option tag, is replaced by "
        // selected>", so <option>East</option> becomes <option selected>East</option>.
        result = str.substring(0, n - 1) + " selected>" + str.substring(n);
      }else
        result = str.substring(0, n) + "\"" + option + "\" selected" + str.substring(n + option.length() + 2);
     }
     else result = str;
     return result;
  }

  /**
   *  get Scheduler object
   */
  protected Scheduler getScheduler() {

    // A fresh lookup on each call: the SCHEDULER_MANAGER property names the distributed component,
    // defaulting to Scheduler Manager, and SchedulerHelper.narrow turns it into a Scheduler.
    return SchedulerHelper.narrow(Controller.getDistributedComponent( getProperty("SCHEDULER_MANAGER", "Scheduler Manager")
                                  ));

  }

  /**
  * needUniqueId.
  *
  * @return boolean
 */
  protected boolean needUniqueId() {
    return true;
  }

  /**
  * based on enterprise name, get enterprise ID.
  *
  * @param conn  database connection
  * @param entname  enterprise name
  * @return String
 */
  static String getEntid(Connection conn, String entname){

    ResultSet rs = null;
    PreparedStatement stmt = null;
    String entid = null;
    try {
      // The name is bound as a parameter; the connection belongs to the caller and is not returned
      // here.
      stmt = SQLHelper.prepareStatement(conn, "select enterprise_id from si_ent where enterprise_name=?");
      stmt.setString(1, entname);
      rs = SQLHelper.executeQuery(conn, stmt);

      // Only the first matching row is read; the id comes back as a decimal string, or null when
      // no row matches or the query fails, which producePageData turns into ENTERPRISENOFOUND.
      if (rs.next())
        entid = rs.getInt("enterprise_id") + "";

    }
    catch (SQLException  ex) {
      Logger.error(CLASS_ID, "getEntid(): sql exception=" + ex.getMessage(), null);
    }
    catch (Exception ex) {
      Logger.error(CLASS_ID, "getEntid(): exception=" + ex.getMessage(), null);
    }finally {
      SQLHelper.closeStatement(stmt);
      SQLHelper.closeResultSet(rs);
    }

    return entid;

  }

  /**
   * The one responsibility reported through getAllowences; the same array instance is handed out
   * on every call.
   */
  static final Object ALLOWED_RESPS[] = {ResponsibilitiesHelper.MANAGE_COMPANIES};
  protected Object[] getAllowences() {
    return ALLOWED_RESPS;
  }
}
