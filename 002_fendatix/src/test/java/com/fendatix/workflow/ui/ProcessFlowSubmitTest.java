/*
 * Drives the designer's flow submit, list, rename and user-role writers against the test database
 * on a pooled connection with auto-commit off. Flows and their layout objects are passed as
 * HashMaps of string values, keyed as the designer's forms fill them, and results are checked
 * either through the maps the writers fill back in or by direct SQL. A static controller and the
 * WorkFlow session fields are set once per class, before any writer runs. The static object
 * builder is also used by RuleActionSaveTest.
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
 * Jobs 4, 5, 6, 8, 19 of the designer on H2 behind the licence check: a new flow is submitted with
 * its objects and user roles (WorkFlowDBManager's submit: ProcessDBLayoutWF, the role writers),
 * listed, renamed as ProcessFlowProperty does, and its objects deleted on the next submit.
 */
public class ProcessFlowSubmitTest {

    private Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        // The designer classes are given the controller that was started with the designer's
        // configuration, together with a session as enterprise 1 and user 1.
        WorkFlowDispatcher.controller = TestController.start(DesignerTry.CONFIG);
        WorkFlow.enterprise_id = 1;
        WorkFlow.user_id = 1;
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("ProcessFlowSubmitTest");
        // Auto-commit is off, so the rollback in release can discard anything the test has not
        // explicitly committed.
        conn.setAutoCommit(false);
    }

    @After
    public void release() throws Exception {
        conn.rollback();
        Controller.getConnectionPool().returnConnection(conn);
    }

    /**
     * Every value is stored as a String, and x_mode picks the submit operation (INSERT, UPDATE or
     * DELETE) for that object; the test in RuleActionSaveTest reuses this builder for rule and
     * action objects.
     */
    static HashMap object(String mode, int id, int type, String name, int x, int y) {
        HashMap o = new HashMap();
        o.put("x_mode", mode);
        o.put("OBJECT_ID", "" + id);
        o.put("OBJECT_TYPE", "" + type);
        o.put("OBJECT_NAME", name);
        o.put("X_POSITION", "" + x);
        o.put("Y_POSITION", "" + y);
        return o;
    }

    private String count(String sql) throws Exception {
        // Returns the first column of the query as a String, so counts and single values are
        // compared as text such as "3" or "120".
        return SQLHelper.executeQuery(conn, sql, 1, (String) null);
    }

    @Test
    public void newFlowIsSubmittedListedRenamedAndItsObjectsDeleted() throws Exception {
        // Submit of a new flow: the flow row, then its objects (a wire between two infolets)
        HashMap flow = new HashMap();
        // An id of -1 marks a flow that has not been saved yet; after the submit the test expects
        // a positive id written back into the same map.
        flow.put("PROCESS_FLOW_ID", "-1");
        flow.put("NAME", "Order handling");
        flow.put("DESCRIPTION", "Orders from entry to shipping");
        flow.put("REVISION", "0");
        ArrayList objects = new ArrayList();
        objects.add(object("INSERT", 1, 50, "Orders", 100, 80));
        objects.add(object("INSERT", 2, 50, "Shipping", 300, 80));
        // A wire (type 30) has no name or position of its own; its two ends are the OBJECT_IDs of
        // the infolets, given as strings.
        HashMap wire = object("INSERT", 3, 30, null, 0, 0);
        wire.put("OBJECT_ID_WIRE_OUT", "1");
        wire.put("OBJECT_ID_WIRE_IN", "2");
        wire.put("UPDATE_WIRE", "true");
        objects.add(wire);
        flow.put("OBJECTS", objects);
        assertTrue(ProcessDBLayoutWF.doDBWriteS(flow, conn));
        String id = (String) flow.get("PROCESS_FLOW_ID");
        assertTrue(Integer.parseInt(id) > 0);
        // The submit is expected to take the UPDATE_WIRE flag out of the wire's map once the wire
        // has been written.
        assertEquals(null, wire.get("UPDATE_WIRE"));
        // Three rows, one for each of the two infolets and one for the wire.
        assertEquals("3", count("SELECT COUNT(*) FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + id));
        assertEquals("1", count("SELECT OBJECT_ID_WIRE_OUT FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + id
            + " AND OBJECT_ID = 3"));

        // the tree of the left panel lists the flows of the enterprise
        HashMap list = new HashMap();
        assertTrue(ProcessDBLayoutListWF.doDBReadS(list, conn));
        // Picks, from the LAYOUT_LIST rows filled by the read, the row whose PROCESS_FLOW_ID
        // equals the new id.
        ArrayList rows = WorkFlowDBIO.findAl("LAYOUT_LIST", list, "PROCESS_FLOW_ID", id);
        assertEquals("Order handling", ((HashMap) rows.get(0)).get("NAME"));

        // Properties of the flow in the tree: a new name for the same id
        HashMap edit = new HashMap();
        edit.put("PROCESS_FLOW_ID", id);
        edit.put("NAME", "Order entry");
        edit.put("DESCRIPTION", "Orders only");
        assertTrue(new CreateEditLayoutWF().doDBOperationWrite(edit, conn));
        conn.commit();
        // A rename keeps the flow's id and only changes its NAME.
        assertEquals(id, edit.get("PROCESS_FLOW_ID"));
        assertEquals("Order entry", count("SELECT NAME FROM SI_PROCESS_FLOWS WHERE PROCESS_FLOW_ID = " + id));

        // a second flow may not take the name
        HashMap twin = new HashMap();
        // Differs from the saved name "Order entry" only in case, and the submit still refuses it;
        // without a PROCESS_FLOW_ID it is treated as a new flow.
        twin.put("NAME", "ORDER ENTRY");
        twin.put("OBJECTS", new ArrayList());
        assertFalse(ProcessDBLayoutWF.doDBWriteS(twin, conn));

        // the next submit deletes the wire and moves an infolet
        flow.put("PROCESS_FLOW_ID", id);
        objects = new ArrayList();
        objects.add(object("UPDATE", 1, 50, "Orders", 120, 90));
        objects.add(object("UPDATE", 2, 50, "Shipping", 300, 80));
        // A deletion needs only x_mode and OBJECT_ID, with no type or position.
        HashMap gone = new HashMap();
        gone.put("x_mode", "DELETE");
        gone.put("OBJECT_ID", "3");
        objects.add(gone);
        flow.put("OBJECTS", objects);
        assertTrue(ProcessDBLayoutWF.doDBWriteS(flow, conn));
        // Only the two infolets remain once wire 3 is deleted; the X_POSITION check below shows
        // that the UPDATE of object 1 moved it from 100 to 120.
        assertEquals("2", count("SELECT COUNT(*) FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + id));
        assertEquals("120", count("SELECT X_POSITION FROM SI_PROCESS_FLOW_LAYOUT WHERE PROCESS_FLOW_ID = " + id
            + " AND OBJECT_ID = 1"));
    }

    @Test
    public void rolesAreDefinedThenAssignedToAFlow() throws Exception {
        // Define User Roles
        HashMap role = new HashMap();
        // The role form uses the upper-case X_MODE key, where layout objects use x_mode.
        role.put("X_MODE", "INSERT");
        role.put("ROLE_NAME", "Approver");
        role.put("ACCESS_RIGHTS", "1100000000000000000000000000000");
        // Job 11 saves the role and writes its new ROLE_ID back into the map; job 13 below fills a
        // map with all the roles.
        assertTrue(ProcessDBDefineuserroleWF.driver(11, role, conn));
        String roleId = (String) role.get("ROLE_ID");
        HashMap roles = new HashMap();
        assertTrue(ProcessDBDefineuserroleWF.driver(13, roles, conn));
        HashMap read = new HashMap();
        read.put("ROLE_ID", roleId);
        // Picks out of the read roles the one whose ROLE_ID matches and copies its fields into
        // read.
        assertTrue(ProcessDBDefineuserroleWF.doDBXferS(read, roles));
        assertEquals("Approver", read.get("ROLE_NAME"));

        // Assign User Roles, then Submit of the flow
        HashMap flow = new HashMap();
        flow.put("NAME", "Approvals");
        flow.put("OBJECTS", new ArrayList());
        // A flow saved with no PROCESS_FLOW_ID and no objects still gets an id, and the role
        // assignments below hang on that id.
        assertTrue(ProcessDBLayoutWF.doDBWriteS(flow, conn));
        String flowId = (String) flow.get("PROCESS_FLOW_ID");
        HashMap assign = new HashMap();
        assign.put("PROCESS_FLOW_ID", flowId);
        assign.put("USER_ID", "1");
        assign.put("ROLE_ID", roleId);
        assertTrue(ProcessDBAssignuserroleWF.doDBWriteS(assign, conn));
        HashMap byDefault = new HashMap();
        byDefault.put("PROCESS_FLOW_ID", flowId);
        byDefault.put("ROLE_ID", roleId);
        assertTrue(ProcessDBDefaultuserroleWF.doDBWriteS(byDefault, conn));

        // read back as the flow's opening does
        HashMap assigned = new HashMap();
        assigned.put("PROCESS_FLOW_ID", flowId);
        assertTrue(ProcessDBAssignuserroleWF.doDBReadS(assigned, conn));
        // USER_ROLES_ASSIGN is a list of row maps; its first row has to carry the role that was
        // assigned to user 1.
        assertEquals(roleId, ((HashMap) ((ArrayList) assigned.get("USER_ROLES_ASSIGN")).get(0)).get("ROLE_ID"));
        HashMap defaults = new HashMap();
        defaults.put("PROCESS_FLOW_ID", flowId);
        assertTrue(ProcessDBDefaultuserroleWF.doDBReadS(defaults, conn));
        assertEquals(1, ((ArrayList) defaults.get("DEFAULT_ROLES_ASSIGN")).size());
    }
}
