/*
 * Runs stored procedures through SQLHelper.callStoredProcedure, through prepareCall and through
 * client helpers, then checks the rows they leave with counting queries. callStoredProcedure gets
 * parallel arrays: the parameter names, and one type-and-direction pair per name built by types().
 * The names are also the map keys it reads inputs from and writes outputs back to, as strings. The
 * controller starts once for the class. Each test takes a pooled connection and rolls it back and
 * returns it afterwards.
 */
package com.fendatix.dataaccess.derby.ver10.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.systemi.util.RepositoryManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Java stored procedures of SI_EMS_SV, SI_ALERT_SV, SI_TASK_SV, SI_CALENDAR_SV, SI_COMMON_SV,
 * SI_AUD_SV and SI_HOOKS_SV on H2, called as the servants and helpers call them: through
 * SQLHelper.callStoredProcedure with the callers' parameter lists, DateUtils, RepositoryManager,
 * and the pooled connection's prepareCall (the designer's *WF classes do not compile yet).
 */
public class WorkflowProceduresTest {

    /**
     * The direction flags 0 and 2 match the third column of the param tables of the *WF classes.
     * The type aliases are java.sql.Types codes.
     */
    private static final int IN = 0, INOUT = 2, INT = Types.INTEGER, STR = Types.VARCHAR, DATE = Types.DATE;

    Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        TestController.start();
    }

    @Before
    public void connect() throws Exception {
        // The pool is asked for a connection using the URL, user and password from the
        // controller's properties.
        conn = Controller.getConnectionPool().getConnection("WorkflowProceduresTest", Controller.getProperty("DBURL"),
            Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"));
    }

    @After
    public void release() throws Exception {
        conn.rollback();
        Controller.getConnectionPool().returnConnection(conn);
    }

    private int count(String sql) throws Exception {
        return SQLHelper.executeQuery(conn, sql, 1);
    }

    /**
     * Pairs up a flat list: types(INT, INOUT, STR, IN) gives {{INT, INOUT}, {STR, IN}}, one pair
     * per parameter name. An odd trailing value is dropped by the integer division.
     */
    private static int[][] types(int... typeAndDirection) {
        int[][] t = new int[typeAndDirection.length / 2][];
        for (int i = 0; i < t.length; i++)
            t[i] = new int[] { typeAndDirection[2 * i], typeAndDirection[2 * i + 1] };
        return t;
    }

    /** SI_EMS_SV.process_process_flow as the import calls it: a new flow gets its id; a taken name is refused. */
    @Test
    public void processFlowIsCreatedWithItsIdAndANameIsTakenOnce() throws Exception {
        String[] cols = { "x_process_flow_id", "x_name", "x_ent_id", "x_revision", "x_description", "x_created_by", "x_last_updated_by",
            "x_xml", "x_comments", "x_error_code", "x_error_message" };
        // Only the id and the two error outputs are INOUT. The id is left out of the map, so it
        // comes back as the new flow id.
        int[][] types = types(INT, INOUT, STR, IN, INT, IN, INT, IN, STR, IN, INT, IN, INT, IN, STR, IN, STR, IN, INT, INOUT, STR, INOUT);
        HashMap flow = new HashMap();
        flow.put("x_name", "Approve order");
        flow.put("x_ent_id", "1");
        flow.put("x_description", "orders");
        flow.put("x_created_by", "1");
        SQLHelper.callStoredProcedure(conn, "si_ems_sv.process_process_flow", cols, types, flow);
        // Outputs come back as text, so success is the string "0" rather than the number 0.
        assertEquals("0", flow.get("x_error_code"));
        int id = Integer.parseInt((String)flow.get("x_process_flow_id"));
        assertTrue(id >= 100);
        assertEquals(1, count("SELECT COUNT(*) FROM SI_PROCESS_FLOWS WHERE PROCESS_FLOW_ID = " + id
            + " AND NAME = 'Approve order' AND ENTERPRISE_ID = 1 AND CREATED_BY = 1 AND CREATION_DATE IS NOT NULL"));

        // The copy keeps the taken name and resets the id to 0. The refusal arrives as a
        // StoredProcException carrying the procedure's message, and the count below confirms that
        // no second row was written.
        HashMap again = new HashMap(flow);
        again.put("x_process_flow_id", "0");
        try {
            SQLHelper.callStoredProcedure(conn, "si_ems_sv.process_process_flow", cols, types, again);
            fail("a second flow of the same name");
        } catch (StoredProcException e) {
            assertEquals("A process flow named Approve order exists already", e.getMessage());
        }
        assertEquals(1, count("SELECT COUNT(*) FROM SI_PROCESS_FLOWS WHERE NAME = 'Approve order'"));
    }

    /** SI_EMS_SV.process_event_new (Reassigneventpopup): the assignment moves to the listed user. */
    @Test
    public void reassignedEventClosesTheAssignmentAndOpensOneForTheNewUser() throws Exception {
        // Seeds assignment 7, held by user 1 with status 4, for process instance 500 and infolet
        // 60.
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_EVENT_ASSIGNMENTS (ASSIGNMENT_ID, PROCESS_INSTANCE_ID, INFOLET_ID, USER_ID, STATUS,"
            + " ASSIGNMENT_TEXT) VALUES (7, 500, 60, 1, 4, 'Check the order')", false);
        CallableStatement cs = conn.prepareCall("call si_ems_sv.process_event_new(?,?,?,?,?,?,?,?,?,?,?)");
        // The nine leading inputs are bound as longs. Position 3 is then rebound to the enterprise
        // name SYSTEMI. Positions 10 and 11 are the in-out error code and message.
        long[] in = { 5, 1, 0, 1, 500, 60, 0, 7, 1 };
        for (int i = 0; i < in.length; i++)
            cs.setLong(i + 1, in[i]);
        cs.setString(3, "SYSTEMI");
        cs.setInt(10, 0);
        cs.registerOutParameter(10, Types.INTEGER);
        cs.setString(11, "");
        cs.registerOutParameter(11, Types.VARCHAR);
        cs.execute();
        assertEquals(0, cs.getInt(10));
        // On success the message output comes back null, not the empty string that was passed in.
        assertNull(cs.getString(11));
        cs.close();
        // The old assignment moves to status 2. A new row with id 100 or more takes status 4 and
        // keeps the text. Both history tables record the move.
        assertEquals(1, count("SELECT COUNT(*) FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID = 7 AND STATUS = 2"));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_EVENT_ASSIGNMENTS WHERE PROCESS_INSTANCE_ID = 500 AND STATUS = 4 AND USER_ID = 1"
            + " AND ORIGINAL_USER_ID = 1 AND ASSIGNMENT_TEXT = 'Check the order' AND ASSIGNMENT_ID >= 100"));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_REASSIGNMENT_EVENT_HISTORY WHERE ORIGINAL_ASSIGNMENT_ID = 7 AND SOURCE_INFOLET_ID = 60"));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_FORWARDING_EVENT_HISTORY WHERE FORWARD_FROM_USER = 1 AND FORWARD_TO_USER = 1"));
    }

    /** SI_ALERT_SV.process_threshold and process_alert (IupXMLThreshold, IupXMLAlert): the alert is linked to its condition's threshold. */
    @Test
    public void alertIsLinkedToTheThresholdItsConditionNames() throws Exception {
        String[] tcols = { "threshold_id", "enterprise_name", "threshold_name", "threshold_condition", "start_date", "end_date", "created_by",
            "last_updated_by", "xml", "comments", "x_error_code", "x_error_message" };
        int[][] ttypes = types(INT, INOUT, STR, IN, STR, IN, STR, IN, DATE, IN, DATE, IN, INT, IN, INT, IN, STR, IN, STR, IN, INT, INOUT, STR, INOUT);
        HashMap threshold = new HashMap();
        threshold.put("enterprise_name", "SYSTEMI");
        threshold.put("threshold_name", "LATE_ORDERS");
        // The threshold's name appears in the alert's condition below, and the alert is linked to
        // the threshold through that name.
        threshold.put("threshold_condition", "DAYS_LATE > 3");
        SQLHelper.callStoredProcedure(conn, "si_alert_sv.process_threshold", tcols, ttypes, threshold);
        String thresholdId = (String)threshold.get("threshold_id");

        String[] acols = { "alert_id", "enterprise_name", "alert_name", "alert_description", "alerting_condition", "start_date", "end_date",
            "created_by", "last_updated_by", "xml", "comments", "previous_run_status", "execution_mode", "x_error_code", "x_error_message" };
        int[][] atypes = types(INT, INOUT, STR, IN, STR, IN, STR, IN, STR, IN, DATE, IN, DATE, IN, INT, IN, INT, IN, STR, IN, STR, IN, INT, IN,
            INT, IN, INT, INOUT, STR, INOUT);
        HashMap alert = new HashMap();
        alert.put("enterprise_name", "SYSTEMI");
        alert.put("alert_name", "Late orders");
        // The condition names LATE_ORDERS together with NOT_LATE. Only the link to the LATE_ORDERS
        // threshold is checked.
        alert.put("alerting_condition", "LATE_ORDERS AND NOT_LATE");
        alert.put("execution_mode", "2");
        SQLHelper.callStoredProcedure(conn, "si_alert_sv.process_alert", acols, atypes, alert);
        String alertId = (String)alert.get("alert_id");
        assertEquals(1, count("SELECT COUNT(*) FROM SI_ALERTS WHERE ALERT_ID = " + alertId + " AND ENTERPRISE_ID = 1 AND EXECUTION_MODE = 2"));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_ALERT_THRESHOLDS WHERE ALERT_ID = " + alertId + " AND THRESHOLD_ID = " + thresholdId));
    }

    /** SI_TASK_SV.process_corrective_action (Createcorrectiveactions): the program, its parameters and the action's link. */
    @Test
    public void correctiveActionKeepsItsParametersAndIsLinkedToTheAction() throws Exception {
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_ACTIONS (ACTION_ID, ACTION_NAME, ENTERPRISE_ID) VALUES (9, 'Refill', 1)", false);
        // The procedure takes 40 parameters. There are 18 named ones, then slots x_parm_18 to
        // x_parm_37 for program parameters, and the two error outputs at positions 38 and 39.
        String[] cols = new String[40];
        int[][] types = new int[40][];
        String[] head = { "x_corrective_action_id", "x_action_id", "x_application_id", "x_description", "x_program_type", "x_program_name",
            "x_parameter_flag", "x_user_name", "x_password", "x_host", "x_port", "x_security", "x_start_date0", "x_end_date0", "x_created_by",
            "x_updated_by", "x_xml", "x_comments" };
        for (int i = 0; i < 40; i++) {
            cols[i] = i < head.length ? head[i] : i < 38 ? "x_parm_" + i : i == 38 ? "x_error_code" : "x_error_message";
            // The number-typed parameters are: positions 0 to 2, the program type at 4, security
            // at 11, the two user ids at 14 and 15, every odd slot from 19 to 37, and the error
            // code. Positions 12 and 13 are dates and the rest are text. Only the first two and
            // the error outputs are INOUT.
            boolean number = i < 3 || i == 4 || i == 11 || i == 14 || i == 15 || i >= 18 && i < 38 && (i - 18) % 2 == 1 || i == 38;
            types[i] = new int[] { i == 12 || i == 13 ? DATE : number ? INT : STR, i < 2 || i >= 38 ? INOUT : IN };
        }
        HashMap action = new HashMap();
        action.put("x_action_id", "9");
        action.put("x_program_name", "refill.sh");
        // One program parameter fills four slots: the name AMOUNT, type 2 in slot 19, default 10
        // in slot 20 and sequence 1 in slot 21.
        action.put("x_parm_18", "AMOUNT");
        action.put("x_parm_19", "2");
        action.put("x_parm_20", "10");
        action.put("x_parm_21", "1");
        SQLHelper.callStoredProcedure(conn, "si_task_sv.process_corrective_action", cols, types, action);
        String id = (String)action.get("x_corrective_action_id");
        assertEquals(1, count("SELECT COUNT(*) FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID = " + id + " AND PROGRAM_NAME = 'refill.sh'"));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_PARAMETERS WHERE CORRECTIVE_ACTION_ID = " + id + " AND ACTION_ID = 9 AND SEQUENCE_NUMBER = 1"
            + " AND PARAMETER_NAME = 'AMOUNT' AND PARAMETER_TYPE = 2 AND DEFAULT_VALUE = '10'"));
        // Only the filled slots produce a parameter row, so exactly one row exists.
        assertEquals(1, count("SELECT COUNT(*) FROM SI_PARAMETERS WHERE CORRECTIVE_ACTION_ID = " + id));
        // The action row is updated with the new corrective action id.
        assertEquals(1, count("SELECT COUNT(*) FROM SI_ACTIONS WHERE ACTION_ID = 9 AND CORRECTIVE_ACTION_ID = " + id));
    }

    /** SI_CALENDAR_SV.process_calendar (Calendaredit), then set_calendar_dates (Calendarmanager): a period a month. */
    @Test
    public void calendarGetsAPeriodForEachMonthWithItsWorkDays() throws Exception {
        String[] cols = { "x_mode", "x_calendar_id", "x_calendar_name", "x_enterprise_id", "x_quarterly_type", "x_fiscal_year", "x_description",
            "x_days_on", "x_days_off", "x_auto_generate", "x_start_date", "x_end_date", "x_created_by", "x_last_updated_by", "x_xml",
            "x_comments", "x_error_code", "x_error_message" };
        int[][] types = types(STR, IN, INT, INOUT, STR, IN, INT, IN, INT, IN, INT, IN, STR, IN, INT, IN, INT, IN, STR, IN, DATE, IN, DATE, IN,
            INT, IN, INT, IN, STR, IN, STR, IN, INT, INOUT, STR, INOUT);
        Calendar start = Calendar.getInstance();
        // clear() resets every field first, so the start and end dates fall at midnight with no
        // time of day.
        start.clear();
        start.set(2024, Calendar.JANUARY, 1);
        Calendar end = (Calendar)start.clone();
        end.set(2024, Calendar.DECEMBER, 31);
        HashMap cal = new HashMap();
        cal.put("x_mode", "INSERT");
        cal.put("x_calendar_name", "Fiscal 2024");
        cal.put("x_enterprise_id", "1");
        cal.put("x_start_date", start.getTime());
        cal.put("x_end_date", end.getTime());
        // This overload takes an extra false argument. The new calendar id comes back under
        // x_calendar_id.
        SQLHelper.callStoredProcedure(conn, "si_calendar_sv.process_calendar", cols, types, cal, false);
        String id = (String)cal.get("x_calendar_id");

        HashMap dates = new HashMap();
        dates.put("x_calendar_id", id);
        dates.put("x_created_by", "1");
        SQLHelper.callStoredProcedure(conn, "si_calendar_sv.set_calendar_dates",
            new String[] { "x_calendar_id", "x_created_by", "x_error_code", "x_error_message" }, types(INT, IN, INT, IN, INT, INOUT, STR, INOUT), dates);
        // The date range spans twelve months, and one period row is created for each month.
        assertEquals(12, count("SELECT COUNT(*) FROM SI_PERIOD_DATES WHERE CALENDAR_ID = " + id));
        // February 2024: 29 days, 21 of them Monday to Friday
        assertEquals(1, count("SELECT COUNT(*) FROM SI_PERIOD_DATES WHERE CALENDAR_ID = " + id + " AND PERIOD_SEQUENCE_NUM = 2"
            + " AND PERIOD_NAME = 'Feb-2024' AND WORK_DAYS = 21 AND WEEKS = 5 AND QUARTER = 'Q1'"));
    }

    /** SI_COMMON_SV.get_current_date_time through DateUtils: the fields of the database's clock. */
    @Test
    public void currentDateTimeComesInFields() throws Exception {
        // The fields are read by index: 0 is the month as two digits, 2 the year minus 2000 as two
        // digits, 5 is AM or PM, and 6 is empty.
        String[] now = DateUtils.getCurrentDateTime(conn);
        Calendar c = Calendar.getInstance();
        assertEquals(String.format("%02d", c.get(Calendar.YEAR) - 2000), now[2]);
        assertEquals(String.format("%02d", c.get(Calendar.MONTH) + 1), now[0]);
        assertTrue(now[5].equals("AM") || now[5].equals("PM"));
        assertEquals("", now[6]);
    }

    /** SI_AUD_SV.process_auditable_list (Manageaudit): a table is listed, then its audit switched on. */
    @Test
    public void auditableTableIsListedAndUpdated() throws Exception {
        String[] cols = { "x_mode", "x_enterprise_id", "x_table_name", "x_audit_table_name", "x_enable_audit", "x_disable_allowed", "x_created_by",
            "x_creation_date", "x_last_updated_by", "x_last_update_date", "x_comments", "x_error_code", "x_error_message" };
        int[][] types = types(STR, IN, INT, IN, STR, IN, STR, IN, STR, IN, INT, IN, INT, IN, DATE, IN, INT, IN, DATE, IN, STR, IN, INT, INOUT, STR, INOUT);
        HashMap row = new HashMap();
        row.put("x_mode", "INSERT");
        row.put("x_table_name", "SI_ACTIONS");
        row.put("x_audit_table_name", "SI_ACTIONS_AUD");
        row.put("x_enable_audit", "N");
        SQLHelper.callStoredProcedure(conn, "si_aud_sv.process_auditable_list", cols, types, row);
        // The same map is reused for the UPDATE with only the mode and the flag changed, so the
        // row is found by the same table name.
        row.put("x_mode", "UPDATE");
        row.put("x_enable_audit", "Y");
        SQLHelper.callStoredProcedure(conn, "si_aud_sv.process_auditable_list", cols, types, row);
        assertEquals(1, count("SELECT COUNT(*) FROM SI_AUDITABLE_TABLE_LIST WHERE TABLE_NAME = 'SI_ACTIONS' AND ENABLE_AUDIT = 'Y'"
            + " AND AUDIT_TABLE_NAME = 'SI_ACTIONS_AUD'"));
    }

    /** SI_HOOKS_SV.process_repository_details through RepositoryManager: the default needs no sign-on, the infolet's own repository does. */
    @Test
    public void repositoryOfAnInfoletIsTheDefaultUnlessOneIsSet() throws Exception {
        // With no repository row for infolet 77, the default repository applies and no sign-on is
        // needed.
        assertFalse(RepositoryManager.authenticationNeeded(77, 1, 1, null));
        // A repository row with AUTH_NEEDED set to true makes sign-on needed for infolet 77. The
        // finally block deletes that row even when the assertion fails.
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_DOC_REPOSITORIES (INFOLET_ID, REPOSITORY_NAME, AUTH_NEEDED, DOCBASE, DOMAIN, VERSION)"
            + " VALUES (77, 'Documentum Doc Repository', 'true', 'docs', 'corp', '5.3')", true);
        try {
            assertTrue(RepositoryManager.authenticationNeeded(77, 1, 1, null));
        } finally {
            SQLHelper.executeUpdateX(conn, "DELETE FROM SI_DOC_REPOSITORIES WHERE INFOLET_ID = 77", true);
        }
    }
}
