/*
 * Builds and processes a form that creates or edits one reassignment rule of an approval stage.
 * producePageData fills the page map: it loads the rule-type lookup, the infolets flagged for
 * reassignment and the activities of the session's enterprise. It then either loads the stored
 * rule, when a sequence parameter is present, or proposes the next sequence number and the
 * database date for a new one. validateFormData maps the posted names back to ids and checks the
 * dates, then calls a stored procedure in INSERT or UPDATE mode and commits only when its
 * error-code out parameter is zero. getSubmitPage rebuilds the rule-list URL with the paging and
 * search state, and the static helpers turn query rows into lists of string maps.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;
import lombok.SneakyThrows;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public final class Apprstagereassgnruleedit extends BaseFormProcessor {
    /**
     * Request parameter names; the id values read with them are also copied into the page map
     * under the same keys, so the template can post them back.
     */
    static final String LIFECYCLEID = "lifecycleid";
    static final String STAGEID = "stageid";
    static final String SEQUENCE = "sequence";
    static final String HV_START_DATE = ".START_DATE";
    static final String HV_START_DATE_ERR = "START_DATE_ERR";
    static final String HV_END_DATE = ".END_DATE";
    static final String HV_END_DATE_ERR = "END_DATE_ERR";

    private static final String CLASS_ID = "Apprstagereassgnruleedit";

    /**
     * Reassignment type codes, compared as strings with the posted rule_type. USE_ACTIVITY_LIST
     * resolves an activity id and USE_INFOLET resolves an infolet id. MY_MANAGER resolves neither,
     * so both ids stay "-1" and are sent as SQL NULL.
     */
    static final int MY_MANAGER = 1;
    static final int USE_ACTIVITY_LIST = 2;
    static final int USE_INFOLET = 3;

    public Apprstagereassgnruleedit() {
        setUseWrapper(true);
    }

    protected String getNoParametersPage() {
        return "Connectionerror";
    }

    /**
     * Fills the map the template renders. The session data map is reused and cleared first, so no
     * value from an earlier request remains on this page.
     */
    HashMap producePageData() throws java.security.AccessControlException {
        long sequence = -1;

        HashMap resultMap = getSessionData();
        resultMap.clear();

        // Only whether this is null matters: any sequence parameter, even a non-numeric one,
        // selects edit mode. The numeric value is read separately below.
        String[] mode = getStringParameterValues("sequence");

        resultMap.put("APP_ADM", "_on");

        // no sequence parameter means a new rule is being created
        boolean isCreate = mode == null;

        Connection conn = null;

        // Stored here for both modes; the edit branch reads and stores the same value again.
        String page = getStringParameterValue("page", "1", 0);
        resultMap.put("page", page);

        // A missing id defaults to -1 and is stored as text, so an absent stageid appears in the
        // map as "-1".
        int stageid = getIntParameterValue(STAGEID, -1, 0);
        resultMap.put(STAGEID, stageid + "");

        int lifecycleid = getIntParameterValue(LIFECYCLEID, -1, 0);
        resultMap.put(LIFECYCLEID, lifecycleid + "");

        sequence = getLongParameterValue(SEQUENCE, -1L, 0);
        int metric_id = getIntParameterValue("metric_id", -1, 0);
        resultMap.put("metric_id", metric_id + "");

        try {
            // If no connection can be had, an unchecked exception is thrown, so no page map is
            // returned at all.
            conn = getDefaultConnection(CLASS_ID, true);
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "SQL exception at getting connection: " + e, e);
            throw new IllegalStateException("No database connection", e);
        }

        try {
            // Get the values for page, search_rules from the request
            resultMap.put("page_lcs", getStringParameterValue("page_lcs", "1", 0));
            resultMap.put("search_lcs", getStringParameterValue("search_lcs", "", 0));
            resultMap.put("page_stages", getStringParameterValue("page_stages", "1", 0));
            resultMap.put("search_stages", getStringParameterValue("search_stages", "", 0));
            resultMap.put("page_rules", getStringParameterValue("page_rules", "1", 0));
            resultMap.put("search_rules", getStringParameterValue("search_rules", "", 0));

            // This same array object is stored in the map and also marked by the handler below.
            // Its selected flags therefore show up on the page without being stored again.
            final HashMap[] ruleTypes = SQLHelper.getLookupTable(conn, "REASSIGNMENT_TYPE_CODE");
            resultMap.put("rule_type", ruleTypes);

            // Get the infolet name for resassignment_infolet dropdown and activity name
            // for activity dropdown

            String enterpriseid = getSession().getValue("enterpriseid").toString();
            final ArrayList reassignInfolets = getReassignInfolets(conn, enterpriseid);
            final ArrayList activities = getAllActivities(conn, enterpriseid);

            final DateConverter dc = com.fendatix.systemi.client.servlet.DateConvFactory.getInstance("DATE_ONLY");

            // Edit mode. Exactly one of isedit and iscreate is set to a label map, and the other
            // is set to null.
            if (!isCreate) {

                HashMap isedit_h = new HashMap();
                addLabelNames(isedit_h);
                addLocalizedLabels(isedit_h);
                resultMap.put("isedit", isedit_h);
                resultMap.put("iscreate", null);
                resultMap.put("mode", "EDIT");

                String s_title_header = getResource().getString("actedit") + " " + getResource().getString("subheading");
                resultMap.put("heading", s_title_header);

                resultMap.put("actmode", getResource().getString("actedit"));

                page = getStringParameterValue("page", "1", 0);
                resultMap.put("page", page);

                // The filter includes the session's enterprise, so a stage and sequence that
                // belong to another enterprise return no row and end in the access exception
                // below.
                String query = "SELECT SEQUENCE_NUMBER, REASSIGNMENT_TYPE_CODE, REASSIGNMENT_INFOLET_ID, START_DATE, END_DATE, ACTIVITY_ID " +
                        "  FROM SI_APPR_STAGE_REASSIGN_V " +
                        " WHERE STAGE_ID = " + stageid +
                        " AND SEQUENCE_NUMBER = " + sequence +
                        " and enterprise_id = " + getSession().getValue("enterpriseid").toString();
                Logger.debug(CLASS_ID, "query: " + query, null);

                SQLHelper.executeQuery(conn, query, new ResultHandler() {
                    public void handle(ResultSet rsTemplate) throws SQLException {
                        // Only the first row is used; the stage and sequence pair is expected to
                        // pick out a single rule.
                        if (rsTemplate.next()) {
                            // The code is turned into text before comparing it with lucode. For
                            // example, type 2 marks the entry whose lucode is "2", and every other
                            // entry gets a null flag, so at most one option is selected.
                            int type_code = rsTemplate.getInt(2);

                            for (int k = 0; k < ruleTypes.length; k++) {
                                if (("" + type_code).equals(ruleTypes[k].get("lucode"))) {
                                    ruleTypes[k].put("selected", "selected");
                                } else
                                    ruleTypes[k].put("selected", null);
                            }

                            // JDBC getInt gives 0 for SQL NULL, so a rule without an infolet looks
                            // up id "0". Unless an infolet has that id, the name stays empty.
                            int infolet_id = rsTemplate.getInt(3);
                            String infolet_name = "";
                            for (int k = 0; k < reassignInfolets.size(); k++) {
                                HashMap map = (HashMap) reassignInfolets.get(k);
                                if (("" + infolet_id).equals(map.get("metric_id").toString())) {
                                    infolet_name = map.get("metric_name").toString();
                                    break;
                                }
                            }
                            resultMap.put("reassignment_infolet", infolet_name);

                            // Resolved the same way as the infolet: the first activity whose id
                            // text matches supplies the name, and otherwise the name is empty.
                            int activity_id = rsTemplate.getInt(6);
                            String activity_name = "";
                            for (int k = 0; k < activities.size(); k++) {
                                HashMap map = (HashMap) activities.get(k);
                                if (("" + activity_id).equals(map.get("activity_id").toString())) {
                                    activity_name = map.get("activity_name").toString();
                                    break;
                                }
                            }
                            resultMap.put("activity", activity_name);

                            Date startDate = rsTemplate.getDate(4);
                            Date endDate = rsTemplate.getDate(5);

                            // The dates are rendered as html date fields under the start and end
                            // prefixes. A null end date is passed as it is.
                            resultMap.put(".x_start_date", dc.dateToHtml(startDate, "start"));
                            resultMap.put(".x_end_date", dc.dateToHtml(endDate, "end"));

                            // The sequence from the database replaces any value put earlier.
                            resultMap.put("sequence", rsTemplate.getString(1));
                        } else {
                            // No row matches this stage, sequence and enterprise. The exception is
                            // thrown from the handler and is rethrown by the catch at the end of the
                            // outer try.
                            throw new java.security.AccessControlException("Invalid or not allowed db id specified");
                        }
                    }
                });
            } else {
                // Create mode: the rule has no stored data yet, so defaults are proposed.
                resultMap.put("isedit", null);
                HashMap iscreate_h = new HashMap();
                addLabelNames(iscreate_h);
                addLocalizedLabels(iscreate_h);
                resultMap.put("iscreate", iscreate_h);
                resultMap.put("mode", "CREATE");

                String s_title_header = getResource().getString("actcreate") + " " + getResource().getString("subheading");
                resultMap.put("heading", s_title_header);

                resultMap.put("actmode", getResource().getString("actcreate"));

                // The proposed sequence is the stage's highest plus one. A stage with no rules
                // gives 0 + 1 = "1", and a highest of 4 gives "5".
                int max_seq = getMaxReassignRuleSequence(conn, "" + stageid);
                resultMap.put("sequence", (max_seq + 1) + "");

                // The start date defaults to the database's current date, and the end date is left
                // empty.
                java.util.Date sysdate = com.fendatix.systemi.sql.SQLHelper.getSysdate(conn);
                Logger.debug(CLASS_ID, "syddate: " + sysdate, null);
                resultMap.put(".x_start_date", dc.dateToHtml(sysdate, "start"));
                resultMap.put(".x_end_date", dc.dateToHtml(null, "end"));
            }
        } catch (AccessControlException ae) {
            // An invalid or foreign id aborts the request by rethrowing. Any other failure is only
            // logged, and the page is still returned with whatever was filled in before it.
            Logger.error(CLASS_ID, "Exception: " + ae.toString(), null);
            throw ae;
        } catch (Exception ae) {
            Logger.error(CLASS_ID, "Exception: " + ae.toString(), null);
        } finally {
            // Must return the connection back before returning the HashMap from producePageData or submitRequest
            returnConnection(conn);
        }


        // The title suffix follows the same mode as the page: the create label when no sequence
        // parameter was sent, and the edit label otherwise.
        String title = "FendaTix Enterprise Compliance Platform - " + getResource().getString("managername") + " - ";
        title += isCreate ? getResource().getString("actcreate") : getResource().getString("actedit");

        resultMap.put("title", title);

        return resultMap;
    }

    /**
     * Returns null when the stored procedure reports success. Otherwise it returns the session map
     * with erroralert set and the posted values echoed, so the form can be shown again.
     */
    HashMap validateFormData() {
        HashMap outMap = getSessionData();

        // The sequence defaults to -1 when absent and is echoed only if it is not negative. The
        // value is still passed to the procedure as it is.
        long sequenceid = getLongParameterValue(SEQUENCE, -1L, 0);
        long stageId = getLongParameterValue("stageid", -1L, 0);
        final String enterpriseid = getSession().getValue("enterpriseid").toString();
        final String userid = getSession().getValue("userid").toString();

        Connection conn = null;
        CallableStatement stmt = null;

        try {
            // A connection failure returns at once with the error text, before any transaction
            // state is touched.
            conn = getDefaultConnection(CLASS_ID, false);
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "SQL exception at getting connection: " + e, e);
            outMap.put("erroralert", e.toString());
            return outMap;
        }

        // Starts true and is cleared only by a procedure error or an exception. The early return
        // on a date error leaves it true, so the finally block commits even though nothing was
        // executed.
        boolean commit = true;
        if (sequenceid >= 0) {
            outMap.put(SEQUENCE, sequenceid + "");
        }
        String rule_type = getStringParameterValue("rule_type", "", 0);

        // obtain the lookup table again
        final HashMap[] ruleTypes = SQLHelper.getLookupTable(conn, "REASSIGNMENT_TYPE_CODE");
        final ArrayList reassignInfolets = getReassignInfolets(conn, enterpriseid);
        final ArrayList activities = getAllActivities(conn, enterpriseid);

        // set the selected flag apprpriately
        for (int k = 0; k < ruleTypes.length; k++) {
            if (rule_type.equals(ruleTypes[k].get("lucode"))) {
                ruleTypes[k].put("selected", "selected");
            } else
                ruleTypes[k].put("selected", null);
        }
        outMap.put("rule_type", ruleTypes);

        // "-1" means no id; at parameters 5 and 6 below it becomes SQL NULL.
        String infoletId = "-1";
        String activityId = "-1";

        String infoletName = getStringParameterValue("reassignment_infolet", "", 0);
        outMap.put("reassignment_infolet", infoletName);
        String activityName = getStringParameterValue("activity", "", 0);
        outMap.put("activity", activityName);

        // Only the lookup for the chosen type is consulted, and the first exact name match wins.
        // For example, rule_type "3" with a matching infolet name sets infoletId, while activityId
        // stays "-1" whatever activity was posted.
        if (rule_type.equals("" + USE_INFOLET)) {
            for (int k = 0; k < reassignInfolets.size(); k++) {
                HashMap map = (HashMap) reassignInfolets.get(k);
                if (infoletName.equals(map.get("metric_name").toString())) {
                    infoletId = map.get("metric_id").toString();
                    break;
                }
            }
        }
        if (rule_type.equals("" + USE_ACTIVITY_LIST)) {
            for (int k = 0; k < activities.size(); k++) {
                HashMap map = (HashMap) activities.get(k);
                if (activityName.equals(map.get("activity_name").toString())) {
                    activityId = map.get("activity_id").toString();
                    break;
                }
            }
        }

        // validate date fields
        try {
            // Holds only the latest message, so a later check replaces an earlier one. A bad end
            // date hides a bad start date, for example, while both fields keep their markers.
            String errorMessage = "";
            /*For date validation*/
            outMap.put("start_DAY", getStringParameterValue("start_DAY"));
            outMap.put("start_MONTH", getStringParameterValue("start_MONTH"));
            outMap.put("start_YEAR", getStringParameterValue("start_YEAR"));
            java.util.Date start_date = null;

            DateConverter dateconverter = DateConvFactory.getInstance("DATE_ONLY");
            dateconverter.dateToHtml(".x_start_date", "start", outMap);
            // A null result means the day, month and year fields did not form a valid date, and
            // the start date is required.
            start_date = dateconverter.fieldsToDate("start_DAY", "start_MONTH", "start_YEAR", req, outMap);
            if (start_date == null) {
                errorMessage = getResource().getString("error_start_date");
                outMap.put(".start_date_err", getResource().getString("error_star"));
            }

            outMap.put("end_MONTH", getStringParameterValue("end_MONTH"));
            outMap.put("end_DAY", getStringParameterValue("end_DAY"));
            outMap.put("end_YEAR", getStringParameterValue("end_YEAR"));

            java.util.Date end_date = null;
            dateconverter = DateConvFactory.getInstance("DATE_ONLY");
            // All three end fields empty means an open-ended rule. A partly filled end date goes
            // through parsing and fails if it is incomplete or invalid.
            if (getStringParameterValue("end_MONTH").equals("") && getStringParameterValue("end_DAY").equals("") &&
                    getStringParameterValue("end_YEAR").equals("")) {
                end_date = null;
                Logger.debug(CLASS_ID, "no ending date...", null);
            } else {
                dateconverter.dateToHtml(".x_end_date", "end", outMap);
                end_date = dateconverter.fieldsToDate("end_DAY", "end_MONTH", "end_YEAR", req, outMap);
                if (end_date == null) {
                    errorMessage = getResource().getString("error_valid_date");
                    outMap.put(".end_date_err", getResource().getString("error_star"));
                }
            }

            // The parsed dates are rendered back for the form and are also kept as Date objects
            // under start_date and end_date.
            outMap.put(".x_start_date", dateconverter.dateToHtml(start_date, "start"));
            outMap.put(".x_end_date", dateconverter.dateToHtml(end_date, "end"));
            outMap.put("start_date", start_date);
            outMap.put("end_date", end_date);

            // Equal dates pass because compareTo is then 0. Only a start strictly after the end
            // marks both fields.
            if (start_date != null && end_date != null && start_date.compareTo(end_date) > 0) {
                errorMessage = getResource().getString("error_date_mismatch");
                outMap.put(".end_date_err", getResource().getString("error_star"));
                outMap.put(".start_date_err", getResource().getString("error_star"));
            }
            Logger.error(CLASS_ID, " startDate... " + start_date, null);
            Logger.error(CLASS_ID, " endDate... " + end_date, null);

            // Any date error returns before the database call, with the echoed fields in place.
            if (errorMessage != null && errorMessage.length() > 0) {
                outMap.put("erroralert", errorMessage);
                return outMap;
            }

            // The call text is built from the parameter names and the procedure name. The
            // positions set below, 1 to 15, follow the order of si_relationships.
            String strSQL = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_APPR_STAGE_REASSIGN);

            // update the fields.
            String mode = getStringParameterValue("mode", "EDIT", 0);
            String modeParam;
            if (mode.equals("CREATE")) {
                modeParam = "INSERT";
            } else {
                modeParam = "UPDATE";
            }

            Logger.debug(CLASS_ID, "mode, seq, rule type, infolet id, activity id, startdate, enddate: ", null);
            Logger.debug(CLASS_ID, modeParam + ", " + sequenceid + ", " + rule_type + ", " + infoletId + ", " + activityId + ", " + start_date + ", " + end_date, null);

            stmt = conn.prepareCall(strSQL);

            stmt.setString(1, modeParam);
            stmt.setLong(2, stageId);
            stmt.setLong(3, sequenceid);
            // An empty or non-numeric rule_type throws NumberFormatException here. The catch below
            // then rolls back and returns the map with erroralert set.
            stmt.setLong(4, Long.parseLong(rule_type));
            if (infoletId.equals("-1")) {
                stmt.setNull(5, Types.INTEGER);
            } else {
                stmt.setInt(5, Integer.parseInt(infoletId));
            }
            if (activityId.equals("-1")) {
                stmt.setNull(6, Types.INTEGER);
            } else {
                stmt.setInt(6, Integer.parseInt(activityId));
            }
            stmt.setInt(7, Integer.parseInt(enterpriseid));

            // start_date cannot be null here, because a null start date set errorMessage and
            // returned above.
            long idate = start_date.getTime();
            stmt.setTimestamp(8, new Timestamp(idate));
            if (end_date != null) {
                idate = end_date.getTime();
                stmt.setTimestamp(9, new Timestamp(idate));
            } else {
                // A null end date is sent as a null timestamp, which stores an open-ended rule.
                stmt.setTimestamp(9, null);
            }
            // The same user id fills both the created-by and last-updated-by parameters.
            stmt.setInt(10, Integer.valueOf(userid).intValue());
            stmt.setInt(11, Integer.valueOf(userid).intValue());
            stmt.setString(12, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");

            stmt.setString(13, null);

            // Out parameters: 14 is the error code, where 0 means success, and 15 is the message
            // shown to the user otherwise.
            stmt.registerOutParameter(14, Types.INTEGER);
            stmt.registerOutParameter(15, Types.VARCHAR);

            stmt.execute();

            if (stmt.getInt(14) == 0) {
                commit = true;
                // Returning null signals success. The commit happens in the finally block that
                // follows.
                return null;
            }
            commit = false;
            outMap.put("erroralert", stmt.getString(15));
            return outMap;
        } catch (Exception oe) {
            commit = false;
            Logger.error(CLASS_ID, "Exception: " + oe, oe);
            outMap.put("erroralert", oe.toString());
            return outMap;
        } finally {
            // Commit or rollback always runs before the statement is closed and the connection
            // returned. A failure here is only logged and does not change the returned map.
            try {
                if (commit) {
                    conn.commit();
                    Logger.debug(CLASS_ID, "committed.....", null);
                } else {
                    conn.rollback();
                    Logger.debug(CLASS_ID, "rolledback.....", null);
                }
            } catch (SQLException sqle) {
                Logger.error(CLASS_ID, "SQL exception at updating commit/rollback :" + sqle, sqle);
            }
            SQLHelper.closeStatement(stmt);
            returnConnection(conn);
        }
    }

    String getTemplateName() {
        return "appr_stage_reassgn_rule_edit.htmp";
    }

    /**
     * Builds the rule-list URL, where page_rules travels as page and search_rules as SEARCH_NAME.
     * Free-text search values are URL-encoded, while paging values are appended as they are.
     */
    String getSubmitPage() {
        String page = getStringParameterValue("page_rules", "1", 0);
        String searchName = getStringParameterValue("search_rules", "", 0);
        String page_stages = getStringParameterValue("page_stages", "1", 0);
        String search_stages = getStringParameterValue("search_stages", "", 0);
        String page_lcs = getStringParameterValue("page_lcs", "1", 0);
        String search_lcs = getStringParameterValue("search_lcs", "", 0);

        StringBuffer strBuf = new StringBuffer();
        strBuf.append("Apprstagereassgnrules?metric_id=");
        // metric_id is parsed as an int with default -1. lifecycleid and stageid are passed as raw
        // text with default "-1".
        strBuf.append(getIntParameterValue("metric_id", -1, 0))
                .append("&lifecycleid=")
                .append(getStringParameterValue("lifecycleid", "-1", 0))
                .append("&stageid=")
                .append(getStringParameterValue("stageid", "-1", 0))
                .append("&page=").append(page).append("&")
                .append("SEARCH_NAME").append("=")
                .append(HttpUtils.urlEncode(searchName)).append("&page_lcs=")
                .append(page_lcs).append("&search_lcs=")
                .append(HttpUtils.urlEncode(search_lcs)).append("&page_stages=").append(page_stages)
                .append("&search_stages=").append(HttpUtils.urlEncode(search_stages));

        return strBuf.toString();
    }

    String getCancelPage() {
        // Cancelling returns to the same list position as submitting.
        return getSubmitPage();
    }

    protected Object[] getAllowences() {
        return Appsetup.ALLOWED_RESPS;
    }

    protected boolean isTransactional() {
        return true;
    }

    @SneakyThrows
    public static int getMaxReassignRuleSequence(Connection conn, String stageid) {
        int max_seq = 0;
        // A final buffer carries the value out of the anonymous handler, which cannot assign to
        // the local max_seq.
        final StringBuffer strBuf = new StringBuffer();

        String strSQL = "SELECT max(sequence_number) FROM SI_APPR_STAGE_REASSIGN_V WHERE STAGE_ID = " + stageid;

        SQLHelper.executeQuery(conn, strSQL, new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    // Read as a string so a NULL maximum can be told apart from a real value.
                    String str = rs.getString(1);
                    if (str != null && str.length() > 0) {
                        strBuf.append(rs.getString(1));
                    }
                }
            }
        });
        try {
            if (strBuf.length() > 0) {
                max_seq = Integer.parseInt(strBuf.toString());
            }
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }

        return max_seq;
    }

    @SneakyThrows
    public static ArrayList getReassignInfolets(Connection conn, String enterpriseid) {
        final ArrayList reassignInfolets = new ArrayList();

        String strSQL = "SELECT METRIC_NAME, METRIC_ID " +
                " FROM SI_METRICS " +
                " WHERE ENTERPRISE_ID = " + enterpriseid +
                " and upper(USE_FOR_REASSIGNMENT_FLAG) = 'Y'";

        Logger.debug(CLASS_ID, "get reassign infolets sql: " + strSQL, null);

        SQLHelper.executeQuery(conn, strSQL, new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    HashMap map = new HashMap();
                    map.put("metric_name", rs.getString(1));
                    map.put("metric_id", rs.getString(2));
                    reassignInfolets.add(map);
                }
            }
        });
        return reassignInfolets;
    }

    @SneakyThrows
    public static ArrayList getAllActivities(Connection conn, String enterpriseid) {
        final ArrayList activities = new ArrayList();

        String strSQL = "SELECT ACTIVITY_NAME, ACTIVITY_ID " +
                " FROM SI_ACTIVITIES_V " +
                " WHERE ENTERPRISE_ID = " + enterpriseid;

        Logger.debug(CLASS_ID, "get all activity sql: " + strSQL, null);

        SQLHelper.executeQuery(conn, strSQL, new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    HashMap map = new HashMap();
                    map.put("activity_name", rs.getString(1));
                    map.put("activity_id", rs.getString(2));
                    activities.add(map);
                }
            }
        });
        return activities;
    }

    /**
     * The stored procedure called by validateFormData, with its argument names listed below.
     */
    static String PROCESS_APPR_STAGE_REASSIGN = "SI_EMS_SV.process_appr_stage_reassign";

    /**
     * The parameter names of the procedure call. Their order fixes the JDBC positions used in
     * validateFormData: 1 is the mode and 14 and 15 are the out parameters.
     */
    static String[] si_relationships =
            {
                "x_mode",                     // "INSERT" or "UPDATE"

                "X_STAGE_ID",
                "X_SEQUENCE_NUMBER",
                "X_REASSIGNMENT_TYPE_CODE",
                "X_REASSIGNMENT_INFOLET_ID",
                "X_ACTIVITY_ID",
                "X_ENTERPRISE_ID",
                "x_start_date",
                "x_end_date",
                "x_created_by",
                "x_last_updated_by",
                "x_xml",
                "x_comments",
                "x_error_code",               // OUT
                "x_error_message"             // OUT
            };
}
