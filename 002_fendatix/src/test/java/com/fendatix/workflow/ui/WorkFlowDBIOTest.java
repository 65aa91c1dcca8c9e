/*
 * Each test builds a fresh in-memory Derby database holding the SI_PROCESS_FLOWS table and a Java
 * stored procedure bound to the static processProcessFlow method, so the *WF classes run their
 * real procedure call against it. Writes go through the test's own connection with autocommit off,
 * and they stay pending until doCommitAndAfter commits or rolls them back. listFlows reads through
 * a second connection, so it sees only committed rows. The static nextId and WorkFlow's static
 * enterprise and user ids are shared between the procedure, the WF classes and the tests. setUp
 * resets all three before each test.
 */
package com.fendatix.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The stored-procedure cycle of the designer's *WF classes: a new process flow is written through
 * CreateEditLayoutWF, committed or rolled back through doCommitAndAfter, and listed again through
 * ProcessDBLayoutListWF. The procedure si_ems_sv.process_process_flow is a Derby Java procedure
 * of this test.
 */
public class WorkFlowDBIOTest {

    /**
     * This is the fixed creation time the procedure stores, so the listing can be checked against
     * a known epoch-millisecond text.
     */
    static final long CREATED = 1170979200000L;
    static {
        // keep Derby's log out of the working directory
        System.setProperty("derby.stream.error.file", System.getProperty("java.io.tmpdir") + "/derby-wfdbio.log");
    }
    /**
     * Derby calls the procedure as a static method, so the id counter is static too; setUp sets it
     * back to 0, which gives the first insert of each test the id 1.
     */
    static int nextId;
    /**
     * This is the test's own connection, with autocommit off; tearDown rolls it back before
     * closing.
     */
    Connection conn;
    String url;

