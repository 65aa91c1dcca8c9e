/*
 * Drives the designer's frame as a user would: @BeforeClass opens it once into the static workFlow
 * after the login, and the class is skipped on a headless JVM. The helpers newFlow, draw, save,
 * connect, dueDate, open and loginAs click buttons and the canvas through DesignerWindow and wait
 * for each form or state before going on. They act on whatever flow is open, so each test starts
 * its own flow first. Database setup and checks go through update() and value(), each on its own
 * pooled connection; update() commits at once, so what the tests insert stays for later tests. The
 * session file SYSTEMI_SYSTEMI.txt and the signed-on user are shared by every test; the login
 * tests change and restore them.
 */
package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The designer's main window behind the licence check, signed on through its login form as
 * DesignerTry does (needs a display: skipped headless): the jobs that only its frame runs.
 */
public class MainCanvasTest {

    /**
     * One designer window serves every test; the helpers reach its tool palette and canvas through
     * this field.
     */
    static WorkFlow workFlow;

    @BeforeClass
    public static void open() throws Exception {
        // A failed assumption in @BeforeClass skips every test of the class instead of failing
        // them where no window can be made.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        UtilsWF.oneTimeMsgDone = true;  // no message window for a missing event channel
        workFlow = DesignerWindow.open();
    }

    @AfterClass
    public static void close() {
        new File("SYSTEMI_SYSTEMI.txt").delete();  // the session file, when the log-off test did not run
    }

    /** New... with the flow's name and description, as the user fills ProcessFlowProperty. */
    static void newFlow(String name) throws Exception {
        // Whether the drawing has unsaved changes is read before New is clicked, because only then
        // does a question appear, and answering No drops those changes.
        boolean dirty = workFlow.mainCanvas.getIsLayoutDirty();
        DesignerWindow.click(workFlow.mainCanvas.getToolPalette().newBtn);
        if (dirty)  // "submit changes?": the drawing of the flow open before is dropped
            DesignerWindow.answer("", JOptionPane.NO_OPTION);
        ProcessFlowProperty property = DesignerWindow.form(ProcessFlowProperty.class);
        property.txtProcessFlowName.setText(name);
        property.txtDescription.setText(name + " from start to end");
        DesignerWindow.click(property.btnSubmit);
        // The new flow counts as made once the canvas carries its name and its layout id is no
        // longer "-1"; the tests then use that id in their SQL.
        DesignerWindow.await(() -> name.equals(MainCanvas.getDwgSet().getSetName()) && !"-1".equals(MainCanvas.getLayoutId()));
    }

    /** Picks the tool bar's tool and clicks the canvas at x, y: a new object of the tool's type. */
    static DwgObject draw(int tool, int x, int y) throws Exception {
        ToolPalette palette = workFlow.mainCanvas.getToolPalette();
        // toolButtonIndVec holds tool type codes in the same order as toolButtonVec, so the index
        // of the code picks the tool's button.
        DesignerWindow.click((AbstractButton) palette.toolButtonVec.get(palette.toolButtonIndVec.indexOf(tool)));
        DesignerWindow.settle();
        DwgSet set = MainCanvas.getDwgSet();
        DesignerWindow.click(set, x, y, 1);
        // The new object is read from the last index of the set, so the helper expects the click
        // to append it.
        return set.getObjectAtIndex(set.getSetSize() - 1);
    }

    /** Submit of the tool bar: the flow is written, and its loop check warns of no loop. */
    static void submit() throws Exception {
        DesignerWindow.click(workFlow.mainCanvas.getToolPalette().subButton);
        DesignerWindow.settle();
        assertNull(DesignerWindow.pane("Warning"));
    }

