package com.fendatix.dataaccess.h2.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The H2 DataAccess driver as the pool hands it out: named queries and Java stored procedures. */
public class H2DriverTest {

    @BeforeClass
    public static void start() throws Exception {
        TestController.start();
    }

    @Test
    public void namedQueryListsTheSeededUsersResponsibilities() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        try {
            DataAccess da = Controller.getConnectionPool().getDataAccessDriver(conn);
            final Map resps = new LinkedHashMap();
            SQLHelper.executeQuery(conn,
                MessageFormat.format(da.getQueryString("get_user_reponsibilities"), new Object[] { new Integer(1) }),
                new ResultHandler() {
                    public void handle(ResultSet rs) throws SQLException {
                        while (rs.next())
                            resps.put(new Integer(rs.getInt(1)), rs.getString(2));
                    }
                });
            assertEquals(15, resps.size());
            assertEquals("Manage Users", resps.get(new Integer(10)));
            assertEquals(new Integer(10), resps.keySet().iterator().next());
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    private static CallableStatement profileCall(Connection conn, int profileId, String value) throws SQLException {
        CallableStatement cs = conn.prepareCall("{call SI_USER_SV.process_user_profiles(?,?,?,?,?,?,?,?,?,?)}");
        cs.setInt(1, profileId);
        cs.setNull(2, Types.INTEGER);
        cs.setString(3, value);
        cs.setInt(4, 1);
        cs.setInt(5, 1);
        cs.setInt(6, 1);
        cs.setString(7, "it's a test");
        cs.setString(8, null);
        cs.registerOutParameter(9, Types.INTEGER);
        cs.registerOutParameter(10, Types.VARCHAR);
        return cs;
    }

    @Test
    public void packageCallReachesTheJavaStoredProcedure() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        try {
            CallableStatement cs = profileCall(conn, 7, "blue");
            cs.execute();
            cs.getInt(9);
            assertTrue(cs.wasNull());
            cs.close();
            assertEquals(1, SQLHelper.executeQuery(conn,
                "SELECT COUNT(*) FROM SI_USER_PROFILES WHERE USER_ID = 1 AND PROFILE_ID = 7 AND PROFILE_VALUE = 'blue'"
                + " AND COMMENTS = 'it''s a test'", 1));
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void javaStoredProcedureReportsErrorsThroughOutParameters() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        try {
            CallableStatement cs = profileCall(conn, 0, "red");
            cs.execute();
            assertEquals(-1, cs.getInt(9));
            assertEquals("Invalid profile id 0", cs.getString(10));
            cs.close();
            assertEquals(0, SQLHelper.executeQuery(conn,
                "SELECT COUNT(*) FROM SI_USER_PROFILES WHERE PROFILE_VALUE = 'red'", 1));
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void callWithoutJavaProcedureGoesToTheDatabase() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        try {
            CallableStatement cs = conn.prepareCall("{? = call IsMultiLang()}");
            cs.registerOutParameter(1, Types.VARCHAR);
            cs.execute();
            assertEquals("N", cs.getString(1));
            cs.close();
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }
}
