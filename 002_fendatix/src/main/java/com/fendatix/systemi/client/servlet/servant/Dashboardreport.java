/*
 * Serves a popup form that lists reports from a per-user view which are not yet linked to a given
 * dashboard page, and then links the ticked ones through a stored procedure. producePageData reads
 * dashboardid, presentid and pid from the request, looks up the presentation name, runs a
 * filtered, name-ordered report query and pages its rows through the shared ScrollHelper. Ticked
 * boxes travel between requests as select<n> parameters, which put_in_hash copies into the session
 * map as ref<n> entries for the shown window, and gettemp reads them back to mark rows checked.
 * validateFormData either rebuilds the list or calls the procedure in mode ADD once per stored ref
 * on one connection, then commits unless a call reports an error or throws.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Dashboardreport extends BaseFormProcessor {
    private static final String CLASS_ID = "Dashboardreport";
    static final String HV_SEARCH = "search";
    static final String HV_SEARCH_NAME = "search2";
    static final String HV_REPORT = "report";
    static final String HV_SELS = "colseq";
    static final String HV_CHECKBOX = "CHECKID";
    static final String HV_REPORT_LIST = "REPORT_LIST";
    static final String HV_REPORT_N = "reportname";
    static final String HV_REPORT_ID = "reportid";
    static final String HV_REPORT_DESC = "reportdesc";
    static final String HV_METRIC_ID = "metricid";
    static final String ERR_NO_RPTS = "no_reports";
    static final String ERR_NO_CONN = "no_connection";
    /**
     * Paging state used across one request: setPage must run before the row handler asks next()
     * for each row, and apply publishes the resulting paging values into the page map.
     */
    private ScrollHelper scroller;

    public Dashboardreport() {
        setPopup(true);
        scroller = new ScrollHelper(10, 5);
    }

    /**
     * Fills the session map itself rather than a new one, so ref<n> selections stored earlier stay
     * visible to gettemp; returns early with erroralert when no connection is available or when
     * dashboardid or pid is negative.
     */
    HashMap producePageData() {
        // Has to run before the report query so that scroller.next() in the row handler counts
        // against the page asked for in this request.
        scroller.setPage(req);
        HashMap result = getSessionData();
        Connection connection = null;
        try {
            connection = getDefaultConnection("Dashboardreport", false);
            if (connection == null) {
                result.put("erroralert", getResource().getString("no_connection"));
                return result;
            }
            int dashboardId = getIntParameterValue("dashboardid", -1, 0);
            int presentId = getIntParameterValue("presentid", -1, 0);
            int pageId = getIntParameterValue("pid", -1, 0);
            // presentid is not checked here; any value still reaches the name query, which falls
            // back to a generated name when nothing matches.
            if (dashboardId < 0 || pageId < 0) {
                result.put("erroralert", getResource().getString("erroralert"));
                returnConnection(connection);
                return result;
            }
            // Ids go back into the map as strings so the template can carry them into the next
            // submit, where validateFormData and getSubmitPage read them again.
            result.put("dashboardid", new StringBuffer().append("").append(dashboardId).toString());
            result.put("presentid", new StringBuffer().append("").append(presentId).toString());
            result.put("pid", new StringBuffer().append("").append(pageId).toString());
            // get the present (page) name
            SQLHelper.executeQuery(connection, new StringBuffer().append("SELECT SI_PRESENTATIONS.PRESENTATION_NAME FROM SI_PRESENTATIONS, SI_DASHBOARD_PRESENTATIONS WHERE SI_PRESENTATIONS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID AND SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=").append(dashboardId).append(" AND SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=").append(presentId).toString(), new ResultHandler() {
                public void handle(ResultSet set) throws SQLException {
                    // Only the first matching row is used; with no presentation at that position
                    // the name becomes "Current " plus the position, e.g. presentid 3 gives
                    // "Current 3".
                    if (set.next()) {
                        result.put("presentname", set.getString(1));
                    } else {
                        result.put("presentname", new StringBuffer().append("Current ").append(presentId).toString());
                    }
                }
            });
            // Read from search2 but stored as search; an empty value drops the LIKE clause,
            // otherwise names are compared case-insensitively and match partially only if the
            // typed text holds LIKE wildcards.
            String search = getStringParameterValue("search2", "", 0);
            result.put("search", search);
            // Carries first shown row, last shown row and total count out of the anonymous
            // handler, since the handler cannot reassign the method's locals.
            Vector temp_v = new Vector();
            // Stores the ticks posted for the previous window before rows are built, so gettemp
            // sees them when setting each row's checkflag.
            put_in_hash(result);
            // Leaves out reports already linked to this dashboard where PRESENTATION_ID equals pid
            // (not presentid); the user id comes from the session.
            String sql = new StringBuffer().append("SELECT REPORT_ID, REPORT_NAME, REPORT_DESCRIPTION  FROM si_dash_avail_reports_v  WHERE USER_ID = ").append(getSession().getValue("userid").toString()).append(" AND REPORT_ID NOT IN(SELECT REPORT_ID FROM SI_PRESENTATION_REPORTS ").append(" WHERE DASHBOARD_ID = ").append(dashboardId).append("  AND PRESENTATION_ID = ").append(pageId).append(") ").append(search.length() == 0 ? "" : new StringBuffer().append(" AND UPPER(REPORT_NAME) LIKE UPPER('").append(SQLHelper.stringQuote(search)).append("')").toString()).append(" ORDER BY REPORT_NAME").toString();
            Logger.debug("Dashboardreport", new StringBuffer().append("all reports (exclude assigned ones) sqlStr: ").append(sql).toString(), null);
            SQLHelper.executeQuery(connection, sql, new ResultHandler() {
                public void handle(ResultSet set) throws SQLException {
                    ArrayList list = new ArrayList();
                    // initNum and lastNum are the 1-based numbers of the first and last rows
                    // placed on the page, and rowNum counts every row so it ends as the total.
                    int initNum = 0;
                    int lastNum = 0;
                    int started = 0;
                    int rowNum = 0;
                    while (set.next()) {
                        rowNum++;
                        // The scroller decides whether this row belongs to the current page; rows
                        // outside are counted but not built. If it accepts rows 11 to 20 of 25,
                        // initNum ends as 11, lastNum as 20 and rowNum as 25.
                        if (Dashboardreport.this.scroller.next()) {
                            if (started == 0) {
                                initNum = rowNum;
                                started = 1;
                            }
                            HashMap map = new HashMap();
                            // num is the row's overall number, the same index gettemp uses to look
                            // up ref<num> for the checkbox state.
                            map.put("num", new Integer(rowNum).toString());
                            map.put("checkflag", Dashboardreport.this.gettemp(rowNum));
                            map.put("reportid", new StringBuffer().append("").append(set.getInt(1)).toString());
                            map.put("reportname", set.getString(2));
                            String desc = "";
                            String unusedDesc = "";
                            if (set.getString(3) != null) {
                                desc = set.getString(3).trim();
                            }
                            String shortDesc;
                            // Descriptions over 36 characters are cut to 36 and get "..."
                            // appended, so a 50-character text shows as 39 characters; the
                            // untrimmed text still goes through rolloverString for reportdesc.
                            if (desc.length() > 36) {
                                shortDesc = new StringBuffer().append(desc.substring(0, 36)).append("...").toString();
                            } else {
                                shortDesc = desc;
                            }
                            String fullDesc = EscapeHelper.rolloverString(desc);
                            map.put("reportdescshort", shortDesc);
                            map.put("reportdesc", fullDesc);
                            // Called once per built row, after all of the row's own entries are
                            // set.
                            Dashboardreport.this.triggerRowColor(map);
                            list.add(map);
                            lastNum = rowNum;
                        }
                    }
                    // When no row falls on the page, initNum and lastNum stay 0 while the total
                    // still counts every row.
                    temp_v.addElement(new StringBuffer().append("").append(initNum).toString());
                    temp_v.addElement(new StringBuffer().append("").append(lastNum).toString());
                    temp_v.addElement(new StringBuffer().append("").append(rowNum).toString());
                    result.put("REPORT_LIST", list);
                }
            });
            // The vector holds three entries only when the handler reached its end; otherwise
            // total, initnum and finalnum are left out of the map.
            if (temp_v.size() == 3) {
                result.put("total", temp_v.get(2));
                result.put("initnum", temp_v.get(0));
                result.put("finalnum", temp_v.get(1));
            }
            // Must follow the row pass, which is what advances the scroller.
            scroller.apply(result);
        } catch (Exception e) {
            // The partly filled map is still returned, and the finally block hands the connection
            // back.
            Logger.error("Dashboardreport", new StringBuffer().append("Exception: ").append(e).toString(), e);
            return result;
        } finally {
            returnConnection(connection);
        }
        return result;
    }

    /**
     * Returns the session map when the page must be shown again, either rebuilt or with ERR_MSG
     * set, and null once every assignment call has succeeded.
     */
    HashMap validateFormData() {
        int dashboardId = getIntParameterValue("dashboardid", -1, 0);
        int presentId = getIntParameterValue("presentid", -1, 0);
        int pageId = getIntParameterValue("pid", -1, 0);
        HashMap sessionData = getSessionData();
        // A submit_flag of produce only rebuilds the list and saves nothing; producePageData fills
        // the same session map that is returned here.
        if ("produce".equals(getStringParameterValue("submit_flag"))) {
            producePageData();
            return sessionData;
        }
        // Only dashboardid and presentid are checked; pid is passed unchecked as the page id of
        // each call.
        if (dashboardId >= 0 && presentId >= 0) {
            Object unused = null;
            // Records this request's ticks first, so the scan below sees them together with any
            // ref entries already held in the session map.
            put_in_hash(sessionData);
            String total = getStringParameterValue("total");
            Connection connection = null;
            int success = 1;
            try {
                connection = getDefaultConnection("Dashboardreport", false);
                Vector vector = new Vector();
                // Walks ref1 to ref<total>, where total is the row count posted back by the form;
                // unticked rows hold null and are skipped. A missing or non-numeric total makes
                // parseInt throw into the outer catch before any call runs.
                for (int refIndex = 1; refIndex <= Integer.parseInt(total); refIndex++) {
                    if (sessionData.get(new StringBuffer().append("ref").append(refIndex).toString()) != null) {
                        vector.add((String) sessionData.get(new StringBuffer().append("ref").append(refIndex).toString()));
                    }
                }
                String[] refs = new String[vector.size()];
                int refIndex = 0;
                while (true) {
                    if (refIndex >= vector.size()) {
                        break;
                    }
                    refs[refIndex] = (String) vector.get(refIndex);
                    refIndex++;
                }
                if (refs != null) {
                    // One placeholder per name in si_relationships, so the ten parameter indexes
                    // below must keep that order; the ten names give "call
                    // SI_DASHBOARD_SV.process_chart_report (?,?,?,?,?,?,?,?,?,?)".
                    String s = prepareSQLQuery(si_relationships, PROCESS_CHART_REPORT_REL);
                    refIndex = 0;
                    while (true) {
                        if (refIndex >= refs.length) {
                            break;
                        }
                        int attempt = 0;
                        CallableStatement statement = null;
                        try {
                            // A fresh statement per report, closed in its own finally; all calls
                            // share the connection whose commit or rollback happens once in the
                            // outer finally.
                            statement = connection.prepareCall(s);
                            // Mode ADD with dashboard, page and report ids; the created-by and
                            // updated-by slots get 0 and the comment and xml slots get null.
                            statement.setString(1, "ADD");
                            statement.setInt(2, dashboardId);
                            statement.setLong(3, (long) pageId);
                            statement.setInt(4, Integer.valueOf(refs[refIndex]).intValue());
                            statement.setInt(5, 0);
                            statement.setInt(6, 0);
                            statement.setString(7, null);
                            statement.setString(8, null);
                            statement.registerOutParameter(9, Types.NUMERIC);
                            statement.registerOutParameter(10, Types.NUMERIC);
                            statement.execute();
                            // A nonzero error code in parameter 9 marks the whole batch as failed,
                            // yet the remaining reports are still sent before the rollback.
                            if (statement.getInt(9) != 0) {
                                success = 0;
                            }
                        } catch (SQLException e) {
                            // A failing call is logged and the loop moves on to the next report.
                            success = 0;
                            Logger.error(CLASS_ID, new StringBuffer().append("????? sql exception: ").append(e).toString(), e);
                        } finally {
                            SQLHelper.closeStatement(statement);
                        }
                        refIndex++;
                        continue;
                    }
                }
            } catch (Exception e) {
                Logger.error("Dashboardreport", new StringBuffer().append("Exception: ").append(e).toString(), e);
            } finally {
                try {
                    // A null connection counts as failure; otherwise a single commit or rollback
                    // covers every call made above.
                    if (connection == null) {
                        success = 0;
                    } else if (success != 0) {
                        Logger.debug(new StringBuffer().append(CLASS_ID).append("????? ").toString(), "commited", null);
                        connection.commit();
                    } else {
                        Logger.debug(new StringBuffer().append(CLASS_ID).append("????? ").toString(), "rolled back", null);
                        connection.rollback();
                    }
                } catch (SQLException e) {
                    success = 0;
                    Logger.error(CLASS_ID, new StringBuffer().append("sql exception: ").append(e).toString(), e);
                }
                returnConnection(connection);
            }
            if (success == 0) {
                // The message key depends on whether a connection was obtained at all.
                sessionData.put("ERR_MSG", getResource().getString(connection == null ? ERR_NO_CONN : "erroralert"));
                return sessionData;
            }
        } else {
            // A negative dashboardid or presentid gives the generic alert without touching the
            // database.
            sessionData.put("ERR_MSG", getResource().getString("erroralert"));
            return sessionData;
        }
        return null;
    }

    String getTemplateName() {
        return "dashboard_add_report.htmp";
    }

    /**
     * Submit and cancel both lead back to the same dashboard and page, e.g. dashboardid 4 and pid
     * 2 give "Saacsm?dashboardid=4&pid=2".
     */
    String getSubmitPage() {
        return new StringBuffer().append("Saacsm?dashboardid=").append(getIntParameterValue("dashboardid", -1, 0)).append("&pid=").append(getIntParameterValue("pid", -1, 0)).toString();
    }

    String getCancelPage() {
        return getSubmitPage();
    }

    protected Object[] getAllowences() {
        return Dashnavig.ALLOWED_RESPS;
    }

    String gettemp(int rowNum) {
        return getflag(getSessionData(), rowNum);
    }

    /**
     * Copies the posted select<n> values for rows initnum to finalnum into ref<n>, writing null
     * for unticked boxes so an earlier tick in that window is cleared while other windows' entries
     * stay. Does nothing when initnum is absent, and finalnum must then be posted as well. With
     * initnum 11, finalnum 20 and only select13=42 posted, ref13 becomes "42" and ref11 to ref20
     * otherwise null.
     */
    void put_in_hash(HashMap map) {
        String[] initNumValues = getStringParameterValues("initnum");
        if (initNumValues == null) {
            return;
        }
        int initNum = Integer.parseInt(initNumValues[0]);
        int finalNum = Integer.parseInt(getStringParameterValues("finalnum")[0]);
        for (int refNum = initNum; refNum <= finalNum; refNum++) {
            String[] selectValues = getStringParameterValues(new StringBuffer().append("select").append(refNum).toString());
            if (selectValues != null) {
                map.put(new StringBuffer().append("ref").append(refNum).toString(), selectValues[0]);
            } else {
                map.put(new StringBuffer().append("ref").append(refNum).toString(), null);
            }
        }
    }

    /**
     * Returns "checked" when ref<n> holds any value and the empty string otherwise.
     */
    String getflag(HashMap map, int refNum) {
        if (map.get(new StringBuffer().append("ref").append(new Integer(refNum).toString()).toString()) != null) {
            return "checked";
        }
        return "";
    }

    /**
     * Only the number of names matters, since the names themselves never enter the call; an empty
     * array gives "call <proc> ()".
     */
    private String prepareSQLQuery(String[] names, String procName) {
        String call = new StringBuffer().append("call ").append(procName).append(" (").toString();
        for (int idx = 0; idx < names.length; idx++) {
            call = new StringBuffer().append(call).append("?").toString();
            if (idx < names.length - 1) {
                call = new StringBuffer().append(call).append(",").toString();
            }
        }
        return new StringBuffer().append(call).append(")").toString();
    }

    private static String PROCESS_CHART_REPORT_REL = "SI_DASHBOARD_SV.process_chart_report";
    /**
     * Parameter order of the procedure; its length sets the placeholder count, and the indexes set
     * in validateFormData follow it.
     */
    private String[] si_relationships = {"x_mode", "x_dashboard_id", "x_presentation_id", "x_report_id", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message"};
    private int[][] si_relationship_types = {new int[]{Types.VARCHAR, IN}, new int[]{Types.INTEGER, IN}, new int[]{Types.INTEGER, IN}, new int[]{Types.INTEGER, IN}, new int[]{Types.INTEGER, IN}, new int[]{Types.INTEGER, IN}, new int[]{Types.VARCHAR, IN}, new int[]{Types.VARCHAR, IN}, new int[]{Types.INTEGER, INOUT}, new int[]{Types.VARCHAR, INOUT}};
    private static final int IN = 0;
    private static final int OUT = 1;
    private static final int INOUT = 2;
    private String message = null;
}
