/*
 * Saves standard rules, escalation rules and e-mail actions through the designer's rule, action
 * and wire writers, reads them back the way an opened flow does, and checks the stored rows with
 * SQL. Rules and actions are passed as HashMaps, where ProcessDBRuleWF.driver and
 * ProcessDBActionWF.driver take a job number (11 to save, 12 to delete, 13 to read, as used here).
 * The save writes generated ids such as ALERT_ID, THRESHOLD_ID and ACTION_ID back into the same
 * map. One test commits its rows, starts the server, runs the saved alerts through the Alert
 * Controller component, and then restores the designer controller and deletes the committed rows
 * in a finally block.
 */
package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 12, 13, 15 and 17 of the designer on H2 behind the licence check: a standard rule, an
 * escalation rule and an e-mail action are saved from their property forms (ProcessDBRuleWF,
 * ProcessDBActionWF as WorkFlowDBManager.doObject calls them), read back when their flow opens,
 * and a connector from the rule to the action assigns the action to the rule's alert.
 */
public class RuleActionSaveTest {

    private Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        // Class-wide static session for the designer classes: enterprise 1, user 1, named SYSTEMI.
        WorkFlowDispatcher.controller = TestController.start(DesignerTry.CONFIG);
        WorkFlow.enterprise_id = 1;
        WorkFlow.user_id = 1;
        WorkFlow.enterprise_name = "SYSTEMI";
        UtilsWF.oneTimeMsgDone = true;  // no message window for a missing event channel
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("RuleActionSaveTest");
        // Without auto-commit, release can roll back whatever a test has not committed itself.
        conn.setAutoCommit(false);
    }

    @After
    public void release() throws Exception {
        conn.rollback();
        Controller.getConnectionPool().returnConnection(conn);
    }

    private String value(String sql) throws Exception {
        // Gives the first column of the query as a String, and the test at the end compares it
        // with null when the column is empty.
        return SQLHelper.executeQuery(conn, sql, 1, (String) null);
    }

    /** A flow holding the given rule or action objects, as Submit writes it; gives its id. */
    private String flowWith(String name, HashMap[] objects) throws Exception {
        HashMap flow = new HashMap();
        flow.put("NAME", name);
        ArrayList list = new ArrayList();
        for (int i = 0; i < objects.length; i++)
            list.add(objects[i]);
        flow.put("OBJECTS", list);
        assertTrue(ProcessDBLayoutWF.doDBWriteS(flow, conn));
        return (String) flow.get("PROCESS_FLOW_ID");
    }

    @Test
    public void standardRuleIsSavedWithItsThresholdReadAndDeleted() throws Exception {
        // The rule refers to this threshold by its THRESHOLD_NAME, and the save has to resolve the
        // name to id 9101 in SI_ALERT_THRESHOLDS.
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_THRESHOLDS (THRESHOLD_ID, ENTERPRISE_ID, THRESHOLD_NAME, THRESHOLD_CONDITION,"
            + " DISABLED_FLAG) VALUES (9101, 1, 'LATE_ORDERS', 'DAYS_OPEN > 5', 'N')");
        HashMap rule = new HashMap();
        rule.put("IS_NEW", "true");
        rule.put("ALERT_NAME", "Late orders");
        rule.put("ALERTING_CONDITION", "LATE_ORDERS");
        assertTrue(ProcessDBRuleWF.driver(11, rule, conn));
        String alertId = (String) rule.get("ALERT_ID");
        // A rule with no escalation fields is expected to be stored with EXECUTION_MODE 2, and the
        // escalation rule below with 1.
        assertEquals("2", value("SELECT EXECUTION_MODE FROM SI_ALERTS WHERE ALERT_ID = " + alertId));
        assertEquals("9101", value("SELECT THRESHOLD_ID FROM SI_ALERT_THRESHOLDS WHERE ALERT_ID = " + alertId));

        // Type 61 is the layout object that carries a rule, tied to the saved alert by ALERT_ID so
        // that reading the flow finds it.
        HashMap object = ProcessFlowSubmitTest.object("INSERT", 1, 61, "Late orders", 40, 40);
        object.put("ALERT_ID", alertId);
        HashMap read = new HashMap();
        read.put("PROCESS_FLOW_ID", flowWith("Order follow-up " + alertId, new HashMap[] {object}));
        assertTrue(ProcessDBRuleWF.driver(13, read, conn));
        // Among the MAIN_HM_AL rows that job 13 filled, takes the one for this alert.
        HashMap opened = (HashMap) WorkFlowDBIO.findAl("MAIN_HM_AL", read, "ALERT_ID", alertId).get(0);
        assertEquals("Late orders", opened.get("ALERT_NAME"));
        assertEquals("LATE_ORDERS", opened.get("ALERTING_CONDITION"));

        HashMap gone = new HashMap();
        gone.put("ALERT_ID", alertId);
        // Job 12 deletes the alert by its id alone.
        assertTrue(ProcessDBRuleWF.driver(12, gone, conn));
        assertEquals("0", value("SELECT COUNT(*) FROM SI_ALERTS WHERE ALERT_ID = " + alertId));
    }

    @Test
    public void escalationRuleGetsItsThresholdAndInterval() throws Exception {
        // With no ALERTING_CONDITION the save creates a threshold of its own and writes its id
        // into THRESHOLD_ID.
        HashMap rule = new HashMap();
        rule.put("IS_NEW", "true");
        rule.put("ALERT_NAME", "Approval overdue");
        rule.put("ESCALATION_MINUTES", "30");
        rule.put("ESCALATION_HOURS", "2");
        rule.put("ESCALATION_DAYS", "1");
        rule.put("ESCALATION_INFOLET", "11");
        rule.put("ESCALATION_INFOLET2", "12");
        assertTrue(ProcessDBRuleWF.driver(11, rule, conn));
        String alertId = (String) rule.get("ALERT_ID");
        String thresholdId = (String) rule.get("THRESHOLD_ID");
        assertEquals("1", value("SELECT EXECUTION_MODE FROM SI_ALERTS WHERE ALERT_ID = " + alertId));
        // The interval is stored in minutes: 30 + 2 × 60 + 1 × 1440 = 1590.
        assertEquals("1590", value("SELECT ESCALATION_INTERVAL FROM SI_ALERTS WHERE ALERT_ID = " + alertId));
        assertEquals(thresholdId, value("SELECT THRESHOLD_ID FROM SI_ALERT_THRESHOLDS WHERE ALERT_ID = " + alertId));
        // the threshold's infolet looks for assignments this alert has not escalated yet
        String sql = value("SELECT METRIC_SQL FROM SI_METRICS_T WHERE THRESHOLD_ID = " + thresholdId);
        // The trailing space keeps an alert id such as 12 from matching inside 123; the SQL is
        // passed as the failure message.
        assertTrue(sql, sql.indexOf("L.ALERT_ID = " + alertId + " ") > 0);
    }

    @Test
    public void escalationRuleWithAThresholdQueriesTheInfoletsRowsOverIt() throws Exception {
        // Creates an infolet named Approvals and returns its metric id; the generated column name
        // is looked up on the next line.
        String infolet = DesignerSave.pushInfolet(conn, "Approvals", "Amount:3:N");
        String column = value("SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + infolet);
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_THRESHOLDS (THRESHOLD_ID, ENTERPRISE_ID, THRESHOLD_NAME, THRESHOLD_CONDITION,"
            + " DISABLED_FLAG) VALUES (9102, 1, 'BIG_AMOUNT', 'Approvals." + column + " > 1000', 'N')");
        HashMap rule = new HashMap();
        rule.put("IS_NEW", "true");
        rule.put("ALERT_NAME", "Big approval overdue");
        rule.put("ALERTING_CONDITION", "BIG_AMOUNT");
        rule.put("ESCALATION_MINUTES", "30");
        rule.put("ESCALATION_HOURS", "0");
        rule.put("ESCALATION_DAYS", "0");
        rule.put("ESCALATION_INFOLET", infolet);
        rule.put("ESCALATION_INFOLET2", infolet);
        // On failure the writer's ERROR_MESSAGE is shown as the assertion text.
        assertTrue((String) rule.get("ERROR_MESSAGE"), ProcessDBRuleWF.driver(11, rule, conn));
        // the alert's query: the assignments not escalated for 30 minutes, while the infolet has rows over the threshold
        String sql = value("SELECT METRIC_SQL FROM SI_METRICS_T WHERE THRESHOLD_ID IS NULL AND ALERT_ID = " + rule.get("ALERT_ID"));
        // The threshold's infolet-name prefix has to become the infolet's view, SI_<id>_V.
        assertTrue(sql, sql.startsWith("SELECT PROCESS_INSTANCE_ID, INSTANCE_ID") && sql.indexOf("SI_" + infolet + "_V." + column + " > 1000") > 0);

        // a threshold on a column the infolet lacks refuses the rule
        SQLHelper.executeUpdate(conn, "UPDATE SI_THRESHOLDS SET THRESHOLD_CONDITION = 'Approvals.NO_SUCH > 1' WHERE THRESHOLD_ID = 9102");
        // The map is reused, so IS_NEW is set again and the ids of the first save are removed;
        // otherwise the save would edit that alert instead of making a new one.
        rule.put("IS_NEW", "true");
        rule.put("ALERT_NAME", "Big approval lost");
        rule.remove("ALERT_ID");
        rule.remove("THRESHOLD_ID");
        // NO_SUCH is not a column of the infolet, so the save returns false.
        assertFalse(ProcessDBRuleWF.driver(11, rule, conn));
    }

    /** An escalation rule with the given condition (none: no threshold) on the infolet, 30 minutes; its alert's id. */
    private String escalationRule(String name, String condition, String infolet) throws Exception {
        HashMap rule = new HashMap();
        rule.put("IS_NEW", "true");
        rule.put("ALERT_NAME", name);
        rule.put("ALERTING_CONDITION", condition);
        rule.put("ESCALATION_MINUTES", "30");
        rule.put("ESCALATION_HOURS", "0");
        rule.put("ESCALATION_DAYS", "0");
        rule.put("ESCALATION_INFOLET", infolet);
        rule.put("ESCALATION_INFOLET2", infolet);
        assertTrue((String) rule.get("ERROR_MESSAGE"), ProcessDBRuleWF.driver(11, rule, conn));
        return (String) rule.get("ALERT_ID");
    }

    /**
     * Escalation rules saved here, with a threshold on an infolet and without, run on the server
     * (its "Alert Controller" runs the alert's task, as on its schedule): an assignment open past
     * the interval is escalated once and logged, not again once logged; a newer one is not, until
     * it is overdue. Rule fields that are not numbers make a plain rule.
     */
    @Test
    public void escalationRulesEscalateAnOpenAssignmentOnceOnTheServer() throws Exception {
        String infolet = DesignerSave.pushInfolet(conn, "Escalated approvals", "Amount:3:N");
        String column = value("SELECT RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + infolet);
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_THRESHOLDS (THRESHOLD_ID, ENTERPRISE_ID, THRESHOLD_NAME, THRESHOLD_CONDITION,"
            + " DISABLED_FLAG) VALUES (9103, 1, 'HUGE_AMOUNT', 'Escalated approvals." + column + " > 1000', 'N')");
        // The first alert needs the infolet row over 1000, the second has no threshold; both must
        // escalate the same assignment.
        String[] alerts = { escalationRule("Huge approval overdue", "HUGE_AMOUNT", infolet), escalationRule("Approval waits", null, infolet) };
        // The infolet's one row holds 2000, which meets the HUGE_AMOUNT condition of over 1000.
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_" + infolet + "_T (INSTANCE_ID, METRIC_ID, " + column + ") VALUES (1, " + infolet + ", 2000)");
        // 9901 was created a day ago and is past the 30-minute interval, while 9902 was created
        // just now and is not.
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_EVENT_ASSIGNMENTS (ASSIGNMENT_ID, PROCESS_INSTANCE_ID, INFOLET_ID, USER_ID, STATUS,"
            + " CREATION_DATE) VALUES (9901, 9901, " + infolet + ", 1, 4, SYSDATE - 1), (9902, 9902, " + infolet + ", 1, 4, SYSDATE)");
        // Committed so the rows hold outside this transaction while the server runs the alerts.
        conn.commit();
        try {
            TestController.startServer();
            com.fendatix.systemi.server.component.ComponentManager server = ((com.fendatix.systemi.server.component.ComponentController)
                Controller.getComponent("Alert Controller")).getComponentManager();
            for (String alert : alerts)
                for (int run = 0; run < 2; run++) {
                    // Each alert runs twice; the log must hold one row for 9901 after both runs,
                    // which shows that an escalation already logged is not repeated and that 9902
                    // is skipped.
                    server.runNow(com.fendatix.systemi.server.component.Alert.createAlert(conn, Long.parseLong(alert)), 0, 0, 0);
                    // COUNT and MAX are joined into one string such as "1 9901", so a single
                    // comparison checks both.
                    assertEquals(alert, "1 9901", value("SELECT COUNT(*) || ' ' || MAX(PROCESS_INSTANCE_ID) FROM SI_ESCALATION_LOG WHERE ALERT_ID = " + alert));
                }
            // one that is overdue later is escalated at the next run
            SQLHelper.executeUpdate(conn, "INSERT INTO SI_EVENT_ASSIGNMENTS (ASSIGNMENT_ID, PROCESS_INSTANCE_ID, INFOLET_ID, USER_ID, STATUS,"
                + " CREATION_DATE) VALUES (9903, 9903, " + infolet + ", 1, 4, SYSDATE - 1)");
            conn.commit();
            for (String alert : alerts) {
                server.runNow(com.fendatix.systemi.server.component.Alert.createAlert(conn, Long.parseLong(alert)), 0, 0, 0);
                // "2 9903" means exactly one new row, for 9903, with 9901 still not repeated and
                // 9902 still not escalated.
                assertEquals(alert, "2 9903", value("SELECT COUNT(*) || ' ' || MAX(PROCESS_INSTANCE_ID) FROM SI_ESCALATION_LOG WHERE ALERT_ID = " + alert));
            }
        } finally {
            // Restarts the designer controller that start had set up before startServer, then
            // deletes the committed assignments, which the rollback in release would not remove.
            TestController.start(DesignerTry.CONFIG);
            SQLHelper.executeUpdate(conn, "DELETE FROM SI_EVENT_ASSIGNMENTS WHERE ASSIGNMENT_ID IN (9901, 9902, 9903)");
            conn.commit();
        }

        HashMap plain = new HashMap();
        plain.put("IS_NEW", "true");
        plain.put("ALERT_NAME", "Approval waits a while");
        // A field that is not a number leaves the rule without an escalation interval, so the
        // column is read back as null.
        plain.put("ESCALATION_MINUTES", "a while");
        assertTrue(ProcessDBRuleWF.driver(11, plain, conn));
        assertEquals(null, value("SELECT ESCALATION_INTERVAL FROM SI_ALERTS WHERE ALERT_ID = " + plain.get("ALERT_ID")));
    }

    @Test
    public void emailActionIsSavedReadAndAssignedToARuleByAConnector() throws Exception {
        HashMap action = new HashMap();
        // An id of -1 marks an action not yet saved; the save replaces it with a positive id.
        action.put("ACTION_ID", "-1");
        action.put("OBJECT_TYPE_DB", "1");
        action.put("ACTION_NAME", "Mail the buyer");
        action.put("RECIPIENT_EMAIL", "buyer@localhost");
        action.put("MESSAGE_SUBJECT", "Order late");
        action.put("MESSAGE_TEXT", "The order is late.");
        assertTrue(ProcessDBActionWF.driver(11, action, conn));
        String actionId = (String) action.get("ACTION_ID");
        assertTrue(Integer.parseInt(actionId) > 0);
        assertEquals("buyer@localhost", value("SELECT RECIPIENT_EMAIL FROM SI_ACTIONS WHERE ACTION_ID = " + actionId));

        HashMap rule = new HashMap();
        rule.put("IS_NEW", "true");
        rule.put("ALERT_NAME", "Order late " + actionId);
        assertTrue(ProcessDBRuleWF.driver(11, rule, conn));
        String alertId = (String) rule.get("ALERT_ID");

        // Type 71 is the layout object for an action, tied to the saved action by ACTION_ID.
        HashMap actionObject = ProcessFlowSubmitTest.object("INSERT", 2, 71, "Mail the buyer", 200, 40);
        actionObject.put("ACTION_ID", actionId);
        HashMap read = new HashMap();
        read.put("PROCESS_FLOW_ID", flowWith("Late mail " + actionId, new HashMap[] {actionObject}));
        assertTrue(ProcessDBActionWF.driver(13, read, conn));
        HashMap opened = new HashMap();
        opened.put("ACTION_ID", actionId);
        // Copies out of the read actions the one whose ACTION_ID matches into opened.
        assertTrue(ProcessDBActionWF.doDBXferS(opened, read));
        assertEquals("Order late", opened.get("MESSAGE_SUBJECT"));

        // a connector drawn from the rule to the action
        HashMap wire = new HashMap();
        wire.put("ALERT_ID", alertId);
        wire.put("ACTION_ID", actionId);
        wire.put("x_mode", "INSERT");
        // INSERT in x_mode records the action against the alert, which isActionAssignedToAlert
        // then confirms.
        assertTrue(ProcessDBWireWF.changeActionToAlertAssign(wire, conn));
        assertTrue(ProcessDBWireWF.isActionAssignedToAlert(wire, conn));
        // a second connector between the same two writes nothing
        assertTrue(ProcessDBWireWF.changeActionToAlertAssign(wire, conn));
        assertEquals("1", value("SELECT COUNT(*) FROM SI_ALERT_ACTIONS WHERE ALERT_ID = " + alertId));
    }

    @Test
    public void emailActionNotYetSavedFindsTheParametersOfItsReport() throws Exception {
        // Report 9201 takes one parameter, REGION, which the action has to supply.
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, METRIC_NAME, METRIC_TYPE, METRIC_RUN_MODE, START_DATE)"
            + " VALUES (9201, 1, 'Late orders by region', 1, 1, SYSDATE)");
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_PARAMETERS (METRIC_ID, SEQUENCE_NUMBER, PARAMETER_NAME, PARAMETER_TYPE, PARAMETER_MODE)"
            + " VALUES (9201, 1, 'REGION', 1, 1)");
        // The report list pairs the name shown in the form with its METRIC_ID, so the report
        // chosen as "Late orders by region" can be found as 9201.
        ArrayList reports = new ArrayList();
        HashMap report = new HashMap();
        report.put("CONCAT_NAME", "Late orders by region");
        report.put("METRIC_ID", "9201");
        reports.add(report);
        // a new e-mail action (id 0) whose report's parameters were given in its Parameters dialog
        HashMap action = new HashMap();
        // An action id of 0 marks an action not yet saved; its parameter rows carry the same 0
        // together with the report's METRIC_ID.
        action.put("ACTION_ID", "0");
        HashMap parameter = new HashMap();
        parameter.put("ACTION_ID", "0");
        parameter.put("METRIC_ID", "9201");
        ArrayList parameters = new ArrayList();
        parameters.add(parameter);
        action.put("ASSOCIATE_INFOLET_PARAMETERS", parameters);
        assertTrue(EditActionEmail.hasRequiredParameters(conn, action, 1, 1, "Late orders by region", reports));
    }
}
