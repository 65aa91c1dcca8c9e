/*
 * Calls the SI_USER_SV and SI_EDMS_SV procedures on the H2 test database through the servant
 * classes and SQLHelper. Each test takes its own pooled connection, which is rolled back and then
 * returned to the pool after the test. group builds a Todbusergroup, whose error code and id are
 * read right after construction, and activeResps lists a group's open responsibilities. The last
 * test calls the Derby procedure class directly, and that class reports through one-element
 * arrays.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.dataaccess.derby.ver10.sp.Update_password;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SI_USER_SV (user groups and their responsibilities) and SI_EDMS_SV (print audit) on H2,
 * through the servant helpers that call them.
 */
public class UserGroupProceduresTest {

    /**
     * This connection is taken from the pool before each test and given back after it.
     */
    private Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        // The test server is started once for the class, before any connection is taken.
        TestController.start();
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("UserGroupProceduresTest");
    }

    @After
    public void release() throws Exception {
        // Rollback comes before returnConnection, so the pool gets the connection back with this
        // test's uncommitted changes dropped.
        conn.rollback();
        Controller.getConnectionPool().returnConnection(conn);
    }

    /**
     * Called with id 0 to create a group; the tests then expect the stored row under enterprise 1
     * and timezone 1.
     */
    private Todbusergroup group(int id, String name) {
        return new Todbusergroup(conn, id, 1, "SYSTEMI", name, "Test group", new Date(), null, 1, 1, "", null, 1, null, 1, new HashMap());
    }

    private String activeResps(int groupId) throws Exception {
        // The lambda cannot assign a local variable, so it appends to a final buffer; trimming
        // removes the last space and gives a string such as "10 60 150".
        final StringBuffer resps = new StringBuffer();
        // Only rows with no END_DATE count as active, and the ordering makes the string
        // comparable.
        SQLHelper.executeQuery(conn, "SELECT RESPONSIBILITY_ID FROM SI_USER_GROUP_RESPS WHERE END_DATE IS NULL AND USER_GROUP_ID = " + groupId
            + " ORDER BY RESPONSIBILITY_ID", rs -> {
                while (rs.next())
                    resps.append(rs.getInt(1)).append(' ');
            });
        return resps.toString().trim();
    }

    @Test
    public void groupIsCreatedWithNewIdAndItsNameIsUnique() throws Exception {
        Todbusergroup created = group(0, "Testers");
        assertEquals(0, created.geterrorcode());
        int id = created.getgroupuid();
        // New group ids are checked only against a lower bound of 100.
        assertTrue(id >= 100);
        assertEquals(1, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_USER_GROUPS WHERE USER_GROUP_ID = " + id
            + " AND USER_GROUP_NAME = 'Testers' AND ENTERPRISE_ID = 1 AND TIMEZONE_ID = 1", 1));

        // Names are compared without regard to case: "testers" clashes with "Testers" and gets
        // -20001, and no second row is added.
        Todbusergroup again = group(0, "testers");
        assertEquals(-20001, again.geterrorcode());
        assertEquals("User group testers already exists", again.geterrormessage());
        assertEquals(1, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_USER_GROUPS WHERE UPPER(USER_GROUP_NAME) = 'TESTERS'", 1));
    }

    @Test
    public void responsibilityFlagsGiveAndTakeAwayResponsibilities() throws Exception {
        int id = group(0, "Managers").getgroupuid();
        HashMap resps = new HashMap();
        // The three flags set to Y give the responsibility ids 10, 60 and 150.
        resps.put("client_administrator", "Y");
        resps.put("dashboards", "Y");
        resps.put("setup_outof_office", "Y");
        assertEquals(0, new Todbgroupresps(conn, id, resps, 1, 1, new HashMap()).geterrorcode());
        assertEquals("10 60 150", activeResps(id));

        // A flag left out of the map ends its responsibility: the row for 10 stays, with END_DATE
        // set.
        resps.remove("client_administrator");
        assertEquals(0, new Todbgroupresps(conn, id, resps, 1, 1, new HashMap()).geterrorcode());
        assertEquals("60 150", activeResps(id));
        assertEquals(1, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_USER_GROUP_RESPS WHERE USER_GROUP_ID = " + id
            + " AND RESPONSIBILITY_ID = 10 AND END_DATE IS NOT NULL", 1));
    }

    @Test
    public void printAuditCountsTheCopiesOfADocument() throws Exception {
        Dmsservlet servlet = new Dmsservlet();
        // Two calls for the same instance add two audit rows, one per call.
        servlet.logToPrintAuditTable(conn, "1", "2", "7001");
        servlet.logToPrintAuditTable(conn, "1", "2", "7001");
        assertEquals(2, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM MS_DMS_DOC_AUDIT_HISTORY WHERE INSTANCE_ID = 7001"
            + " AND USER_ID = 1 AND INFOLET_ID = 2 AND AUD_SYS_DATE IS NOT NULL", 1));
    }

    /**
     * The parameters follow the procedure's order: new password, current password, login,
     * enterprise id 1 and enterprise name, then two outputs marked with mode 2. The error message
     * output is returned, and it is null on success.
     */
    private Object updatePassword(String newPassword, String password, String login) throws Exception {
        // Resetpassword's call
        SQLHelper.StoredProcedureParameter errorNumber, errorMessage;
        SQLHelper.callStoredProcedure(conn, "SI_USER_SV.Update_password", new SQLHelper.StoredProcedureParameter[] {
            new SQLHelper.StoredProcedureParameter(newPassword, Types.VARCHAR, 0),
            new SQLHelper.StoredProcedureParameter(password, Types.VARCHAR, 0),
            new SQLHelper.StoredProcedureParameter(login, Types.VARCHAR, 0),
            new SQLHelper.StoredProcedureParameter(new Integer(1), Types.INTEGER, 0),
            new SQLHelper.StoredProcedureParameter("SYSTEMI", Types.VARCHAR, 0),
            errorNumber = new SQLHelper.StoredProcedureParameter(new Integer(0), Types.INTEGER, 2),
            errorMessage = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 2)
        });
        return errorMessage.data;
    }

    @Test
    public void newUserGetsAnIdAndChangesItsPasswordOnlyWithTheCurrentOne() throws Exception {
        // Createusers' call of process_user
        CallableStatement cs = conn.prepareCall(SQLHelper.prepareSQLQuery(1, new String[27], "Si_user_sv.process_user"));
        // The array of 27 nulls sizes the call's placeholders to match the 27 values, which are
        // set in order. 86400000 ms is one day, so the timestamp lies a day in the past.
        Object[] values = { "SYSTEMI", new Integer(0), new Integer(0), "Doe", "", "Jane", "jane@test", "", "", "jdoe", "hash1", "1", "1",
            new Timestamp(System.currentTimeMillis() - 86400000L), null, "Y", "", "N", new Integer(1), "sig", "en_US", new Integer(1), new Integer(1),
            "", null, new Integer(0), "" };
        for (int i = 0; i < values.length; i++)
            cs.setObject(i + 1, values[i]);
        // Parameter 2 returns the new user's id, and parameter 26 returns the error code, with 0
        // meaning success.
        cs.registerOutParameter(2, Types.INTEGER);
        cs.registerOutParameter(26, Types.INTEGER);
        cs.execute();
        assertEquals(0, cs.getInt(26));
        int userId = cs.getInt(2);
        assertEquals(1, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_USERS WHERE USER_ID = " + userId + " AND USER_NAME = 'jdoe'"
            + " AND ENTERPRISE_ID = 1 AND PASSWORD = 'hash1' AND TIMEZONE = 1", 1));
        // Creating the user also archives its first password.
        assertEquals(1, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_USER_PASSWORD_ARCHIVE WHERE USER_ID = " + userId, 1));

        // A wrong current password returns the message; the right one returns null, and the stored
        // password changes.
        assertEquals("Invalid user name or password", updatePassword("hash2", "wrong", "jdoe"));
        assertNull(updatePassword("hash2", "hash1", "jdoe"));
        assertEquals(1, SQLHelper.executeQuery(conn, "SELECT COUNT(*) FROM SI_USERS WHERE USER_ID = " + userId + " AND PASSWORD = 'hash2'", 1));
    }

    @Test
    public void passwordProcedureOfDerbyTellsAWrongPasswordAsAFailure() throws Exception {
        // One-element arrays serve as the out parameters of sp_call.
        int[] code = { 0 };
        String[] text = { null };
        Update_password.sp_call("hash2", "wrong", "SYSTEMI", 1, "SYSTEMI", code, text);
        assertEquals(-20001, code[0]);
        assertEquals("Invalid user name or password", text[0]);
    }
}
