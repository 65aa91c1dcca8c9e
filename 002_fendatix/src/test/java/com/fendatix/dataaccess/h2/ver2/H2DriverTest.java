package com.fendatix.dataaccess.h2.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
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

    /** Runs a statement on a pooled connection and gives its rows, each as its columns joined by "|". */
    private static List rows(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ResultSet rs = ps.executeQuery();
            List rows = new ArrayList();
            while (rs.next()) {
                StringBuffer row = new StringBuffer();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(row.toString());
            }
            return rows;
        } finally {
            ps.close();
        }
    }

    /** Test rows of the current test, undone when the connection goes back. */
    private static Connection withRows(String[] inserts) throws SQLException {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        conn.setAutoCommit(false);
        Statement st = conn.createStatement();
        for (int i = 0; i < inserts.length; i++)
            st.executeUpdate(inserts[i]);
        st.close();
        return conn;
    }

    private static void giveBack(Connection conn) throws SQLException {
        conn.rollback();
        conn.setAutoCommit(true);
        Controller.getConnectionPool().returnConnection(conn);
    }

    @Test
    public void oracleOuterJoinKeepsTheRowsWithoutMatchAndItsParameterJoins() throws Exception {
        Connection conn = withRows(new String[] {
            "INSERT INTO SI_LOOKUPS (LOOKUP_TYPE, LOOKUP_CODE, MEANING) VALUES ('METRIC_CATEGORY', '7001', 'Finance')",
            "INSERT INTO SI_LOOKUPS (LOOKUP_TYPE, LOOKUP_CODE, MEANING) VALUES ('METRIC_CATEGORY', '7002', 'Quality')",
            "INSERT INTO SI_INSTALLED_KC_APP_CATEGORY (CATEGORY_ID, VENDOR_APPLICATION_ID) VALUES ('7001', 7001)" });
        try {
            // Knowledgecartgetpopup's statement
            String sql = "select look.meaning, DECODE(kc.category_id,'','Not Installed','Installed') from si_lookups look,"
                + " si_installed_kc_app_category kc where look.lookup_type = 'METRIC_CATEGORY' and look.lookup_code = kc.category_id(+)"
                + " and kc.vendor_application_id(+) =? order by look.meaning";
            assertEquals(Arrays.asList(new String[] { "Finance|Installed", "Quality|Not Installed" }),
                rows(conn, sql, new Object[] { new Integer(7001) }));
            assertEquals(Arrays.asList(new String[] { "Finance|Not Installed", "Quality|Not Installed" }),
                rows(conn, sql, new Object[] { new Integer(7002) }));
        } finally {
            giveBack(conn);
        }
    }
}