    /**
     * The statement is committed at once and the connection goes back to the pool in finally, even
     * when the SQL fails.
     */
    static void update(String sql) throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("MainCanvasTest");
        try {
            conn.setAutoCommit(true);
            SQLHelper.executeUpdate(conn, sql);
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    /**
     * Every caller passes a one-value query and compares the text, so a count is checked as "2".
     */
    static String value(String sql) throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("MainCanvasTest");
        try {
            return SQLHelper.executeQuery(conn, sql, 1, (String) null);
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void objectsMovedAndDeletedOnTheCanvasAreSubmittedAndReadBackWhenTheFlowIsOpenedAgain() throws Exception {
        newFlow("Receiving");
        String flow = MainCanvas.getLayoutId();
        DwgSet set = MainCanvas.getDwgSet();
        DwgObject goods = draw(MainCanvas.TOOL_INFOLET, 120, 100);
        DwgObject invoice = draw(MainCanvas.TOOL_INFOLET, 320, 100);
        submit();
        // Both infolets drawn before the submit are written as layout rows of the flow.
        assertEquals("2", value("SELECT COUNT(*) FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + flow));

        // drag the goods 50 down, then select the invoice and press DEL
        int x = goods.getX();
        DesignerWindow.drag(set, 120, 100, 120, 150);
        // The drag goes straight down, so the object's x does not change.
        assertEquals(x, goods.getX());
        DesignerWindow.click(set, 320, 100, 1);
        // The key press is dispatched on the event thread and waited for, so the delete has been
        // handled before the object's deleted flag is checked.
        SwingUtilities.invokeAndWait(() -> set.dispatchEvent(new KeyEvent(set, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
            KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
        assertTrue(invoice.getIsDeleted());
        submit();
        // After the second submit the layout keeps only the goods object, at the y it was given
        // for output.
        assertEquals("" + goods.getObjectId(), value("SELECT OBJECT_ID FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + flow));
        assertEquals("" + goods.getYForOutput(), value("SELECT Y_POSITION FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + flow));

        // another flow, then this one picked again from the list on the left
        newFlow("Returns");
        open("Receiving");
        // open() only selects the tree row; the flow loads after that, so the test waits until the
        // canvas carries its id.
        DesignerWindow.await(() -> flow.equals(MainCanvas.getLayoutId()));
        DwgSet opened = MainCanvas.getDwgSet();
        assertEquals(1, opened.getSetSize());
        // The reopened object's y equals the moved object's y, and the stored value was
        // getYForOutput, so the stored form turns back into the same position.
        assertEquals(goods.getY(), opened.getObjectAtIndex(0).getY());
        assertEquals("Receiving from start to end", opened.getSetDescription());
    }

    /** A stored procedure action of a flow opens its own form, not that of a shell script action. */
    @Test
    public void aStoredProcedureActionOpensTheStoredProcedureForm() throws Exception {
        newFlow("Nightly load");
        String flow = MainCanvas.getLayoutId();
        // The action row is inserted straight into the layout table with the stored procedure
        // type, so the canvas only shows it after the flow is loaded again, which is why another
        // flow is opened and this one picked again.
        update("INSERT INTO SI_PROCESS_FLOW_LAYOUT (PROCESS_FLOW_ID, OBJECT_ID, OBJECT_TYPE, OBJECT_NAME, X_POSITION, Y_POSITION)"
            + " VALUES (" + flow + ", 6401, " + MainCanvas.TOOL_ACTION_STORED_PROC + ", 'Load', 200, 100)");
        newFlow("Morning load");
        open("Nightly load");
        DesignerWindow.await(() -> flow.equals(MainCanvas.getLayoutId()));
        DwgObject load = MainCanvas.getDwgSet().getObjectAtIndex(0);
        // A double click 5 pixels inside the object opens its form; form() waits for an
        // EditActionSP, so a different form would fail the test.
        DesignerWindow.click(MainCanvas.getDwgSet(), load.getX() + 5, load.getY() + 5, 2);
        EditActionSP form = DesignerWindow.form(EditActionSP.class);
        DesignerWindow.click(form.btnCancel);
        DesignerWindow.await(() -> !load.getIsEditing());
    }

    /** Job 9: the profile of a saved infolet names its columns on the Input and Security tabs as on Attributes. */
    @Test
    public void theProfileOfASavedInfoletNamesItsColumnsOnEveryTab() throws Exception {
        newFlow("Expenses");
        DwgObject expense = draw(MainCanvas.TOOL_INFOLET, 300, 100);
        HashMap infolet = new HashMap();
        infolet.put("METRIC_NAME", "Expense");
        infolet.put("FORM_NAME", "Expense");
        ArrayList columns = new ArrayList();
        columns.add(InfoletSaveTest.column("1", "Amount"));
        ((HashMap) columns.get(0)).put("INPUT_TYPE", "0");
        infolet.put("DYNAMICDATA", columns);
        save(expense, infolet);
        DesignerWindow.click(MainCanvas.getDwgSet(), expense.getX() + 5, expense.getY() + 5, 2);
        InfoletProfile profile = DesignerWindow.form(InfoletProfile.class);
        // The security table gets its columns after the form is shown, so the test waits for them
        // before reading its cells.
        DesignerWindow.await(() -> profile.securityTable.getColumnCount() > 1);
        try {
            assertEquals("AMOUNT", profile.attrTable.getValueAt(0, 2));
            assertEquals("AMOUNT", profile.inputTable.getValueAt(0, 1));
            assertEquals("AMOUNT", profile.securityTable.getValueAt(0, 1));
        } finally {
            DesignerWindow.click(profile.btnCancel);
            DesignerWindow.await(() -> !expense.getIsEditing());
        }
    }

    /** Selects the flow's row in the tree of the left panel. */
    static void open(String name) throws Exception {
        final JTree tree = workFlow.mainCanvas.getToolPalette().layoutListTree;
        SwingUtilities.invokeAndWait(() -> {
            // Only visible rows are walked, and a path of two components is a flow right under the
            // root; each row whose name matches is selected, all inside one task on the event
            // thread.
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                if (path.getPathCount() == 2 && name.equals(((LayoutListData) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getName()))
                    tree.setSelectionPath(path);
            }
        });
    }

    /** Saves the object with these properties as the Submit of its form does (PropertyEditor). */
    static void save(DwgObject o, HashMap properties) throws Exception {
        // putAll merges the given keys into the object's properties, so keys already there and not
        // given stay as they were.
        o.getInternalProperties().putAll(properties);
        SwingUtilities.invokeAndWait(() -> {
            // The assertion runs on the event thread; invokeAndWait passes its failure back to the
            // test thread as an exception, so a failed save still fails the test.
            assertTrue(WorkFlowDBManager.doObject(11, o, true, MainCanvas.getDwgSet()));
            o.setIsCreatedInDatabase(true);
        });
    }

    /** A point of the object's wire terminal (DwgSet.IN or OUT), found as the mouse finds it. */
    static Point terminal(DwgObject o, int type) {
        // The scan covers 81 by 41 points around the object's x and y and returns the first point
        // inside the object that is over the wanted terminal and not over the other one, so a
        // click there cannot be taken for the opposite terminal.
        for (int dx = -40; dx <= 40; dx++)
            for (int dy = -20; dy <= 20; dy++) {
                int x = o.getX() + dx, y = o.getY() + dy;
                if (o.isPtInObject(x, y) && o.isOverTerminalZone(type, x, y)
                        && !o.isOverTerminalZone(type == DwgSet.IN ? DwgSet.OUT : DwgSet.IN, x, y))
                    return new Point(x, y);
            }
        throw new AssertionError("no terminal");
    }

    @Test
    public void aConnectorFromARuleToAnInfoletAssignsTheInfoletsTask() throws Exception {
        newFlow("Claims");
        DwgSet set = MainCanvas.getDwgSet();
        DwgObject claim = draw(MainCanvas.TOOL_INFOLET, 300, 100);
        HashMap infolet = new HashMap();
        infolet.put("METRIC_NAME", "Claim");
        infolet.put("DESCRIPTION", "A claim");
        infolet.put("FORM_NAME", "Claim");
        ArrayList columns = new ArrayList();
        columns.add(InfoletSaveTest.column("1", "Amount"));
        columns.add(InfoletSaveTest.column("2", "Due by"));
        ((HashMap) columns.get(1)).put("COLUMN_TYPE", "2");
        infolet.put("DYNAMICDATA", columns);
        save(claim, infolet);
        // The infolet keeps its METRIC_ID from the first save, so the second goes in with the same
        // id.
        save(claim, infolet);  // its profile submitted a second time
        DwgObject rule = draw(MainCanvas.TOOL_RULE_PLAIN, 100, 100);
        HashMap alert = new HashMap();
        alert.put("ALERT_NAME", "Claim filed");
        save(rule, alert);

        // the Process Connector tool, from the rule's OUT side to the infolet's IN side
        DwgObject wire = connect(rule, claim);
        // connect() returns the object at index 0 of the set, which the check confirms is a wire.
        assertEquals(MainCanvas.TOOL_WIRE, wire.getType());

        // its properties: assigned to SYSTEMI, due by the date of the claim's column, picked in the column chooser
        Point in = claim.getWireInPt(), out = rule.getWireOutPt();
        // The double click lands on the midpoint between the infolet's IN point and the rule's OUT
        // point, with integer division, which is where the wire between them runs.
        DesignerWindow.click(set, (in.x + out.x) / 2, (in.y + out.y) / 2, 2);
        ActionAssignTo assign = DesignerWindow.form(ActionAssignTo.class);
        SwingUtilities.invokeAndWait(() -> {
            assign.txtAssignTo.setText("SYSTEMI");
            assign.txtDescription.setText("Check the claim");
        });
        dueDate(assign, "Claim", "DUE_BY", false);
        DesignerWindow.click(assign.btnSubmit);
        DesignerWindow.await(() -> !wire.getIsEditing());
        // The checks are keyed on the flow and the wire's object id: the wire stores the assignee
        // and the infolet chosen for the due date, and its action is linked to the rule's alert.
        String where = " WHERE PROCESS_FLOW_ID = " + MainCanvas.getLayoutId() + " AND OBJECT_ID = " + wire.getObjectId();
        assertEquals("SYSTEMI", value("SELECT ASSIGN_TO FROM SI_PF_OBJECT_DETAILS" + where));
        assertEquals(claim.getInternalProperties().get("METRIC_ID"), value("SELECT DUE_DATE_METRIC_ID FROM SI_PF_OBJECT_DETAILS" + where));
        String action = value("SELECT ACTION_ID FROM SI_PF_OBJECT_DETAILS" + where);
        assertEquals(rule.getInternalProperties().get("ALERT_ID"), value("SELECT ALERT_ID FROM SI_ALERT_ACTIONS WHERE ACTION_ID = " + action));
    }

    /** A connector's action taken off its rule's alert stays assigned to the other alerts that run it. */
    @Test
    public void anActionRemovedFromOneAlertStaysAssignedToTheOthers() throws Exception {
        // Both rows are committed, so the one action is linked to the two alerts before the
        // removal is made on its own connection.
        update("INSERT INTO SI_ALERT_ACTIONS (ACTION_ID, ALERT_ID, SEQ_NUM) VALUES (6501, 6511, 0)");
        update("INSERT INTO SI_ALERT_ACTIONS (ACTION_ID, ALERT_ID, SEQ_NUM) VALUES (6501, 6512, 0)");
        HashMap assignment = new HashMap();
        assignment.put("ACTION_ID", "6501");
        assignment.put("ALERT_ID", "6511");
        Connection conn = Controller.getConnectionPool().getConnection("MainCanvasTest");
        try {
            conn.setAutoCommit(true);
            assertTrue(ProcessDBWireWF.removeActionFromAlertDirectly(false, assignment, conn));
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
        // After removing the link to alert 6511, the row that the query finds for the action is
        // the one for alert 6512.
        assertEquals("6512", value("SELECT ALERT_ID FROM SI_ALERT_ACTIONS WHERE ACTION_ID = 6501"));
    }

    /** A connector drawn with the Process Connector tool from the OUT side of one object to the IN side of the other. */
    static DwgObject connect(DwgObject from, DwgObject to) throws Exception {
        ToolPalette palette = workFlow.mainCanvas.getToolPalette();
        DesignerWindow.click((AbstractButton) palette.toolButtonVec.get(palette.toolButtonIndVec.indexOf(MainCanvas.TOOL_WIRE)));
        for (DwgObject end : new DwgObject[] { from, to }) {
            // The wire starts at the OUT terminal of from and ends at the IN terminal of to; the
            // pointer is moved onto each point before it clicks, as a user's mouse would be.
            Point p = terminal(end, end == from ? DwgSet.OUT : DwgSet.IN);
            DesignerWindow.move(MainCanvas.getDwgSet(), p.x, p.y);
            DesignerWindow.click(MainCanvas.getDwgSet(), p.x, p.y, 1);
        }
        return MainCanvas.getDwgSet().getObjectAtIndex(0);
    }

    /**
     * The due date's column picked in the connector's chooser: the infolet found by its name (its Details opened), its column
     * (Submit without one first, if refused).
     */
    static void dueDate(ActionAssignTo assign, String infolet, String column, boolean refused) throws Exception {
        DesignerWindow.click(assign.btnDueDateInfolet);
        RuleWizard1 infolets = DesignerWindow.form(RuleWizard1.class);
        SwingUtilities.invokeAndWait(() -> infolets.txtSearch.setText(infolet));
        DesignerWindow.click(infolets.btnGo);
        // The search must list exactly one infolet, so the name given has to match only the one
        // wanted.
        DesignerWindow.await(() -> infolets.lstMetric.getModel().getSize() == 1);
        SwingUtilities.invokeAndWait(() -> infolets.lstMetric.setSelectedIndex(0));
        // its Details show what the portal's create page gives every infolet, down to the history
        DesignerWindow.click(infolets.btnDetails);
        InfoletDetails details = DesignerWindow.form(InfoletDetails.class);
        assertEquals("Report", details.lblOutputTypeValue.getText());
        assertFalse(details.lblHistoryValue.getText().isEmpty());
        DesignerWindow.click(details.btnOk);
        // The Details window has to be closed before Next is clicked on the wizard.
        DesignerWindow.await(() -> DesignerWindow.find(InfoletDetails.class) == null);
        DesignerWindow.click(infolets.btnNext);
        RuleWizard2 chooser = DesignerWindow.form(RuleWizard2.class);
        // When refused is true, Submit is first clicked with no column picked, and the error
        // message is acknowledged before the column is chosen.
        if (refused) {
            DesignerWindow.click(chooser.btnSubmit);
            DesignerWindow.answer("Error", JOptionPane.OK_OPTION);
        }
        SwingUtilities.invokeAndWait(() -> chooser.lstMetric.setSelectedValue(column, false));
        DesignerWindow.click(chooser.btnSubmit);
        // Submit closes both wizard steps, and the connector's field then shows the pick as the
        // infolet and column joined by a dot, as in Claim.DUE_BY.
        DesignerWindow.await(() -> DesignerWindow.find(RuleWizard2.class) == null && DesignerWindow.find(RuleWizard1.class) == null);
        assertEquals(infolet + "." + column, assign.txtDueDateInfolet.getText());
    }

    /**
     * The connector's column chooser takes the query infolets of rules as it takes others: that of a rule on an
     * infolet's column and that of an escalation rule; Submit without a column is refused.
     */
    @Test
    public void theConnectorsChooserTakesTheQueryInfoletsOfRules() throws Exception {
        newFlow("Refunds");
        DwgObject refund = draw(MainCanvas.TOOL_INFOLET, 300, 100);
        HashMap infolet = new HashMap();
        infolet.put("METRIC_NAME", "Refund");
        infolet.put("FORM_NAME", "Refund");
        ArrayList columns = new ArrayList();
        columns.add(InfoletSaveTest.column("1", "Amount"));
        infolet.put("DYNAMICDATA", columns);
        save(refund, infolet);
        DwgObject rule = draw(MainCanvas.TOOL_RULE_PLAIN, 100, 100), late = draw(MainCanvas.TOOL_RULE_ESCALATE, 100, 250);
        HashMap alert = new HashMap();
        alert.put("ALERT_NAME", "Big refund");
        alert.put("ALERTING_CONDITION", "Refund.AMOUNT > 100");
        save(rule, alert);
        HashMap escalation = new HashMap();
        escalation.put("ALERT_NAME", "Refund overdue");
        // The array holds key and value pairs, so even indices are keys and odd ones values: 30
        // minutes, 0 hours and 0 days.
        String[] interval = { "ESCALATION_MINUTES", "30", "ESCALATION_HOURS", "0", "ESCALATION_DAYS", "0" };
        for (int i = 0; i < interval.length; i += 2)
            escalation.put(interval[i], interval[i + 1]);
        // Both escalation infolet fields take the refund infolet's METRIC_ID, which the save above
        // put into its properties.
        escalation.put("ESCALATION_INFOLET", refund.getInternalProperties().get("METRIC_ID"));
        escalation.put("ESCALATION_INFOLET2", refund.getInternalProperties().get("METRIC_ID"));
        save(late, escalation);

        connect(rule, refund);
        Point in = refund.getWireInPt(), out = rule.getWireOutPt();
        DesignerWindow.click(MainCanvas.getDwgSet(), (in.x + out.x) / 2, (in.y + out.y) / 2, 2);
        ActionAssignTo assign = DesignerWindow.form(ActionAssignTo.class);
        // A rule's query infolet is found under ALERT_ followed by the alert id that save() wrote
        // into the rule's properties; the plain rule's pick is first refused with no column, and
        // the escalation rule's offers ASSIGNMENT_ID.
        dueDate(assign, "ALERT_" + rule.getInternalProperties().get("ALERT_ID"), "AMOUNT", true);
        dueDate(assign, "ALERT_" + late.getInternalProperties().get("ALERT_ID"), "ASSIGNMENT_ID", false);
        DesignerWindow.click(assign.btnCancel);
    }

    /** A search in the column chooser that lists fewer columns than the row picked before drops that pick: Submit asks for one. */
    @Test
    public void aSearchWithFewerColumnsDropsTheColumnPickedBefore() throws Exception {
        newFlow("Invoices");
        DwgObject invoice = draw(MainCanvas.TOOL_INFOLET, 300, 100);
        HashMap infolet = new HashMap();
        infolet.put("METRIC_NAME", "Invoice");
        infolet.put("FORM_NAME", "Invoice");
        ArrayList columns = new ArrayList();
        columns.add(InfoletSaveTest.column("1", "Amount"));
        columns.add(InfoletSaveTest.column("2", "Total"));
        infolet.put("DYNAMICDATA", columns);
        save(invoice, infolet);
        JTextField due = new JTextField();
        // The chooser is built away from the test thread and given a field of its own, so the test
        // can check afterwards that nothing was written into it.
        DesignerWindow.later(() -> new RuleWizard2(MainCanvas.getFrame(), new HashMap(), due, "Invoice", 1));
        RuleWizard2 chooser = DesignerWindow.form(RuleWizard2.class);
        SwingUtilities.invokeAndWait(() -> {
            // TOTAL is picked and the search is then set to AMOUNT, so after Go the picked column
            // is no longer in the list and Submit shows an error instead of taking it.
            chooser.lstMetric.setSelectedValue("TOTAL", false);
            chooser.txtSearch.setText("AMOUNT");
        });
        DesignerWindow.click(chooser.btnGo);
        DesignerWindow.click(chooser.btnSubmit);
        DesignerWindow.answer("Error", JOptionPane.OK_OPTION);
        DesignerWindow.click(chooser.btnCancel);
        DesignerWindow.await(() -> DesignerWindow.find(RuleWizard2.class) == null);
        // Cancel after the refused Submit leaves the field empty.
        assertEquals("", due.getText());
    }

    /** The column chooser opened with only a map: Submit keeps the column in the map (mode 1), and closes in mode 2 too. */
    @Test
    public void theColumnChooserWithOnlyAMapKeepsTheColumnInIt() throws Exception {
        newFlow("Receipts");
        HashMap infolet = new HashMap();
        infolet.put("METRIC_NAME", "Receipt");
        infolet.put("FORM_NAME", "Receipt");
        ArrayList columns = new ArrayList();
        columns.add(InfoletSaveTest.column("1", "Amount"));
        infolet.put("DYNAMICDATA", columns);
        save(draw(MainCanvas.TOOL_INFOLET, 300, 100), infolet);
        HashMap picked = new HashMap();
        for (int mode = 1; mode <= 2; mode++) {
            // The lambda needs an effectively final copy of the loop counter.
            int m = mode;
            DesignerWindow.later(() -> new RuleWizard2(MainCanvas.getFrame(), picked, "Receipt", m));
            DesignerWindow.click(DesignerWindow.form(RuleWizard2.class).btnSubmit);
            DesignerWindow.await(() -> DesignerWindow.find(RuleWizard2.class) == null);
        }
        // The same map serves both passes and is checked after both, so the name picked in mode 1
        // is still in the map after mode 2 has been submitted.
        assertEquals("Receipt.AMOUNT", picked.get("METRIC_COL_COMBINE"));
    }

    @Test
    public void theDrawingIsPrintedPageByPage() throws Exception {
        newFlow("Printing");
        draw(MainCanvas.TOOL_INFOLET, 120, 100);
        PrintUtilities printing = new PrintUtilities(MainCanvas.getDwgSet());
        // The page is first painted white, so any pixel of another color shows that printing drew
        // something on it.
        BufferedImage page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 800, 600);
        PageFormat format = new PageFormat();
        // A single object at 120, 100 fits on page 0, so page 1 does not exist.
        assertEquals(Printable.PAGE_EXISTS, printing.print(g, format, 0));
        assertEquals(Printable.NO_SUCH_PAGE, printing.print(g, format, 1));
        boolean drawn = false;
        // The scan stops at the first pixel that is not white.
        for (int x = 0; x < 800 && !drawn; x++)
            for (int y = 0; y < 600 && !drawn; y++)
                drawn = page.getRGB(x, y) != Color.white.getRGB();
        assertTrue(drawn);
    }

    /** Pages step by their width less the 30 pixels they overlap, so a drawing just short of two pages wide takes three. */
    @Test
    public void theRightEdgeOfAWideDrawingIsPrinted() throws Exception {
        newFlow("Wide printing");
        DwgSet set = MainCanvas.getDwgSet();
        draw(MainCanvas.TOOL_INFOLET, 120, 100);
        int right = 2 * 792 - 15;  // two landscape Letter pages (792 wide) less 15
        // The second object is clicked 120 plus the gap between the wanted bound and the current
        // one, which moves the bound to 1569 (2 × 792 − 15), as the next line checks.
        draw(MainCanvas.TOOL_INFOLET, 120 + right - set.findDwgBounds().x, 100);
        assertEquals(right, set.findDwgBounds().x);
        PrintUtilities printing = new PrintUtilities(set);
        Graphics2D g = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).createGraphics();
        // At a step of 792 − 30 = 762, page 1 ends at 1554 and page 2 runs from 1524 to 2316, so
        // 1569 needs page 2 and there is no page 3; with no overlap two pages would reach 1584.
        assertEquals(Printable.PAGE_EXISTS, printing.print(g, new PageFormat(), 2));
        assertEquals(Printable.NO_SUCH_PAGE, printing.print(g, new PageFormat(), 3));
    }

    @Test
    public void helpOpensTheUserGuideAndAboutTellsTheVersion() throws Exception {
        // The temporary file is deleted at once to leave an unused path; the help command is set
        // to touch with that path as the document, so opening the guide creates the file the test
        // waits for.
        File opened = File.createTempFile("guide", ".opened");
        opened.delete();
        WorkFlowDispatcher.getController().getPrivateProperties().setProperty("PROCESSFLOW_HELP_APP_PATH", "touch");
        WorkFlowDispatcher.getController().getPrivateProperties().setProperty("PROCESSFLOW_HELP_DOC_PATH", opened.getPath());
        DesignerWindow.menu("Help", "ProcessFlow Designer User Guide...");
        DesignerWindow.await(opened::exists);
        opened.delete();

        DesignerWindow.menu("Help", "About ProcessFlow Designer...");
        About about = DesignerWindow.form(About.class);
        assertEquals("Database Version 2.1", about.lblDBVersion.getText());
        // The About dialog is disposed directly, without a button click.
        about.d.dispose();
    }

    @Test
    public void anExpiredPasswordOpensTheResetPage() throws Exception {
        File script = File.createTempFile("browser", ".sh");
        File opened = new File(script.getPath() + ".url");
        // The script writes its first argument to the .url file, so setting it as the help command
        // records the page the designer asks to open.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened.getPath() + "\n").getBytes());
        script.setExecutable(true);
        WorkFlowDispatcher.getController().getPrivateProperties().setProperty("PROCESSFLOW_HELP_APP_PATH", script.getPath());
        // With 90 days allowed and the last change made 100 days ago, the password counts as
        // expired at the next sign-on.
        update("UPDATE SI_ENT SET PASSWORD_EXPIRATION_DAYS = 90 WHERE ENTERPRISE_ID = 1");
        update("UPDATE SI_USERS_T SET PASSWORD_LAST_UPDATE_DATE = SYSDATE - 100 WHERE USER_ID = 1");
        try {
            // The login is built and clicked away from the test thread, so the test thread is free
            // to wait for the information message and answer it.
            DesignerWindow.later(() -> {
                LoginForm login = new LoginForm(new HashMap());
                login.txtUserName.setText("SYSTEMI");
                login.txtPassword.setText("systemi");
                login.btnLogin.doClick();
            });
            assertEquals("Your password has expired and must be reset. The reset page opens in your browser.",
                DesignerWindow.answer("Information", JOptionPane.OK_OPTION));
            DesignerWindow.await(() -> opened.length() > 0);
            assertEquals(WorkFlow.getProperty("SERVLET_URL") + "/Resetpassword?enterprise=SYSTEMI&login=SYSTEMI",
                new String(Files.readAllBytes(opened.toPath())).trim());
            DesignerWindow.find(LoginForm.class).disposeForm();
        } finally {
            // The finally block restores both values, so the shared user's password is not left
            // expired for the other tests that sign on.
            update("UPDATE SI_ENT SET PASSWORD_EXPIRATION_DAYS = 0 WHERE ENTERPRISE_ID = 1");
            update("UPDATE SI_USERS_T SET PASSWORD_LAST_UPDATE_DATE = SYSDATE WHERE USER_ID = 1");
            opened.delete();
            script.delete();
        }
    }

    @Test
    public void loggingOffWritesTheSignOffAndRemovesTheSessionFile() throws Exception {
        File session = new File("SYSTEMI_SYSTEMI.txt");
        // The session file is there from the sign-on and is removed by the log-off, which also
        // writes a record of type 2 for this login's audit sequence, the type the other tests
        // count as sign-offs.
        assertTrue(session.exists());
        workFlow.signalLogOff();
        assertFalse(session.exists());
        assertEquals("2", value("SELECT MAX(RECORD_TYPE) FROM SI_USER_LOGIN_AUDIT WHERE LOGIN_SEQUENCE_ID = "
            + WorkFlow.loginHm.get("auditrecordid") + " AND APPLICATION_CODE = 'P'"));
    }

    @Test
    public void aRunInfoletActionIsSavedWithTheInfoletItRunsAndShowsItWhenItsFlowIsOpenedAgain() throws Exception {
        newFlow("Restocking");
        DwgObject stock = draw(MainCanvas.TOOL_INFOLET, 300, 100);
        HashMap infolet = new HashMap();
        infolet.put("METRIC_NAME", "Stock");
        infolet.put("DESCRIPTION", "Stock level");
        infolet.put("FORM_NAME", "Stock");
        ArrayList columns = new ArrayList();
        columns.add(InfoletSaveTest.column("1", "Quantity"));
        infolet.put("DYNAMICDATA", columns);
        save(stock, infolet);
        DwgObject reorder = draw(MainCanvas.TOOL_ACTION_METRIC, 100, 100);
        DesignerWindow.click(MainCanvas.getDwgSet(), reorder.getX() + 5, reorder.getY() + 5, 2);
        EditActionMetric form = DesignerWindow.form(EditActionMetric.class);
        // The first pass gives Stocks, which names no infolet, and Submit is refused with an
        // error; the second gives Stock, which was saved above and is accepted.
        for (String name : new String[] { "Stocks", "Stock" }) {
            // the infolet as the search (RuleWizard1) puts it into the field and the form's map
            SwingUtilities.invokeAndWait(() -> {
                form.txtActionName.setText("Reorder");
                form.txtSearch.setText(name);
                form.txtComments.setText("Runs the stock infolet");
                // The name goes both into the search field and into the form's map, as the search
                // puts it in both places.
                form.hm.put("METRIC_NAME", name);
            });
            DesignerWindow.click(form.btnSubmit);
            if (name.equals("Stocks"))
                assertEquals("The infolet is not valid.", DesignerWindow.answer("Error", JOptionPane.OK_OPTION));
        }
        DesignerWindow.await(() -> !reorder.getIsEditing());
        // The action row saved by the form carries the METRIC_ID of the infolet it runs.
        assertEquals(stock.getInternalProperties().get("METRIC_ID"), value("SELECT METRIC_ID FROM SI_ACTIONS WHERE ACTION_ID = "
            + reorder.getInternalProperties().get("ACTION_ID")));

        // the flow submitted, another one opened, then this one again: the action's form shows its infolet
        String flow = MainCanvas.getLayoutId();
        submit();
        newFlow("Stocktaking");
        open("Restocking");
        DesignerWindow.await(() -> flow.equals(MainCanvas.getLayoutId()));
        DwgSet set = MainCanvas.getDwgSet();
        // The reopened flow holds the infolet and the action, and the index chosen is that of the
        // object whose type is the run-infolet action, whichever of the first two it is.
        DwgObject again = set.getObjectAtIndex(set.getObjectAtIndex(0).getType() == MainCanvas.TOOL_ACTION_METRIC ? 0 : 1);
        DesignerWindow.click(set, again.getX() + 5, again.getY() + 5, 2);
        EditActionMetric opened = DesignerWindow.form(EditActionMetric.class);
        // The reopened action's form shows the name of the infolet it runs.
        assertEquals("Stock", opened.txtSearch.getText());
        DesignerWindow.click(opened.btnSubmit);
        DesignerWindow.await(() -> !again.getIsEditing());
    }

    /** Login As New User... of the ProcessFlow menu, signed on as the user (password systemi) after the refused passwords. */
    static void loginAs(String user, String... refused) throws Exception {
        boolean dirty = workFlow.mainCanvas.getIsLayoutDirty();
        DesignerWindow.menu("ProcessFlow", "Login As New User...");
        if (dirty)
            DesignerWindow.answer("", JOptionPane.NO_OPTION);
        LoginForm login = DesignerWindow.form(LoginForm.class);
        // The loop runs one more time than there are refused passwords: each refused one must
        // bring the error message, and the last pass signs on with systemi.
        for (int i = 0; i <= refused.length; i++) {
            String password = i < refused.length ? refused[i] : "systemi";
            SwingUtilities.invokeAndWait(() -> {
                login.txtUserName.setText(user);
                login.txtPassword.setText(password);
            });
            DesignerWindow.click(login.btnLogin);
            if (i < refused.length)
                assertEquals("User " + user + " of enterprise SYSTEMI is not authorized to sign on.", DesignerWindow.answer("Error", JOptionPane.OK_OPTION));
        }
        // The switch is done once the designer's user name is the new one and the login form has
        // closed.
        DesignerWindow.await(() -> user.equals(WorkFlow.getUserName()) && DesignerWindow.find(LoginForm.class) == null);
    }

    @Test
    public void loggingInAsAnotherUserEndsThePreviousSessionOnly() throws Exception {
        update("INSERT INTO SI_USERS_T (USER_ID, USER_NAME, ENTERPRISE_ID, PASSWORD, FIRST_NAME, LAST_NAME, START_DATE, PASSWORD_LAST_UPDATE_DATE, CREATED_BY)"
            + " VALUES (6101, 'PLANNER', 1, '003bf78ac55c377fd404c8645b2b95ca', 'Flow', 'Planner', SYSDATE - 1, SYSDATE, 1)");
        update("INSERT INTO SI_USER_RESPS (USER_ID, RESPONSIBILITY_ID, STATUS, START_DATE) VALUES (6101, 80, 1, SYSDATE - 1)");
        // The query is built once with the audit id of the session open at that moment, so it
        // keeps counting that session's sign-offs after the user changes.
        String signOffs = "SELECT COUNT(*) FROM SI_USER_LOGIN_AUDIT WHERE RECORD_TYPE = 2 AND APPLICATION_CODE = 'P' AND LOGIN_SEQUENCE_ID = "
            + WorkFlow.loginHm.get("auditrecordid");
        int before = Integer.parseInt(value(signOffs));
        File systemi = new File("SYSTEMI_SYSTEMI.txt"), planner = new File("SYSTEMI_PLANNER.txt");
        // Signing on as PLANNER creates that user's session file and removes SYSTEMI's, and
        // signing back reverses both.
        loginAs("PLANNER");
        assertTrue(planner.exists());
        assertFalse(systemi.exists());
        loginAs("SYSTEMI");
        assertFalse(planner.exists());
        assertTrue(systemi.exists());
        // The first session was signed off exactly once, when PLANNER signed on; PLANNER's
        // sign-off is recorded under another audit id.
        assertEquals("" + (before + 1), value(signOffs));
    }

    @Test
    public void loggingInAgainAsTheSameUserKeepsOneLiveSessionAndItsFile() throws Exception {
        String user = WorkFlow.getUserName(), signOffs = "SELECT COUNT(*) FROM SI_USER_LOGIN_AUDIT WHERE RECORD_TYPE = 2"
            + " AND APPLICATION_CODE = 'P' AND LOGIN_SEQUENCE_ID = ";
        // The audit id of the session open before the new sign-on; after it, the id changes.
        long old = WorkFlow.audit_rec_id;
        int before = Integer.parseInt(value(signOffs + old));
        File session = new File("SYSTEMI_" + user + ".txt");
        loginAs(user, "wrong");  // a wrong password first: refused, the open session stays
        assertTrue(old != WorkFlow.audit_rec_id);
        // The session file holds the new audit id as decimal text, and the old session has one
        // more sign-off while the new one has none.
        assertEquals("" + WorkFlow.audit_rec_id, new String(Files.readAllBytes(session.toPath())));
        assertEquals("" + (before + 1), value(signOffs + old));
        assertEquals("0", value(signOffs + WorkFlow.audit_rec_id));
    }

    @Test
    public void aRoleIsGivenTheRightsTickedWhenTenOrMoreRightsAreListed() throws Exception {
        // The extra right with code 10 makes ten or more rights listed, which is the case the test
        // covers; the row is committed, so finally deletes it again.
        update("INSERT INTO SI_LOOKUPS_T (LOOKUP_TYPE, LOOKUP_CODE, MEANING) VALUES ('ACCESS_RIGHT', '10', 'Share Document')");
        try {
            DesignerWindow.menu("User Roles", "Define User Roles");
            Userroledefine define = DesignerWindow.form(Userroledefine.class);
            DesignerWindow.click(define.btnAdd);
            JOptionPane name = DesignerWindow.message("New User Role");
            // The input dialog is answered on the event thread, with the role name first and OK
            // second, which adds the role and selects it.
            SwingUtilities.invokeLater(() -> {
                name.setInputValue("Reviewer");
                name.setValue(JOptionPane.OK_OPTION);
            });
            DesignerWindow.await(() -> "Reviewer".equals(define.lblSelectedRoleName.getText()));
            // the rights are listed by their codes as text: 1, 10, 2, ..., 9
            SwingUtilities.invokeAndWait(() -> {
                // Rows are matched on their name in column 1 and ticked in column 0.
                for (int i = 0; i < define.tableRights.getRowCount(); i++)
                    if ("Share Document".equals(define.tableRights.getValueAt(i, 1)) || "View Document".equals(define.tableRights.getValueAt(i, 1)))
                        define.tableRights.setValueAt(Boolean.TRUE, i, 0);
            });
            DesignerWindow.click(define.btnSubmit);
            DesignerWindow.await(() -> !define.f.isShowing());
            // The role's rights are stored as one text of 0s and 1s, and this text is the one the
            // two ticks must give.
            assertEquals("0100000001000000000000000000000", value("SELECT ACCESS_RIGHTS FROM SI_DMS_ROLES WHERE ROLE_NAME = 'Reviewer'"));
        } finally {
            update("DELETE FROM SI_LOOKUPS_T WHERE LOOKUP_TYPE = 'ACCESS_RIGHT' AND LOOKUP_CODE = '10'");
        }
    }

    @Test
    public void aNewFlowIsGivenUserRolesFromItsButton() throws Exception {
        ToolPalette palette = workFlow.mainCanvas.getToolPalette();
        newFlow("Purchasing");
        // A newly made flow has its user-role button enabled, and the form it opens is given that
        // flow's id.
        assertTrue(palette.getUserRoleAssignButton().isEnabled());
        DesignerWindow.click(palette.getUserRoleAssignButton());
        Userroleassign assign = DesignerWindow.form(Userroleassign.class);
        assertEquals(MainCanvas.getLayoutId(), assign.pfId);
        assign.f.dispose();
    }

    /** Roles ticked for one user and kept while another user is picked are dropped by Cancel. */
    @Test
    public void cancelDropsTheRolesTickedBeforeAnotherUserWasPicked() throws Exception {
        update("INSERT INTO SI_USERS_T (USER_ID, USER_NAME, ENTERPRISE_ID, PASSWORD, FIRST_NAME, LAST_NAME, START_DATE, PASSWORD_LAST_UPDATE_DATE, CREATED_BY)"
            + " VALUES (6701, 'AUDITOR', 1, '003bf78ac55c377fd404c8645b2b95ca', 'Flow', 'Auditor', SYSDATE - 1, SYSDATE, 1)");
        update("INSERT INTO SI_DMS_ROLES (ROLE_ID, ROLE_NAME, ENTERPRISE_ID, ACCESS_RIGHTS) VALUES (6702, 'Checker', 1, '1')");
        newFlow("Auditing");
        DesignerWindow.click(workFlow.mainCanvas.getToolPalette().getUserRoleAssignButton());
        Userroleassign assign = DesignerWindow.form(Userroleassign.class);
        SwingUtilities.invokeAndWait(() -> {
            // The role is ticked for the first user and another user is picked in the same
            // event-thread task, before Cancel.
            assign.tableRoles.setValueAt(Boolean.TRUE, 0, 0);
            assign.lstUserNames.setSelectedIndex(1);
        });
        DesignerWindow.click(assign.btnCancel);
        DesignerWindow.await(() -> !assign.f.isShowing());
        // After Cancel the drawing holds no role assignments for the flow.
        assertEquals(0, ((ArrayList) MainCanvas.getDwgSet().getUserRoleAssignProperties().get("USER_ROLES_ASSIGN")).size());
    }

    /**
     * Next of the column chooser puts the display column into the table it picks for: that of the default inputs, and on
     * the two-step form with no infolet its one table.
     */
    @Test
    public void nextPutsTheDisplayColumnIntoTheTableItPicksFor() throws Exception {
        JTable attributes = new JTable(1, 7), inputs = new JTable(1, 7), defaults = new JTable(1, 7);
        JDialog parent = new JDialog(MainCanvas.getFrame());
        // The ten-argument chooser is given an attributes, an inputs, a defaults and a fourth
        // table, with "default_input" as its last argument; Next has to write into the defaults
        // table and leave column 3 of the inputs table empty.
        DesignerWindow.later(() -> new ColumnListSelection(parent, new HashMap(), attributes, inputs, defaults, new JTable(1, 7),
            0, 5, "Invoice", 0, true, "Payment", "default_input").startForm());
        assertTrue(nextThenCancel(defaults).startsWith("Invoice."));
        assertNull(inputs.getValueAt(0, 3));
        // The shorter chooser is given only the attributes table, and Next writes there.
        DesignerWindow.later(() -> new ColumnListSelection(parent, new HashMap(), attributes, 0, 5, "Invoice", 0, true, "").startForm());
        assertTrue(nextThenCancel(attributes).startsWith("Invoice."));
    }

    /** Next on the shown chooser, then Cancel on the step it opens; gives the table's display column as that step shows. */
    static String nextThenCancel(JTable table) throws Exception {
        ColumnListSelection display = DesignerWindow.form(ColumnListSelection.class);
        DesignerWindow.click(display.btnNext);
        // A one-slot array lets the waiting lambda hand back the step it finds, since a lambda
        // cannot assign a local variable.
        ColumnListSelection[] stored = new ColumnListSelection[1];
        DesignerWindow.await(() -> {
            // The step that Next opened is found through the action listener of a button on a
            // showing dialog: it is a ColumnListSelection that is not the chooser the test
            // clicked.
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && DesignerWindow.find((JDialog) w, AbstractButton.class) != null)
                    for (ActionListener l : DesignerWindow.find((JDialog) w, AbstractButton.class).getActionListeners())
                        if (l instanceof ColumnListSelection && l != display)
                            stored[0] = (ColumnListSelection) l;
            return stored[0] != null;
        });
        // The display column is read while the step is still open, before Cancel closes it.
        String shown = String.valueOf(table.getValueAt(0, 3));
        DesignerWindow.click(stored[0].btnCancel);
        DesignerWindow.await(() -> DesignerWindow.find(ColumnListSelection.class) == null);
        return shown;
    }

    /** A literal value with a dot, given in an e-mail action's Parameters dialog as its editor opens it. */
    @Test
    public void aParameterValueWithADotThatNamesNoInfoletIsKeptAsItsValue() throws Exception {
        HashMap data = new HashMap();
        DesignerWindow.later(() -> new ParametersForInfolet(MainCanvas.getFrame(), data, "email", true).startForm());
        ParametersForInfolet form = DesignerWindow.form(ParametersForInfolet.class);
        SwingUtilities.invokeAndWait(() -> {
            // The name goes in column 0 and the value in column 3 of the first row; 3.5 has a dot
            // but names no infolet, so it is kept as the default value.
            form.table.setValueAt("Rate", 0, 0);
            form.table.setValueAt("3.5", 0, 3);
        });
        DesignerWindow.click(form.btnSubmit);
        DesignerWindow.await(() -> DesignerWindow.find(ParametersForInfolet.class) == null);
        assertEquals("3.5", ((HashMap) ((ArrayList) data.get("ACTION_PARAMETERS")).get(0)).get("DEFAULT_VALUE"));
    }

    /** The connector's form opened as a dialog: its e-mail button opens the e-mail action's editor. */
    @Test
    public void theConnectorsDialogOpensItsEmailAction() throws Exception {
        DesignerWindow.later(() -> new ActionAssignTo(MainCanvas.getFrame(), new HashMap(), false));
        ActionAssignTo assign = DesignerWindow.form(ActionAssignTo.class);
        DesignerWindow.click(assign.btnEmail);
        EditActionEmail email = DesignerWindow.form(EditActionEmail.class);
        DesignerWindow.click(email.btnCancel);
        DesignerWindow.await(() -> DesignerWindow.find(EditActionEmail.class) == null);
        // The connector dialog is disposed on the event thread once the e-mail editor has closed.
        SwingUtilities.invokeAndWait(assign::disposeForm);
    }
}
