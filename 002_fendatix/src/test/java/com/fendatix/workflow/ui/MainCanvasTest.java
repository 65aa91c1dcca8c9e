package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.sql.Connection;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The designer's main window behind the licence check, signed on through its login form as
 * DesignerTry does (needs a display: skipped headless): the jobs that only its frame runs.
 */
public class MainCanvasTest {

    static WorkFlow workFlow;

    @BeforeClass
    public static void open() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        UtilsWF.oneTimeMsgDone = true;  // no message window for a missing event channel
        workFlow = DesignerWindow.open();
    }

    /** New... with the flow's name and description, as the user fills ProcessFlowProperty. */
    static void newFlow(String name) throws Exception {
        DesignerWindow.click(workFlow.mainCanvas.getToolPalette().newBtn);
        ProcessFlowProperty property = DesignerWindow.form(ProcessFlowProperty.class);
        property.txtProcessFlowName.setText(name);
        property.txtDescription.setText(name + " from start to end");
        DesignerWindow.click(property.btnSubmit);
        DesignerWindow.await(() -> name.equals(MainCanvas.getDwgSet().getSetName()) && !"-1".equals(MainCanvas.getLayoutId()));
    }

    /** Picks the tool bar's tool and clicks the canvas at x, y: a new object of the tool's type. */
    static DwgObject draw(int tool, int x, int y) throws Exception {
        ToolPalette palette = workFlow.mainCanvas.getToolPalette();
        DesignerWindow.click((AbstractButton) palette.toolButtonVec.get(palette.toolButtonIndVec.indexOf(tool)));
        DesignerWindow.settle();
        DwgSet set = MainCanvas.getDwgSet();
        DesignerWindow.click(set, x, y, 1);
        return set.getObjectAtIndex(set.getSetSize() - 1);
    }

    /** Submit of the tool bar; the loop check's warnings, if any, are answered. */
    static void submit() throws Exception {
        DesignerWindow.click(workFlow.mainCanvas.getToolPalette().subButton);
        DesignerWindow.settle();
    }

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
        assertEquals("2", value("SELECT COUNT(*) FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + flow));

        // drag the goods 50 down, then select the invoice and press DEL
        int x = goods.getX();
        DesignerWindow.drag(set, 120, 100, 120, 150);
        assertEquals(x, goods.getX());
        DesignerWindow.click(set, 320, 100, 1);
        SwingUtilities.invokeAndWait(() -> set.dispatchEvent(new KeyEvent(set, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
            KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
        assertTrue(invoice.getIsDeleted());
        submit();
        assertEquals("" + goods.getObjectId(), value("SELECT OBJECT_ID FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + flow));
        assertEquals("" + goods.getYForOutput(), value("SELECT Y_POSITION FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + flow));

        // another flow, then this one picked again from the list on the left
        newFlow("Returns");
        open("Receiving");
        DesignerWindow.await(() -> flow.equals(MainCanvas.getLayoutId()));
        DwgSet opened = MainCanvas.getDwgSet();
        assertEquals(1, opened.getSetSize());
        assertEquals(goods.getY(), opened.getObjectAtIndex(0).getY());
        assertEquals("Receiving from start to end", opened.getSetDescription());
    }

    /** Selects the flow's row in the tree of the left panel. */
    static void open(String name) throws Exception {
        final JTree tree = workFlow.mainCanvas.getToolPalette().layoutListTree;
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                if (path.getPathCount() == 2 && name.equals(((LayoutListData) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject()).getName()))
                    tree.setSelectionPath(path);
            }
        });
    }

    @Test
    public void aNewFlowIsGivenUserRolesFromItsButton() throws Exception {
        ToolPalette palette = workFlow.mainCanvas.getToolPalette();
        newFlow("Purchasing");
        assertTrue(palette.getUserRoleAssignButton().isEnabled());
        DesignerWindow.click(palette.getUserRoleAssignButton());
        Userroleassign assign = DesignerWindow.form(Userroleassign.class);
        assertEquals(MainCanvas.getLayoutId(), assign.pfId);
        assign.f.dispose();
    }
}
