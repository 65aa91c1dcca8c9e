/*
 * Saves an infolet, reads it back and deletes it through ProcessDBInfoletWF, and saves and reads a
 * form layout through FormUtil, against the database that TestController starts once in
 * @BeforeClass. The static WorkFlow identity fields are set there before any test runs. Each test
 * borrows one pooled connection with autocommit off, and @After rolls it back and returns it, so
 * only what a test commits itself outlasts it. The maps built by column() and cell() carry the
 * keys the profile and the Layout Designer put in. The results are checked with single-value SQL
 * read through value() on the same connection, so uncommitted rows are visible to the checks.
 */
package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 9 and 10 of the designer on H2 behind the licence check: an infolet drawn on a flow is
 * saved from its profile (ProcessDBInfoletWF as WorkFlowDBManager.doObject calls it for type 50),
 * read back when the flow opens, saved again with a push-form rule made by Manage Rules, and
 * deleted with the object; job 11: the Layout Designer saves the grid of its form and reads it back.
 */
public class InfoletSaveTest {

    /**
     * Each test gets a fresh connection in connect() and releases it in release(); the helpers and
     * ProcessDBInfoletWF calls all use it.
     */
    private Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        // The controller and the enterprise and user fields are static, so they are set once for
        // every test of the class; the saves below read them rather than taking them as arguments.
        WorkFlowDispatcher.controller = TestController.start(DesignerTry.CONFIG);
        WorkFlow.enterprise_id = 1;
        WorkFlow.user_id = 1;
        WorkFlow.enterprise_name = "SYSTEMI";
        UtilsWF.oneTimeMsgDone = true;  // no message window for a missing event channel
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("InfoletSaveTest");
        // With autocommit off, every write a test makes stays in one transaction, which release()
        // undoes unless the test committed it.
        conn.setAutoCommit(false);
    }

    @After
    public void release() throws Exception {
        // Rolling back before the connection goes back to the pool means the next borrower gets no
        // pending work; work that a test committed is not undone.
        conn.rollback();
        Controller.getConnectionPool().returnConnection(conn);
    }

    /** A column row of the Attributes tab as InfoletProfile puts it into DYNAMICDATA. */
    static HashMap column(String seq, String name) {
        HashMap c = new HashMap();
        c.put("METRIC_ID", "replace");
        c.put("INPUT_METRIC_ID", "");
        c.put("COLUMN_SEQUENCE", seq);
        c.put("ORDERING_COLUMN_SEQUENCE", seq);
        // The result name is the label upper-cased with spaces turned into underscores: "Amount"
        // gives AMOUNT, and "Due by" gives DUE_BY, the name the canvas tests pick in the column
        // chooser.
        c.put("RESULT_COLUMN_NAME", name.toUpperCase().replace(' ', '_'));
        c.put("USER_COLUMN_NAME", name);
        c.put("COLUMN_TYPE", "1");
        c.put("FIELD_TYPE", "1");
        c.put("REQUIRED_FLAG", "N");
        c.put("EDITABLE", "Y");
        // Each column gets its own empty group lists, so no two rows share one list object.
        c.put("VIEW_USER_GROUP", new ArrayList());
        c.put("EDIT_USER_GROUP", new ArrayList());
        return c;
    }

    private String value(String sql) throws Exception {
        // Every caller passes a query of one value and compares the result as text, so a COUNT(*)
        // is checked as "2" rather than 2.
        return SQLHelper.executeQuery(conn, sql, 1, (String) null);
    }

    @Test
    public void infoletIsSavedReadWithItsFlowGivenARuleAndDeleted() throws Exception {
        HashMap infolet = new HashMap();
        infolet.put("IS_NEW", "true");
        // The id "-1" goes in with IS_NEW "true"; after the call the same map holds the positive
        // id the save gave it, so the call writes the id back into the map it was given.
        infolet.put("METRIC_ID", "-1");
        infolet.put("METRIC_NAME", "Purchase request");
        infolet.put("DESCRIPTION", "Request for a purchase");
        infolet.put("FORM_NAME", "Purchase request");
        ArrayList columns = new ArrayList();
        columns.add(column("1", "Item"));
        columns.add(column("2", "Amount"));
        infolet.put("DYNAMICDATA", columns);
        assertTrue(ProcessDBInfoletWF.driver(11, infolet, conn));
        String id = (String) infolet.get("METRIC_ID");
        assertTrue(Integer.parseInt(id) > 0);
        // Two column rows for the two columns given, and the label of "Amount" is stored under its
        // result name AMOUNT with the infolet id as its page id.
        assertEquals("2", value("SELECT COUNT(*) FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + id));
        assertEquals("Amount", value("SELECT VALUE FROM SI_LABELS WHERE PAGE_ID = '" + id + "' AND KEY = 'AMOUNT'"));
        // After the save the column maps carry no x_mode entry.
        assertEquals(null, ((HashMap) columns.get(0)).get("x_mode"));

        // the infolet on a flow is read back when the flow opens
        HashMap flow = new HashMap();
        flow.put("NAME", "Purchasing " + id);
        ArrayList objects = new ArrayList();
        HashMap object = ProcessFlowSubmitTest.object("INSERT", 1, 50, "Purchase request", 50, 50);
        // The METRIC_ID on the canvas object is what ties the flow's object to the infolet just
        // saved.
        object.put("METRIC_ID", id);
        objects.add(object);
        flow.put("OBJECTS", objects);
        // doDBWriteS puts the new PROCESS_FLOW_ID into the flow map, which the read on the next
        // lines depends on.
        assertTrue(ProcessDBLayoutWF.doDBWriteS(flow, conn));
        HashMap read = new HashMap();
        read.put("PROCESS_FLOW_ID", flow.get("PROCESS_FLOW_ID"));
        // The call with code 13 fills the map read from the flow's id, and doDBXferS then copies
        // the infolet whose METRIC_ID matches into opened, giving back its name and both column
        // rows.
        assertTrue(ProcessDBInfoletWF.driver(13, read, conn));
        HashMap opened = new HashMap();
        opened.put("METRIC_ID", id);
        assertTrue(ProcessDBInfoletWF.doDBXferS(opened, read));
        assertEquals("Purchase request", opened.get("METRIC_NAME"));
        assertEquals(2, ((ArrayList) opened.get("DYNAMICDATA")).size());

        // Manage Rules: a rule stops the submission when the amount is too high
        opened.put("IS_NEW", "false");
        ArrayList rows = (ArrayList) opened.get("DYNAMICDATA");
        // Each read-back row gets the same three entries that column() gives a new row before the
        // infolet is saved again.
        for (int i = 0; i < rows.size(); i++) {
            HashMap c = (HashMap) rows.get(i);
            c.put("INPUT_METRIC_ID", "");
            c.put("VIEW_USER_GROUP", new ArrayList());
            c.put("EDIT_USER_GROUP", new ArrayList());
        }
        HashMap rule = new HashMap();
        rule.put("x_mode", "INSERT");
        // A rule id of "-1" together with x_mode INSERT makes the save add the rule as a new row
        // tied to the infolet by INFOLET_ID.
        rule.put("PUSHFORM_RULE_ID", "-1");
        rule.put("PUSHFORM_RULE_NAME", "Limit");
        rule.put("PUSHFORM_RULE_ORDER", "1");
        rule.put("PUSHFORM_ACTION_EXECUTE", "Y");
        rule.put("PUSHFORM_CONDITION", "AMOUNT > 1000");
        rule.put("INFOLET_ID", id);
        // The two action texts become two action rows, and the text in the parentheses of
        // stop_submission becomes the message checked below.
        rule.put("ACTIONS", ManagePushFormRules.getActionMessageList("stop_submission(Amount too high)", "submit()"));
        ArrayList rules = new ArrayList();
        rules.add(rule);
        opened.put("PUSH_FORM_RULES", rules);
        assertTrue(ProcessDBInfoletWF.driver(11, opened, conn));
        assertEquals(id, opened.get("METRIC_ID"));
        // Still two column rows after the second save, so saving again replaces the columns rather
        // than adding to them.
        assertEquals("2", value("SELECT COUNT(*) FROM SI_METRIC_COLUMNS WHERE METRIC_ID = " + id));
        // One rule was saved, so this single-value query finds its id, and the action and message
        // checks are keyed on it.
        String ruleId = value("SELECT PUSHFORM_RULE_ID FROM SI_PUSHFORM_RULES WHERE INFOLET_ID = " + id);
        assertEquals("2", value("SELECT COUNT(*) FROM SI_PUSHFORM_ACTIONS WHERE PUSHFORM_RULE_ID = " + ruleId));
        assertEquals("Amount too high", value("SELECT PUSHFORM_MESSAGE_TEXT FROM SI_PUSHFORM_MESSAGES WHERE PUSHFORM_ACTION_ID IN"
            + " (SELECT PUSHFORM_ACTION_ID FROM SI_PUSHFORM_ACTIONS WHERE PUSHFORM_RULE_ID = " + ruleId + ")"));

        // deleting the object on the canvas deletes the infolet on Submit
        HashMap gone = new HashMap();
        gone.put("METRIC_ID", id);
        // The call with code 12 removes the infolet by its id alone.
        assertTrue(ProcessDBInfoletWF.driver(12, gone, conn));
        // The commit makes the whole transaction permanent, including the flow written above; the
        // checks then find no metric row and no rule left for the id.
        conn.commit();
        assertEquals("0", value("SELECT COUNT(*) FROM SI_METRICS_T WHERE METRIC_ID = " + id));
        assertEquals("0", value("SELECT COUNT(*) FROM SI_PUSHFORM_RULES WHERE INFOLET_ID = " + id));
    }

    @Test
    public void formLayoutIsSavedAndReadBackByColumnName() throws Exception {
        HashMap infolet = new HashMap();
        // No METRIC_ID is given here, and the save still puts a new id into the map, which the
        // layout calls use.
        infolet.put("IS_NEW", "true");
        infolet.put("METRIC_NAME", "Leave request");
        ArrayList columns = new ArrayList();
        columns.add(column("1", "Employee"));
        columns.add(column("2", "Days"));
        infolet.put("DYNAMICDATA", columns);
        assertTrue(ProcessDBInfoletWF.driver(11, infolet, conn));
        String id = (String) infolet.get("METRIC_ID");

        // two rows, two columns; a label and the field of "Days", the buttons below
        Vector heights = new Vector();
        heights.add("30");
        heights.add("40");
        Vector widths = new Vector();
        widths.add("120");
        widths.add("200");
        // The grid has two rows of heights 30 and 40 and two columns of widths 120 and 200, given
        // as strings.
        FormCellSet grid = new FormCellSet(null, heights, widths, new ArrayList());
        // The infolet's column rows are read once and passed to both the write and the read, which
        // translate between a column's name and its sequence.
        ArrayList metricCols = FormUtil.readMetricColumns(conn, id, null);
        ArrayList details = new ArrayList();
        details.add(cell(id, 0, 0, "Label", "Days"));
        details.add(cell(id, 0, 1, "Field", "Days"));
        details.add(cell(id, 1, 0, "Submit & Cancel", "Submit & Cancel"));
        // The rows and columns are taken from the grid and written with the three cells in one
        // call that returns true on success.
        assertTrue(FormUtil.writeLayoutIntoDB(conn, FormUtil.getFormLayoutRows(grid, id), FormUtil.getFormLayoutCols(grid, id),
            details, id, metricCols));
        // stored by column sequence, read back by name
        assertEquals("2", value("SELECT PRESENTATION_LABEL FROM SI_FORM_LAYOUT_DETAILS WHERE METRIC_ID = " + id
            + " AND PRESENTATION_TYPE = 'Field'"));
        // Heights and widths come back as lists in grid order, so their text form is the values
        // joined in that order.
        assertEquals("[30, 40]", FormUtil.readRowHeights(conn, id).toString());
        assertEquals("[120, 200]", FormUtil.readColWidths(conn, id).toString());
        // All three cells come back, and the Field cell's stored "2", the sequence of "Days", is
        // shown again as the column's label.
        ArrayList read = FormUtil.readLayoutDetails(conn, id, metricCols);
        assertEquals(3, read.size());
        for (int i = 0; i < read.size(); i++) {
            HashMap d = (HashMap) read.get(i);
            if ("Field".equals(d.get("PRESENTATION_TYPE")))
                assertEquals("Days", d.get("PRESENTATION_LABEL"));
        }
        // The infolet is removed and committed so that it does not remain after the test; the
        // result of the delete is not checked.
        ProcessDBInfoletWF.driver(12, infolet, conn);
        conn.commit();
    }

    @Test
    public void aStopSubmissionMessageWithACommaStaysOneActionOfTheRule() throws Exception {
        // the If Actions cell of Manage Rules, as the action editor joins its list
        ArrayList actions = ManagePushFormRules.getActionMessageList("stop_submission(Amount, please check it),disable(AMOUNT)", "");
        assertEquals(2, actions.size());
        // The first action keeps only the text in its parentheses as its message, with the comma,
        // while the second keeps its whole text as the action.
        assertEquals("Amount, please check it", ((HashMap) actions.get(0)).get("PUSHFORM_MESSAGE_TEXT"));
        assertEquals("disable(AMOUNT)", ((HashMap) actions.get(1)).get("PUSHFORM_ACTION_TEXT"));
    }

    /** A cell as FormUtil.getFormLayoutDetails gives it. */
    private static HashMap cell(String id, int row, int col, String type, String label) {
        HashMap d = new HashMap();
        d.put("x_mode", "INSERT");
        d.put("METRIC_ID", id);
        // Row and column are stored as strings, and each cell spans one row and one column.
        d.put("INIT_ROW", "" + row);
        d.put("INIT_COLUMN", "" + col);
        d.put("ROW_SPAN", "1");
        d.put("COLUMN_SPAN", "1");
        d.put("PRESENTATION_TYPE", type);
        d.put("PRESENTATION_LABEL", label);
        d.put("PROPERTY", "");
        return d;
    }
}
