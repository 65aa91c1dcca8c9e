/*
 * Shows and saves the list of period date ranges for one calendar. producePageData reads the
 * calendar's name and quarterly type, then its stored periods ordered by start date. It turns each
 * period into a display row with date widgets and pads the list to twelve rows; in auto-generate
 * mode a ScrollHelper keeps only the current page. On submit, validateFormData reads the posted
 * date fields back by row index and checks each date against the calendar's own start and end
 * dates. If all rows pass, it calls one stored procedure per row to update, insert or delete, and
 * returns null; otherwise it returns the rows for redisplay. The row counts max_per and num_of_per
 * that producePageData writes come back as form parameters and steer which rows are updated,
 * inserted or deleted.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.constant.CalendarConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Calendarperioddates extends BaseFormProcessor implements CalendarConstants {
  /**
   * Used as the tag for every log call and passed to getDefaultConnection.
   */
  String CLASS_ID = "Calendarperioddates";
  static final String SEARCH_M = "searchm";
  static final String PAGE_M = "pagem";
  static final String USR_ID = "usr_id";
  static final String PER_LIST = "per_list";
  static final String NUM_OF_PER = "num_of_per";
  static final String NUM_OF_FILLED = "num_of_filled";
  /**
   * Minimum number of rows shown; both producePageData and validateFormData pad their row lists up
   * to this count.
   */
  static final int DEF_NUM_OF_PER = 12;
  static final String MAX_PER = "max_per";
  static final String ERROR_LBL = "error_lbl";
  static final String IS_ERROR = "is_error";
  /**
   * Set only in producePageData when auto_generate is Y and the calendar query succeeded, hence
   * the null check before paging.
   */
  private ScrollHelper scroller;

  public Calendarperioddates() {
    setUseWrapper(true);
  }

  /**
   * One procedure serves all three write modes, chosen by the x_mode entry of each parameter map.
   */
  public static String procName = "si_calendar_sv.process_period_date";
  /**
   * Index-aligned with paramTypes; the maps built in validateFormData use these names as keys.
   */
  public static String params[] =
      {
        "x_mode",
        "x_calendar_id",
        "x_period_name",
        "x_period_start_date",
        "x_period_end_date",
        "x_quarter",
        "x_created_by",
        "x_last_updated_by",
        "x_period_seq_num",
        "x_year",
        "x_weeks",
        "x_work_days",
        "x_xml",
        "x_comments",
        "x_error_code",
        "x_error_message" };
  // { sql type, direction } per entry of params
  public static int paramTypes[][] =
      {
        { Types.VARCHAR, 0 },
        { Types.INTEGER, 0 },
        { Types.VARCHAR, 0 },
        { Types.DATE, 0 },
        { Types.DATE, 0 },
        { Types.VARCHAR, 0 },
        { Types.INTEGER, 0 },
        { Types.INTEGER, 0 },
        { Types.INTEGER, 0 },
        { Types.INTEGER, 0 },
        { Types.INTEGER, 0 },
        { Types.INTEGER, 0 },
        { Types.VARCHAR, 0 },
        { Types.VARCHAR, 0 },
        { Types.INTEGER, 2 },
        { Types.VARCHAR, 2 } };

  HashMap producePageData() {
    HashMap map = new HashMap();
    Connection conn = null;
    try {
      // On failure the page gets only the error flag and message, with no rows or calendar id.
      conn = getDefaultConnection(CLASS_ID, false);
    } catch (Exception e) {
      Logger.error(
          CLASS_ID,
          ("exception obtaining connection.." + e), null);
      map.put(IS_ERROR, "true");
      map.put("erroralert", e.getMessage());
      return map;
    }
    String usrId = getStringParameterValue(USR_ID, "", 0);
    String cid = getStringParameterValue("calendar_id", "", 0);
    // String.valueOf turns a missing session attribute into the text "null" rather than failing.
    String enterpriseId = String.valueOf(getSession().getValue("enterpriseid"));
    // The search term is URL-encoded here, while PAGE_M falls back to "1" when absent.
    map.put(SEARCH_M, HttpUtils.urlEncode(getStringParameterValue(SEARCH_M, "", 0)));
    map.put(PAGE_M, getStringParameterValue(PAGE_M, "1", 0));
    map.put("calendar_id", cid);
    boolean autoGen = getStringParameterValue("auto_generate", "", 0).trim().equals("Y");
    log("USERID:" + usrId);
    log("ENTID:" + enterpriseId);
    map.put(USR_ID, usrId);
    map.put("APP_ADM", "_on");
    final ArrayList hmList = new ArrayList();
    try {
      // Parsing cid as a long means an empty or non-numeric id throws NumberFormatException, which
      // the outer catch turns into an error alert with an empty row list.
      String calNameQuery =
          "select calendar_name, quarterly_calendar_type from si_calendars where calendar_id = "
              + Long.parseLong(cid.trim());
      // Final buffers let the anonymous handler hand back values; only the first result row is
      // read.
      final StringBuffer calName = new StringBuffer();
      final StringBuffer qrtTypeString = new StringBuffer();
      SQLHelper.executeQuery(
          conn, calNameQuery,
          new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
              if (rs.next()) {
                calName.append(rs.getString(1));
                qrtTypeString.append(rs.getString(2));
              }
            }
          });
      map.put("calendar_name", calName.toString());
      int qrtType = 0;
      // With no calendar row both buffers stay empty and qrtType stays 0; a null column appends
      // the text "null", which fails parsing, is logged and also leaves 0.
      if (!qrtTypeString.toString().equals("")) {
        try {
          qrtType = Integer.parseInt(qrtTypeString.toString());
        } catch (Exception e) {
          Logger.debug(
              CLASS_ID,
              ("qrt type not a int:" + qrtTypeString.toString()),
              null);
        }
      }
      if (autoGen) {
        // Quarterly type 4 gets a page size of 13 instead of 12.
        if (qrtType == 4) scroller = new ScrollHelper(DEF_NUM_OF_PER + 1, 5);
        else scroller = new ScrollHelper(DEF_NUM_OF_PER, 5);
        // Must run before the scroller.next() calls at the end of the method.
        scroller.setPage(req);
      }
      String query =
          "select period_name, "
              + "period_start_date, "
              + "period_end_date, "
              + "quarter, "
              + "weeks, "
              + "work_days, "
              + "period_sequence_num from si_period_dates "
              + "where calendar_id = "
              + Long.parseLong(cid.trim());
      // Start-date order fixes each period's row index i, which in turn names its date fields.
      String query1 = query + " order by period_start_date";
      log("query:" + query1);
      DateConverter dc = DateConvFactory.getInstance("DATE_ONLY");
      final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", getLocale());
      SQLHelper.executeQuery(
          conn, query1,
          new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
              int i = 0;
              // After the loop i equals the number of stored periods.
              for (; rs.next(); i++) {
                HashMap phmData = new HashMap();
                String periodName = rs.getString("period_name");
                Timestamp startDate = rs.getTimestamp("period_start_date");
                Timestamp endDate = rs.getTimestamp("period_end_date");
                String quarter = rs.getString("quarter");
                phmData.put("period_name", periodName);
                phmData.put("period_start_date", sdf.format(startDate));
                phmData.put("period_end_date", sdf.format(endDate));
                phmData.put("period_sequence_num", rs.getString("period_sequence_num"));
                phmData.put("quarter", quarter);
                phmData.put("weeks", rs.getString("weeks"));
                phmData.put("work_days", rs.getString("work_days"));
                // The dotted keys hold date widgets named with the row index, so validateFormData
                // can read them back with fieldsToDate under the same names.
                phmData.put(
                    ".period_start_date",
                    dc.dateToHtml(startDate, "period_start_date_" + i));
                phmData.put(
                    ".period_end_date",
                    dc.dateToHtml(endDate, "period_end_date_" + i));
                hmList.add(phmData);
              }

              // pad with empty rows up to the default number of periods
              int maxper = DEF_NUM_OF_PER;
              // With 5 stored periods, rows 5 to 11 are padded with sequence numbers 6 to 12,
              // MAX_PER is 12 and NUM_OF_PER is 5; with 15 stored there is no padding and MAX_PER
              // becomes 15.
              if (i <= DEF_NUM_OF_PER)
                for (int j = i; j < maxper; j++) {
                  Map x = new HashMap();
                  x.put(".period_start_date", dc.dateToHtml(null, "period_start_date_" + j));
                  x.put(".period_end_date", dc.dateToHtml(null, "period_end_date_" + j));
                  x.put("period_sequence_num", (j + 1) + "");
                  hmList.add(x);
                }
              else maxper = i;
              map.put(MAX_PER, maxper + "");
              // Posted back with the form so validateFormData knows how many rows already exist in
              // the database.
              map.put(NUM_OF_PER, i + "");
            }
          });
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception occured:" + e, null);
      map.put(IS_ERROR, "true");
      map.put("erroralert", e.getMessage());
    } finally {
      // Runs on both success and error, so the connection is always handed back.
      if (conn != null) returnConnection(conn);
    }
    // scroller.next() decides row by row whether it falls on the current page, so the list holds
    // only that page; apply adds paging values whose links keep calendar_id and auto_generate set.
    if (autoGen && scroller != null) {
      List l = new ArrayList();
      for (int i = 0; i < hmList.size(); i++)
        if (scroller.next()) l.add((HashMap) hmList.get(i));
      map.put(PER_LIST, l);
      scroller.apply(
          map, "&calendar_id=" + cid + "&auto_generate=Y");
    } else {
      map.put(PER_LIST, hmList);
    }
    return map;
  }

  /**
   * Returns null once all writes succeed; any returned map means the form is shown again with an
   * error, or the page is rebuilt when scrolling.
   */
  HashMap validateFormData() {
    String act = getStringParameterValue("act", "", 0);
    // Scrolling submits to this same handler, so that case just rebuilds the page instead of
    // saving.
    if (act.equals("scroll")) return producePageData();
    HashMap map = getSessionData();
    map.put("erroralert", "");
    String userId = String.valueOf(getSession().getValue("userid"));
    String enterpriseId = String.valueOf(getSession().getValue("enterpriseid"));
    String cid = getStringParameterValue("calendar_id", "", 0);
    // Missing counts default to 0, in which case no rows are validated, written or deleted.
    int maxper = getIntParameterValue(MAX_PER, 0, 0);
    int numsper = getIntParameterValue(NUM_OF_PER, 0, 0);
    int numsfilled = getIntParameterValue(NUM_OF_FILLED, 0, 0);
    final Connection conn;
    try {
      conn = getDefaultConnection(CLASS_ID, false);
    } catch (Exception e) {
      Logger.error(
          CLASS_ID,
          ("exception obtaining connection.." + e), null);
      map.put(IS_ERROR, "true");
      map.put("erroralert", e.getMessage());
      return map;
    }
    map.put("calendar_id", cid);
    map.put(MAX_PER, maxper + "");
    map.put(NUM_OF_PER, numsper + "");
    DateConverter dc = DateConvFactory.getInstance("DATE_ONLY");
    boolean isOk = true;
    try {
      // The calendar's own date range is the bound every period date must fall within.
      String cq =
          "select start_date, end_date from si_calendars where calendar_id = "
              + Long.parseLong(cid.trim());
      log("query for calendar range:" + cq);
      final HashMap calHm = new HashMap();
      SQLHelper.executeQuery(
          conn, cq,
          new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
              if (rs.next()) {
                calHm.put("start_date", rs.getTimestamp(1));
                calHm.put("end_date", rs.getTimestamp(2));
              }
            }
          });
      Date calStartDate = (Date) calHm.get("start_date");
      Date calEndDate = (Date) calHm.get("end_date");
      ArrayList alhm = new ArrayList();
      // Only the first numsfilled rows are checked; emap gathers the converter's field errors but
      // is only logged.
      for (int i = 0; i < numsfilled; i++) {
        HashMap emap = new HashMap();
        java.util.Date sdate =
            dc.fieldsToDate("period_start_date_" + i, req, emap);
        java.util.Date edate = dc.fieldsToDate("period_end_date_" + i, req, emap);
        Logger.info(
            CLASS_ID,
            ("error map in dateconv:" + emap), null);
        // Each failed check overwrites erroralert, so only the last failure found is shown; once
        // isOk is false it stays false.
        if (sdate == null) {
          map.put("erroralert", getResource().getString("per_date_err_s"));
          map.put(IS_ERROR, "true");
          isOk &= false;
        }
        if (edate == null) {
          map.put("erroralert", getResource().getString("per_date_err_e"));
          map.put(IS_ERROR, "true");
          isOk &= false;
        }
        // && binds tighter than ||, so each half needs a non-null date; the row fails when the
        // start lies before the calendar start or after the calendar end.
        if (sdate != null && AroundDate.dateCompareTo(sdate, calStartDate) < 0
            || sdate != null && AroundDate.dateCompareTo(sdate, calEndDate) > 0) {
          Logger.debug(CLASS_ID, "1:" + sdate, null);
          Logger.debug(CLASS_ID, "1:" + calStartDate, null);
          Logger.debug(CLASS_ID, "1:" + calEndDate, null);
          map.put("erroralert", getResource().getString("per_range_err_s"));
          map.put(IS_ERROR, "true");
          isOk &= false;
        }
        if (edate != null && AroundDate.dateCompareTo(edate, calStartDate) < 0
            || edate != null && AroundDate.dateCompareTo(edate, calEndDate) > 0) {
          Logger.debug(CLASS_ID, "2:" + edate, null);
          Logger.debug(CLASS_ID, "2:" + calStartDate, null);
          Logger.debug(CLASS_ID, "2:" + calEndDate, null);
          map.put("erroralert", getResource().getString("per_range_err_e"));
          map.put(IS_ERROR, "true");
          isOk &= false;
        }
        // Rebuilt from the posted values so a rejected form shows the user's input again.
        HashMap hmentry = new HashMap();
        hmentry.put(".period_start_date", dc.dateToHtml(sdate, "period_start_date_" + i));
        hmentry.put(".period_end_date", dc.dateToHtml(edate, "period_end_date_" + i));
        hmentry.put("period_name", getStringParameterValue("period_name", "", i));
        hmentry.put("period_sequence_num", getStringParameterValue("period_sequence_num", "", i));
        hmentry.put("quarter", getStringParameterValue("quarter", "", i));
        hmentry.put("weeks", getStringParameterValue("weeks", "", i));
        alhm.add(hmentry);
      }

      // Padding rows carry only empty date widgets; with 12 or more filled rows none are added.
      for (int i = numsfilled; i < DEF_NUM_OF_PER; i++) {
        Map x = new HashMap();
        x.put(".period_start_date", dc.dateToHtml(null, "period_start_date_" + i));
        x.put(".period_end_date", dc.dateToHtml(null, "period_end_date_" + i));
        alhm.add(x);
      }

      // Nothing reaches the database unless every row passed.
      if (!isOk) {
        map.put(PER_LIST, alhm);
        return map;
      }
      Logger.debug(CLASS_ID, "1...numfilled:" + numsfilled, null);
      Logger.debug(CLASS_ID, "1...numper:" + numsper, null);
      // rows already stored are updated, further filled rows are inserted
      for (int i = 0; i < numsfilled; i++) {
        HashMap pmap = new HashMap();
        if (i < numsper) pmap.put("x_mode", "UPDATE");
        else {
          pmap.put("x_mode", "INSERT");
          pmap.put("x_created_by", userId);
        }
        pmap.put("x_period_seq_num", getStringParameterValue("period_sequence_num", "", i));
        // Dates are parsed again with no error map, since the pass above has already checked them.
        pmap.put(
            "x_period_start_date",
            dc.fieldsToDate("period_start_date_" + i, req, null));
        pmap.put("x_period_end_date", dc.fieldsToDate("period_end_date_" + i, req, null));
        pmap.put("x_weeks", getStringParameterValue("weeks", "", i));
        pmap.put("x_period_name", getStringParameterValue("period_name", "", i));
        pmap.put("x_quarter", getStringParameterValue("quarter", "", i));
        // The days_on field's presence in a row selects exception type 1, its absence 0.
        if (getStringParameterValue("days_on", null, i) != null) pmap.put("x_exception_type", "1");
        else pmap.put("x_exception_type", "0");
        pmap.put("x_calendar_id", cid);
        pmap.put("x_last_updated_by", userId);
        // A StoredProcException here jumps straight to the catch below, so later rows are not
        // processed.
        SQLHelper.callStoredProcedure(conn, procName, params, paramTypes, pmap, false);
        Logger.debug(
            CLASS_ID,
            ("calendar " + cid + " period date " + i + " created/udpated..."), null);
      }

      Logger.debug(CLASS_ID, "2...numfilled:" + numsfilled, null);
      Logger.debug(CLASS_ID, "2...numper:" + numsper, null);
      // stored rows beyond the filled ones are deleted
      for (int i = numsfilled; i < numsper; i++) {
        HashMap pmap = new HashMap();
        pmap.put("x_mode", "DELETE");
        pmap.put("x_period_seq_num", (i + 1) + "");
        pmap.put("x_calendar_id", cid);
        SQLHelper.callStoredProcedure(conn, procName, params, paramTypes, pmap, false);
        Logger.debug(
            CLASS_ID,
            ("calendar " + cid + " period date " + i + " deleted..."), null);
      }

      return null;
    } catch (StoredProcException sp) {
      Logger.error(
          CLASS_ID,
          ("error doing operation for calendar excptionn " + cid + "..."),
          sp);
      map.put(IS_ERROR, "true");
      map.put(
          "erroralert",
          (getResource().getString("error_lbl") + ":" + sp.getMessage()));
      return map;
    } catch (Exception e) {
      Logger.error(
          CLASS_ID,
          ("exception inserting details for calen id:" + cid),
          e);
      map.put(
          "erroralert",
          (getResource().getString("error_lbl") + ":" + e.getMessage()));
      map.put(IS_ERROR, "true");
      return map;
    } finally {
      // Handed back on every path, including the early return after a failed check.
      if (conn != null) returnConnection(conn);
    }
  }

  /**
   * Auto-generate mode and plain editing use different templates.
   */
  String getTemplateName() {
    boolean autoGen = getStringParameterValue("auto_generate", "", 0).trim().equals("Y");
    if (autoGen) return "calendar_period_dates.htmp";
    return "calendar_period_dates_edit.htmp";
  }

  /**
   * Returns to the calendar list with the raw search and page values; Math.random makes each URL
   * distinct.
   */
  String getSubmitPage() {
    return "Calendarmanager?&search="
        + getStringParameterValue(SEARCH_M, "", 0)
        + "&page="
        + getStringParameterValue(PAGE_M, "1", 0)
        + "&random="
        + Math.random();
  }

  String getCancelPage() {
    return getSubmitPage();
  }

  void log(String s) {
    Logger.debug(CLASS_ID, ("-> " + s), null);
  }

  /**
   * Only holders of MANAGE_APPLICATION may use this page.
   */
  protected static final Object[] ALLOWENCES = { ResponsibilitiesHelper.MANAGE_APPLICATION };
  protected Object[] getAllowences() {
    return ALLOWENCES;
  }
}
