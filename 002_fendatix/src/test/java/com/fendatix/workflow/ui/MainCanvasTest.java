package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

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