    /** Test procedure: inserts a new flow (id 0) or renames one; an empty name is refused. */
    public static void processProcessFlow(int[] id, String name, int enterpriseId, int revision, String description,
            int createdBy, int updatedBy, String comments, String xml, int[] code, String[] message) throws SQLException {
        // An empty or null name returns before any SQL runs, with code 1 and a message; id[0] is
        // left as passed in.
        if (name == null || name.length() == 0) {
            code[0] = 1;
            message[0] = "name required";
            return;
        }
        // Derby's nested default connection runs inside the calling statement's transaction, so
        // the insert or update is only visible to other connections after the caller commits.
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        PreparedStatement ps;
        // Id 0 asks for an insert and takes the next counter value first; any other id renames
        // that row. Example: the first new flow of a test gets id 1.
        if (id[0] == 0) {
            id[0] = ++nextId;
            // Only these columns are filled; REVISION, LAST_UPDATED_BY and LAST_UPDATE_DATE stay
            // null.
            ps = c.prepareStatement("insert into SI_PROCESS_FLOWS (NAME, ENTERPRISE_ID, DESCRIPTION, CREATED_BY, CREATION_DATE, PROCESS_FLOW_ID) values (?,?,?,?,?,?)");
            ps.setString(1, name);
            ps.setInt(2, enterpriseId);
            ps.setString(3, description);
            ps.setInt(4, createdBy);
            ps.setTimestamp(5, new Timestamp(CREATED));
            ps.setInt(6, id[0]);
        }
        else {
            // Only NAME changes; an id that matches no row updates nothing and still reports code
            // 0.
            ps = c.prepareStatement("update SI_PROCESS_FLOWS set NAME = ? where PROCESS_FLOW_ID = ?");
            ps.setString(1, name);
            ps.setInt(2, id[0]);
        }
        ps.executeUpdate();
        ps.close();
        code[0] = 0;
        message[0] = null;
    }

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix gives each test its own in-memory database, so rows from one test
        // never appear in another.
        url = "jdbc:derby:memory:wfdbio" + System.nanoTime();
        conn = DriverManager.getConnection(url + ";create=true");
        Statement st = conn.createStatement();
        st.execute("create table SI_PROCESS_FLOWS (PROCESS_FLOW_ID int, NAME varchar(100), ENTERPRISE_ID int, REVISION int,"
            + " DESCRIPTION varchar(200), CREATED_BY int, LAST_UPDATED_BY int, CREATION_DATE timestamp, LAST_UPDATE_DATE timestamp)");
        st.execute("create schema SI_EMS_SV");
        // The eleven parameters match processProcessFlow in order; the inout ID, CODE and MSG
        // arrive as one-element arrays whose first slot the method overwrites. Unquoted names fold
        // to upper case, so a call to si_ems_sv.process_process_flow finds this procedure.
        st.execute("create procedure SI_EMS_SV.PROCESS_PROCESS_FLOW (inout ID int, in NAME varchar(100), in ENT int,"
            + " in REV int, in DESCR varchar(200), in CB int, in UB int, in CMT varchar(200), in XDOC varchar(200),"
            + " inout CODE int, inout MSG varchar(200)) parameter style java language java modifies sql data"
            + " external name 'com.fendatix.workflow.ui.WorkFlowDBIOTest.processProcessFlow'");
        st.close();
        // The DDL above ran under autocommit and is committed, so the second connection sees the
        // table; from here on, writes wait for an explicit commit or rollback.
        conn.setAutoCommit(false);
        nextId = 0;
        // The WF classes read these statics; the listing test expects them back as "7" and "3".
        WorkFlow.enterprise_id = 7;
        WorkFlow.user_id = 3;
    }

    @After
    public void tearDown() throws Exception {
        // Derby refuses to close a connection with an open transaction, so anything left
        // uncommitted is rolled back first.
        conn.rollback();
        conn.close();
    }

    private ArrayList listFlows() throws SQLException {
        // A separate connection sees only committed rows, which is how commit and rollback are
        // told apart.
        Connection other = DriverManager.getConnection(url);
        try {
            HashMap hm = new HashMap();
            assertTrue(ProcessDBLayoutListWF.doDBReadS(hm, other));
            return (ArrayList) hm.get("LAYOUT_LIST");
        }
        finally {
            other.close();
        }
    }

    @Test
    public void newFlowGetsItsIdBackAndIsListedAfterCommit() throws Exception {
        HashMap flow = new HashMap();
        // "-1" marks a flow that is not yet saved; after the write it comes back as "1".
        flow.put("PROCESS_FLOW_ID", "-1");
        flow.put("NAME", "Flow A");
        flow.put("DESCRIPTION", "first");
        CreateEditLayoutWF wf = new CreateEditLayoutWF();
        assertTrue(wf.doDBOperationWrite(flow, conn));
        assertEquals("1", flow.get("PROCESS_FLOW_ID"));
        assertEquals("0", flow.get("ERROR_CODE"));
        wf.doCommitAndAfter(true, flow, conn);

        ArrayList list = listFlows();
        assertEquals(1, list.size());
        HashMap row = (HashMap) list.get(0);
        assertEquals("Flow A", row.get("NAME"));
        assertEquals("3", row.get("CREATED_BY"));
        assertEquals("7", row.get("ENTERPRISE_ID"));
        // DATE columns travel as epoch-millisecond text; write-only rows are not read
        assertEquals("" + CREATED, row.get("CREATION_DATE"));
        // Columns that are only written, such as x_error_code, must not show up in listed rows.
        assertFalse(row.containsKey("x_error_code"));

        // an edit keeps the id and goes to the same row
        flow.put("NAME", "Flow B");
        assertTrue(wf.doDBOperationWrite(flow, conn));
        assertEquals("1", flow.get("PROCESS_FLOW_ID"));
        wf.doCommitAndAfter(true, flow, conn);
        assertEquals("Flow B", ((HashMap) listFlows().get(0)).get("NAME"));
    }

    @Test
    public void failedSaveIsRolledBack() throws Exception {
        HashMap flow = new HashMap();
        flow.put("NAME", "Flow A");
        CreateEditLayoutWF wf = new CreateEditLayoutWF();
        assertTrue(wf.doDBOperationWrite(flow, conn));
        // Passing false rolls back the pending insert, so the other connection lists no rows.
        wf.doCommitAndAfter(false, flow, conn);
        assertEquals(0, listFlows().size());
    }

    @Test
    public void errorCodeOfTheProcedureFailsTheWrite() throws Exception {
        HashMap flow = new HashMap();
        flow.put("NAME", "");
        // Code 1 from the procedure makes the write return false and is copied into ERROR_CODE and
        // ERROR_MESSAGE.
        assertFalse(new CreateEditLayoutWF().doDBOperationWrite(flow, conn));
        assertEquals("1", flow.get("ERROR_CODE"));
        assertEquals("name required", flow.get("ERROR_MESSAGE"));
        assertNull(flow.get("PROCESS_FLOW_ID"));
    }

    @Test
    public void childListsAreFoundByKeyAndTheirModesReset() {
        HashMap source = new HashMap();
        ArrayList rows = new ArrayList();
        HashMap a = new HashMap();
        // Padding around the id shows that the key value is matched after trimming: " 12 " matches
        // "12", while "13" is not returned.
        a.put("METRIC_ID", " 12 ");
        a.put("x_mode", "INSERT");
        HashMap b = new HashMap();
        b.put("METRIC_ID", "13");
        b.put("x_mode", "DELETE");
        rows.add(a);
        rows.add(b);
        source.put("DYNAMICDATA_AL", rows);

        ArrayList found = WorkFlowDBIO.findAl("DYNAMICDATA_AL", source, "METRIC_ID", "12");
        assertEquals(1, found.size());
        // An identity check shows that the found row is the same map object, not a copy.
        assertTrue(found.get(0) == a);
        // a list that was not read gives an empty list, not null
        assertEquals(0, WorkFlowDBIO.findAl("REPORT_NAME_AL", source, "METRIC_ID", "12").size());

        // After the reset, x_mode is gone from every row of the named list, whatever mode it had.
        WorkFlowDBIO.resetXmode(source, "DYNAMICDATA_AL");
        assertNull(a.get("x_mode"));
        assertNull(b.get("x_mode"));
    }
}
