/*
 * Integration tests of the H2 DataAccess driver against the database that TestController.start
 * seeds. They borrow connections from the shared Controller pool and run the Oracle-dialect SQL,
 * package calls and LOB handling of the callers named in their comments, then compare what H2
 * returns with what Oracle would give. withRows opens a transaction on a pooled connection and
 * runs setup statements, and giveBack rolls it back before returning the connection, so inserted
 * rows do not leak into the shared database. rows flattens a query to "|"-joined strings, and ours
 * narrows those to the rows a test inserted itself. Tests that create tables drop them in finally,
 * since the rollback does not remove them.
 */
package com.fendatix.dataaccess.h2.ver2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendatix.systemi.client.servlet.docviewer.jvue.AnnotationsHelper;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.server.push.Connector;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.dataaccess.h2.ver2.util.OracleSql;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Blob;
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

import oracle.sql.CLOB;

import org.junit.BeforeClass;
import org.junit.Test;

/** The H2 DataAccess driver as the pool hands it out: named queries and Java stored procedures. */
public class H2DriverTest {

    @BeforeClass
    public static void start() throws Exception {
        // Every test reaches the pool through Controller.getConnectionPool, so the controller must
        // be started once before any test runs.
        TestController.start();
    }

    @Test
    public void namedQueryListsTheSeededUsersResponsibilities() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        try {
            DataAccess da = Controller.getConnectionPool().getDataAccessDriver(conn);
            // The LinkedHashMap keeps the rows in the order the query returns them, so 196 can
            // check that responsibility 10 comes first.
            final Map resps = new LinkedHashMap();
            // The named query text is a MessageFormat pattern, and {0} becomes the user id 1. An
            // Integer of 1000 or more would be formatted with a grouping separator.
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

    /**
     * Uses the JDBC escape form {call ...} on a pooled connection. Parameters 9 and 10 are only
     * registered, never set, so they are pure OUT. Parameter 7 holds an apostrophe to show the
     * text is bound rather than spliced into SQL.
     */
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
            // The value is read only so that wasNull can be asked. On success the procedure leaves
            // parameter 9 unset, and because nothing was bound there it comes back as SQL NULL.
            cs.getInt(9);
            assertTrue(cs.wasNull());
            cs.close();
            // The doubled quote in the literal matches the single apostrophe bound at parameter 7.
            // USER_ID 1 comes from the 1s bound at parameters 4 to 6.
            assertEquals(1, SQLHelper.executeQuery(conn,
                "SELECT COUNT(*) FROM SI_USER_PROFILES WHERE USER_ID = 1 AND PROFILE_ID = 7 AND PROFILE_VALUE = 'blue'"
                + " AND COMMENTS = 'it''s a test'", 1));
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void profileWithoutValueOrXmlStoresNull() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        try {
            // A null value at parameter 3, together with the null at parameter 8, leaves both
            // PROFILE_VALUE and XML null in the stored row.
            CallableStatement cs = profileCall(conn, 9, null);
            cs.execute();
            cs.close();
            assertEquals(1, SQLHelper.executeQuery(conn,
                "SELECT COUNT(*) FROM SI_USER_PROFILES WHERE USER_ID = 1 AND PROFILE_ID = 9 AND PROFILE_VALUE IS NULL AND XML IS NULL", 1));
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
            // A refused call inserts nothing: no row carries the value 'red'.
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
            // IsMultiLang has no Java procedure behind it, so the call runs in the database, whose
            // function returns "N" for the seeded data.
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
    /** The rows of the test's own lookups (meanings starting "Test "). */
    private static List ours(List rows) {
        // Keeps the order of the rows it is given. The prefix test applies to the whole joined
        // string, so it selects by the first column.
        List l = new ArrayList();
        for (Object r : rows)
            if (r.toString().startsWith("Test "))
                l.add(r);
        return l;
    }

    /**
     * Each element of params is bound with setObject at position i + 1, and an empty array binds
     * nothing. Each column is read with getString, so a SQL NULL is appended as the text "null",
     * while an empty CLOB gives "". Closing the statement in finally also closes its result set.
     */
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
        // Auto-commit off keeps the setup statements in an open transaction that giveBack's
        // rollback undoes. An empty array just opens that transaction. A CREATE TABLE among the
        // statements outlives the rollback, which is why those tests drop their table themselves.
        conn.setAutoCommit(false);
        Statement st = conn.createStatement();
        for (int i = 0; i < inserts.length; i++)
            st.executeUpdate(inserts[i]);
        st.close();
        return conn;
    }

    private static void giveBack(Connection conn) throws SQLException {
        // The rollback must come before setAutoCommit(true). Under JDBC, switching auto-commit
        // during a transaction commits it, which would keep the test rows. Auto-commit is restored
        // so the next borrower gets the connection as the pool handed it out.
        conn.rollback();
        conn.setAutoCommit(true);
        Controller.getConnectionPool().returnConnection(conn);
    }

    @Test
    public void oracleOuterJoinKeepsTheRowsWithoutMatchAndItsParameterJoins() throws Exception {
        // the seeded categories General, Finance, Sales, Operations, Quality, Human Resources (1-6)
        Connection conn = withRows(new String[] {
            "INSERT INTO SI_LOOKUPS (LOOKUP_TYPE, LOOKUP_CODE, MEANING) VALUES ('METRIC_CATEGORY', '7001', 'Test finance')",
            "INSERT INTO SI_LOOKUPS (LOOKUP_TYPE, LOOKUP_CODE, MEANING) VALUES ('METRIC_CATEGORY', '7002', 'Test quality')",
            "INSERT INTO SI_INSTALLED_KC_APP_CATEGORY (CATEGORY_ID, VENDOR_APPLICATION_ID) VALUES ('7001', 7001)" });
        try {
            // Knowledgecartgetpopup's statement
            String sql = "select look.meaning, DECODE(kc.category_id,'','Not Installed','Installed') from si_lookups look,"
                + " si_installed_kc_app_category kc where look.lookup_type = 'METRIC_CATEGORY' and look.lookup_code = kc.category_id(+)"
                + " and kc.vendor_application_id(+) =? order by look.meaning";
            // the product's own categories are seeded too: each stays once, not installed
            List all = rows(conn, sql, new Object[] { new Integer(7001) });
            // With vendor 7001, lookup 7001 finds its row in kc and prints Installed. Lookup 7002
            // has none, so kc.category_id is null and DECODE matches it against '' to give Not
            // Installed.
            assertEquals(Arrays.asList(new String[] { "Test finance|Installed", "Test quality|Not Installed" }), ours(all));
            // The outer join returns as many rows as there are METRIC_CATEGORY lookups, so it
            // neither drops nor duplicates a lookup.
            assertEquals(all.size(), rows(conn, "select meaning from si_lookups where lookup_type = 'METRIC_CATEGORY'", new Object[0]).size());
            // The (+) on vendor_application_id makes the bound value part of the join, not a
            // filter. With 7002, category 7001 finds no matching row and stays listed as Not
            // Installed instead of disappearing.
            assertEquals(Arrays.asList(new String[] { "Test finance|Not Installed", "Test quality|Not Installed" }),
                ours(rows(conn, sql, new Object[] { new Integer(7002) })));
        } finally {
            giveBack(conn);
        }
    }

    @Test
    public void insertAndUpdateThroughExecuteQueryRunAsOnOracle() throws Exception {
        Connection conn = withRows(new String[0]);
        try {
            // Supplierregistration: the login request inserted through PreparedStatement.executeQuery
            PreparedStatement ps = conn.prepareStatement("INSERT INTO JCI_SUPPLIER_LOGIN_REQUEST(REQUEST_ID, REQUESTED_ON, "
                + " SUPPLIER_NAME, COMMENTS) VALUES (?, sysdate, ?, ?)");
            ps.setString(1, "7001");
            ps.setString(2, "Parts Inc");
            ps.setString(3, null);
            // An INSERT run through executeQuery gives an empty result set, as Oracle's driver
            // does, rather than an error. REQUEST_ID is bound as the string "7001" and later
            // matched by the number 7001.
            assertFalse(ps.executeQuery().next());
            ps.close();
            // WorkBenchSetupMgr: a report's template set through Statement.executeQuery
            Statement st = conn.createStatement();
            assertFalse(st.executeQuery("update JCI_SUPPLIER_LOGIN_REQUEST set  SUPPLIER_NAME='Parts Ltd'  where REQUEST_ID=7001").next());
            assertEquals(Arrays.asList(new String[] { "Parts Ltd" }),
                rows(conn, "SELECT SUPPLIER_NAME FROM JCI_SUPPLIER_LOGIN_REQUEST WHERE REQUEST_ID = ?", new Object[] { "7001" }));
            try {
                // The same path still passes on a real failure. An UPDATE naming an unknown column
                // raises H2's error with H2's own code, instead of being turned into an empty
                // result.
                st.executeQuery("update JCI_SUPPLIER_LOGIN_REQUEST set NO_SUCH_COLUMN = 1");
                fail("H2 refuses it");
            } catch (SQLException e) {
                assertEquals(42122, e.getErrorCode());
            }
            st.close();
        } finally {
            giveBack(conn);
        }
    }

    @Test
    public void toCharFormatWithUnderscoresGivesOraclesText() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        // At 14:07:09 the mask 'dd_mm_yyyy HH_MM_SS AM' gives 05_03_2024 02_03_09 PM. Both MM are
        // the month 03, so the minutes never appear, HH is the 12-hour 02, AM prints the meridian
        // PM, and the underscores stay literal.
        try {
            // the rename on re-import (ImportUser, ImportInfolet, ...): MM is the month, as in Oracle
            assertEquals(Arrays.asList(new String[] { "Sales05_03_2024 02_03_09 PM" }), rows(conn,
                "SELECT 'Sales'||to_char(TO_DATE('2024-03-05 14:07:09','YYYY-MM-DD HH24:MI:SS'),'dd_mm_yyyy HH_MM_SS AM') FROM dual",
                new Object[0]));
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void dateOfADateIsTheDay() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        // to_date of a date keeps only the day, so yesterday's midnight prints hh as 12 and mm as
        // the month. The expected text is built the same way with the SimpleDateFormat mask "MM dd
        // yyyy 12:MM".
        try {
            // TO_DATE(SYSDATE - 1) without a format: the day, as Oracle's DD-MON-RR keeps it
            assertEquals(Arrays.asList(new String[] { new java.text.SimpleDateFormat("MM dd yyyy 12:MM").format(new java.util.Date(System.currentTimeMillis() - 86400000L)) }),
                rows(conn, "SELECT TO_CHAR(to_date(sysdate-1),'mm dd yyyy hh:mm') FROM dual", new Object[0]));
            // the package import's date (ConvertData.getSystemDate) is now, to the minute
            long now = new java.text.SimpleDateFormat("MM dd yyyy HH:mm").parse(new com.fendatix.systemi.migrate.iup.ConvertData().getSystemDate(conn)).getTime();
            // getSystemDate is formatted to the minute, so the two-minute tolerance covers that
            // truncation plus the time the call takes.
            assertTrue(Math.abs(System.currentTimeMillis() - now) < 120000L);
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void havingBeforeGroupByCountsTheFailedSignatures() throws Exception {
        // The limit for enterprise 1 becomes 2 failed signatures, and metric 7001 requires a
        // signature. One failed attempt from yesterday is the starting state.
        Connection conn = withRows(new String[] {
            "UPDATE SI_ENT SET ALLOWED_FAILED_SIG_ATTEMPTS = 2 WHERE ENTERPRISE_ID = 1",
            "INSERT INTO SI_METRICS (METRIC_ID, METRIC_NAME, ENTERPRISE_ID, ELECTRONIC_SIGNATURE_REQUIRED) VALUES (7001, 'Signed', 1, 'Y')",
            "INSERT INTO SI_USER_SIGNATURE_AUDIT (USER_ID, INFOLET_ID, SUCCESS_FLAG, TIMESTAMP) VALUES (1, 7001, 'N', SYSDATE - 1)" });
        try {
            // With one failed row the limit is not exceeded. Adding a second failed row at 412
            // makes the check true at 414.
            assertFalse(Connector.isNumberSubmissionsExceeded(conn, 1, 7001));
            conn.createStatement().executeUpdate(
                "INSERT INTO SI_USER_SIGNATURE_AUDIT (USER_ID, INFOLET_ID, SUCCESS_FLAG, TIMESTAMP) VALUES (1, 7001, 'N', SYSDATE)");
            assertTrue(Connector.isNumberSubmissionsExceeded(conn, 1, 7001));
        } finally {
            giveBack(conn);
        }
    }

    @Test
    public void sysdateMinusABoundNumberOfDays() throws Exception {
        Connection conn = withRows(new String[] {
            "INSERT INTO SI_USER_LOGIN_AUDIT (USER_ID, TIMESTAMP) VALUES (1, SYSDATE - 10)" });
        try {
            // Notloggedonusers: the users not logged on in the last ? days
            String sql = "SELECT U.USER_NAME FROM SI_USERS U WHERE U.ENTERPRISE_ID = ? AND UPPER(U.FIRST_NAME) LIKE ?"
                + " AND UPPER(U.LAST_NAME) LIKE ? AND U.USER_ID NOT IN (SELECT USER_ID FROM SI_USER_LOGIN_AUDIT S WHERE"
                + " U.USER_ID = S.USER_ID AND S.TIMESTAMP >= (SYSDATE - ?)) AND U.USER_ID = 1";
            // The bound ? is a number of days subtracted from SYSDATE. The only login was 10 days
            // ago, so with 5 days none falls inside the window and SYSTEMI is listed, while with
            // 30 days that login excludes the user and no row comes back.
            assertEquals(Arrays.asList(new String[] { "SYSTEMI" }),
                rows(conn, sql, new Object[] { new Integer(1), "%", "%", new Integer(5) }));
            assertEquals(Arrays.asList(new String[0]),
                rows(conn, sql, new Object[] { new Integer(1), "%", "%", new Integer(30) }));
        } finally {
            giveBack(conn);
        }
    }

    @Test
    public void integerDivisionsInDateArithmeticAreFractionsOfADay() throws Exception {
        // The second error row is three hours old, outside the two-hour window. Deleting user 1's
        // login audit rows leaves only the record-type-3 row from ten minutes ago, which is why
        // the 30-minute failed-attempt count at 451 is exactly 1. The 7 bound at 453 must divide
        // to 3.5, not the integer 3.
        Connection conn = withRows(new String[] {
            "INSERT INTO SI_APPLICATION_ERROR_LOG (ERROR_TYPE, ERROR_MESSAGE, LAST_UPDATE_DATE) VALUES ('DBERROR', 'Test 1 hour ago', SYSDATE - INTERVAL '1' HOUR)",
            "INSERT INTO SI_APPLICATION_ERROR_LOG (ERROR_TYPE, ERROR_MESSAGE, LAST_UPDATE_DATE) VALUES ('DBERROR', 'Test 3 hours ago', SYSDATE - INTERVAL '3' HOUR)",
            "UPDATE SI_USERS_T SET PASSWORD_LAST_UPDATE_DATE = SYSDATE - 1 WHERE USER_ID = 1",
            "DELETE FROM SI_USER_LOGIN_AUDIT WHERE USER_ID = 1",
            "INSERT INTO SI_USER_LOGIN_AUDIT (USER_ID, RECORD_TYPE, TIMESTAMP) VALUES (1, 3, SYSDATE - INTERVAL '10' MINUTE)" });
        // 2/24 has to be the fraction 1/12 of a day, that is two hours. As integer division it
        // would be 0, and sysdate - 0 would return no rows, since no error is later than now.
        try {
            // Workbenchreport (and Deletetabledata): the errors of the last 2 hours
            assertEquals(Arrays.asList(new String[] { "Test 1 hour ago" }), ours(rows(conn, "SELECT ERROR_MESSAGE FROM SI_APPLICATION_ERROR_LOG"
                + " WHERE ERROR_TYPE = ? AND LAST_UPDATE_DATE >  sysdate - (2/24) ORDER BY CREATION_DATE DESC", new Object[] { "DBERROR" })));
            // the sign-on's failed attempts of the last 30 minutes: sysdate - 30 / ( 24 * 60 )
            assertEquals(1, SignonHelper.getNumberFailedAttempts(conn, 1, 30, "2"));
            // a bound integer divided, as Oracle: 3.5
            assertEquals(Arrays.asList(new String[] { "3.5" }), rows(conn, "SELECT ? / 2 FROM DUAL", new Object[] { new Integer(7) }));
            // a statement that divides nothing goes on as it is
            String plain = "select to_char(creation_date,'MM/DD/YY HH:MI AM') /*+ FIRST_ROWS */ from si_user_tasks -- a/b";
            // The only slashes sit inside a string literal, a hint and a line comment, so
            // OracleSql.toH2 returns the statement unchanged.
            assertEquals(plain, OracleSql.toH2(plain));
        } finally {
            giveBack(conn);
        }
    }

    @Test
    public void dateColumnsKeepTheWholeSecondsOfABoundTimeStamp() throws Exception {
        Connection conn = withRows(new String[0]);
        try {
            // The .7 of a second is there to show that a DATE column drops the fraction rather
            // than rounding up to 14:07:10.
            java.sql.Timestamp at = java.sql.Timestamp.valueOf("2024-03-05 14:07:09.7");
            // a run date bound into a DATE column (MetricListener, InfoletRunner): Oracle drops the fraction
            PreparedStatement ps = conn.prepareStatement("INSERT INTO SI_USER_LOGIN_AUDIT (USER_ID, RECORD_TYPE, TIMESTAMP) VALUES (?, ?, ?)");
            ps.setInt(1, 7001);
            ps.setInt(2, 1);
            // Bound into the DATE column TIMESTAMP, the value is stored as 14:07:09. The query at
            // 476 finds the row because 14:07:09.0 < 14:07:09.7.
            ps.setTimestamp(3, at);
            ps.executeUpdate();
            ps.close();
            // compared with a time stamp, the DATE is compared to its fraction
            assertEquals(Arrays.asList(new String[] { "2024-03-05 14:07:09" }),
                rows(conn, "SELECT TIMESTAMP FROM SI_USER_LOGIN_AUDIT WHERE USER_ID = 7001 AND TIMESTAMP < ?", new Object[] { at }));
            // a package procedure's DATE (an infolet group starting then)
            CallableStatement cs = conn.prepareCall("{call si_metric_sv.process_metric_groups(?,?,?,?,?,?,?,?,?,?,?,?,?)}");
            // Parameter 1 is both set to null and registered at 490, so it works as IN OUT.
            // Parameter 6 carries the same fractional time stamp as the start date.
            cs.setNull(1, Types.INTEGER);
            cs.setInt(2, 1);
            cs.setString(3, "SYSTEMI");
            cs.setString(4, "Test group 7001");
            cs.setString(5, null);
            cs.setTimestamp(6, at);
            cs.setNull(7, Types.TIMESTAMP);
            cs.setInt(8, 1);
            cs.setInt(9, 1);
            cs.setString(10, null);
            cs.setString(11, null);
            cs.registerOutParameter(1, Types.INTEGER);
            cs.registerOutParameter(12, Types.INTEGER);
            cs.registerOutParameter(13, Types.VARCHAR);
            cs.execute();
            // The procedure reports 0 in parameter 12 here. The START_DATE it stored is checked at
            // 496 to have lost the fraction too.
            assertEquals(0, cs.getInt(12));
            cs.close();
            assertEquals(Arrays.asList(new String[] { "2024-03-05 14:07:09" }),
                rows(conn, "SELECT START_DATE FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME = ?", new Object[] { "Test group 7001" }));
        } finally {
            giveBack(conn);
        }
    }

    @Test
    public void packageFunctionWithoutParentheses() throws Exception {
        // Locale '1' is the default id returned by Si_I18n_Sv.getDefaultLocaleId, as the expected
        // rows show.
        Connection conn = withRows(new String[] {
            "INSERT INTO SI_ENABLED_LOCALES (LOCALE_ID, DESCRIPTION) VALUES ('1', 'English (United States)')",
            "INSERT INTO SI_ENABLED_LOCALES (LOCALE_ID, DESCRIPTION) VALUES ('7001', 'Deutsch')" });
        // The package function is called without parentheses. The default locale is left out of
        // the first SELECT and added back by the UNION with DEFAULT as its description, while 7001
        // keeps its own. Both columns are ordered by locale_id.
        try {
            // Createlovvalues: the enabled locales, the default one as DEFAULT
            assertEquals(Arrays.asList(new String[] { "1|DEFAULT", "7001|Deutsch" }), rows(conn,
                "SELECT LOCALE_ID, DESCRIPTION FROM SI_ENABLED_LOCALES WHERE locale_id NOT IN (SELECT Si_I18n_Sv.getDefaultLocaleId FROM dual)"
                + " UNION SELECT Si_I18n_Sv.getDefaultLocaleId,'DEFAULT' FROM dual  ORDER BY locale_id", new Object[0]));
        } finally {
            giveBack(conn);
        }
    }

    @Test
    public void tablespaceClauseOfTheInstallersSql() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        Statement st = conn.createStatement();
        try {
            // Auto-commit stays on here, so the table is created and dropped outside any
            // transaction and giveBack is not needed.
            st.executeUpdate("CREATE TABLE SQL7001_NOTES (NOTE_ID NUMBER, NOTE VARCHAR2(200)) TABLESPACE USERS");
            // The TABLESPACE clause is accepted on both the table and the index. The index is
            // real: the duplicate NOTE_ID at 527 has to fail.
            st.executeUpdate("CREATE UNIQUE INDEX SQL7001_NOTES_U1 ON SQL7001_NOTES (NOTE_ID) TABLESPACE USERS");
            st.executeUpdate("INSERT INTO SQL7001_NOTES VALUES (1, 'a')");
            try {
                st.executeUpdate("INSERT INTO SQL7001_NOTES VALUES (1, 'b')");
                fail("the unique index is there");
            } catch (SQLException e) {
                // expected
            }
        } finally {
            // The drop runs in finally, so a failed assertion does not leave the table for the
            // next run.
            st.executeUpdate("DROP TABLE SQL7001_NOTES");
            st.close();
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    @Test
    public void rowidIsReadAndBoundBackAsManagedataDoes() throws Exception {
        Connection conn = withRows(new String[] {
            "CREATE TABLE SQL7001_DATA (CODE NUMBER, MEANING VARCHAR2(20))",
            "INSERT INTO SQL7001_DATA VALUES (1, 'one')",
            "INSERT INTO SQL7001_DATA VALUES (2, 'two')" });
        try {
            // a data table edited with Managedata
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT CODE, ROWID  FROM SQL7001_DATA ORDER BY 1");
            rs.next();
            rs.next();
            // After two next() calls the cursor is on CODE 2, and its ROWID is read as a string.
            String two = rs.getString("ROWID");
            st.close();
            PreparedStatement ps = conn.prepareStatement("update SQL7001_DATA set MEANING =? where rowid=?");
            ps.setString(1, "zwei");
            // The ROWID goes back as a string and must find exactly the one row, so only MEANING
            // of code 2 changes.
            ps.setString(2, two);
            assertEquals(1, ps.executeUpdate());
            ps.close();
            assertEquals(Arrays.asList(new String[] { "1|one", "2|zwei" }),
                rows(conn, "SELECT CODE, MEANING FROM SQL7001_DATA ORDER BY 1", new Object[0]));
        } finally {
            // The drop comes before giveBack, so the statement runs while the connection is still
            // borrowed.
            conn.createStatement().executeUpdate("DROP TABLE SQL7001_DATA");
            giveBack(conn);
        }
    }

    @Test
    public void connectByWalksTheHierarchyAndItsPaths() throws Exception {
        // The table is created so the foreign-key query has columns to read. Org entities 7001 ->
        // 7002 -> 7003 form one chain, and 7004 stands apart with its own location.
        Connection conn = withRows(new String[] {
            "CREATE TABLE SQL7001_COLS (CONSTRAINT_NAME VARCHAR2(30), COLUMN_NAME VARCHAR2(30), REF_COLUMN_NAME VARCHAR2(30), POSITION NUMBER)",
            "INSERT INTO SI_ORG_ENTITIES (ORG_ENTITY_ID, PARENT_ORG_ENTITY_ID, LOCATION_ID, ENTERPRISE_ID) VALUES (7001, NULL, 7101, 1)",
            "INSERT INTO SI_ORG_ENTITIES (ORG_ENTITY_ID, PARENT_ORG_ENTITY_ID, LOCATION_ID, ENTERPRISE_ID) VALUES (7002, 7001, 7102, 1)",
            "INSERT INTO SI_ORG_ENTITIES (ORG_ENTITY_ID, PARENT_ORG_ENTITY_ID, LOCATION_ID, ENTERPRISE_ID) VALUES (7003, 7002, 7101, 1)",
            "INSERT INTO SI_ORG_ENTITIES (ORG_ENTITY_ID, PARENT_ORG_ENTITY_ID, LOCATION_ID, ENTERPRISE_ID) VALUES (7004, NULL, 7104, 1)",
            "INSERT INTO SQL7001_COLS VALUES ('FK1', 'A', 'X', 1)",
            "INSERT INTO SQL7001_COLS VALUES ('FK1', 'B', 'Y', 2)",
            "INSERT INTO SQL7001_COLS VALUES ('FK2', 'C', 'Z', 1)" });
        try {
            // IupExportApplication: the locations of an entity and of all below it
            assertEquals(Arrays.asList(new String[] { "7101", "7102" }), rows(conn, "SELECT DISTINCT location_id  FROM si_org_entities"
                + " START WITH  org_entity_id=7001 CONNECT BY   PRIOR org_entity_id=PARENT_ORG_ENTITY_ID ORDER BY 1", new Object[0]));
            // IupXMLImportDbobject's shape: the columns of a foreign key, joined by SYS_CONNECT_BY_PATH
            String sql = "SELECT constraint_name,CONSTRAINT_COLUMN_NAME,REF_COLUMN_NAME FROM (SELECT constraint_name,"
                + "LTRIM(sys_connect_by_path(column_name,', '),', ') CONSTRAINT_COLUMN_NAME,"
                + " LTRIM(sys_connect_by_path(ref_column_name,', '),', ')  REF_COLUMN_NAME  FROM (SELECT constraint_name, column_name,"
                + " ref_column_name, position, row_number() OVER(PARTITION BY constraint_name  ORDER BY position DESC) rn_desc"
                + " FROM SQL7001_COLS WHERE constraint_name LIKE ?) WHERE rn_desc = 1\tSTART WITH  position = 1  \tCONNECT BY PRIOR"
                + " constraint_name =constraint_name  AND PRIOR position = position-1  ) WHERE CONSTRAINT_COLUMN_NAME=?";
            // Walking down from 7001 visits locations 7101, 7102 and 7101, so DISTINCT gives the
            // two values at 579, and 7104 of the separate root 7004 never appears. In the second
            // query, FK1's path runs from A (position 1) to B (position 2), so the row with
            // rn_desc = 1 carries ", A, B" and LTRIM makes it "A, B". FK2's path is only "C",
            // which fails the outer WHERE.
            assertEquals(Arrays.asList(new String[] { "FK1|A, B|X, Y" }), rows(conn, sql, new Object[] { "FK%", "A, B" }));
        } finally {
            // The rollback comes before the DROP. Otherwise the DDL would commit the org entity
            // rows inserted into the shared SI_ORG_ENTITIES table.
            conn.rollback();
            conn.createStatement().executeUpdate("DROP TABLE SQL7001_COLS");
            giveBack(conn);
        }
    }

    @Test
    public void lobsThatASelectReturnedAreWrittenIntoTheirRow() throws Exception {
        Connection conn = withRows(new String[] {
            "INSERT INTO SI_EMAIL_QUEUE (MESSAGE_ID, ENTERPRISE, MESSAGE_LONG, SENT_RECIPIENTS) VALUES (7001, 1, empty_blob(), NULL)" });
        try {
            DataAccess da = Controller.getConnectionPool().getDataAccessDriver(conn);
            // EmailTask's long body: the BLOB is written, then bound to the UPDATE of its row
            Statement st = conn.createStatement();
            // The row was inserted with empty_blob(), so the select hands back an empty BLOB that
            // da.put can fill.
            ResultSet rs = st.executeQuery("select message_long from si_email_queue where message_id = 7001 and enterprise = 1");
            rs.next();
            Blob b = rs.getBlob(1);
            st.close();
            da.put(b, "long body".getBytes("UTF-8"));
            PreparedStatement up = conn.prepareStatement("UPDATE SI_EMAIL_QUEUE SET MESSAGE_LONG = ? WHERE MESSAGE_ID = ? AND ENTERPRISE = ?");
            // The BLOB written at 608 is bound to the UPDATE of its own row, which must touch
            // exactly one row.
            up.setBlob(1, b);
            up.setLong(2, 7001);
            up.setInt(3, 1);
            assertEquals(1, up.executeUpdate());
            up.close();
            // its sent recipients: emptied, then written through the CLOB of a SELECT ... FOR UPDATE alone
            SQLHelper.executeUpdate(conn, "UPDATE SI_EMAIL_QUEUE SET LAST_UPDATE_DATE=SYSDATE, SENT_RECIPIENTS = empty_clob() WHERE MESSAGE_ID =7001");
            // SENT_RECIPIENTS is first reset to an empty CLOB so that the SELECT ... FOR UPDATE
            // returns a CLOB that setClob can write.
            SQLHelper.setClob(SQLHelper.getClob(conn, "select sent_recipients from si_email_queue where message_id = 7001 and enterprise = 1 for update"),
                "a@example.org,b@example.org");
            // UTF8TOSTRING decodes the stored bytes, which shows the BLOB holds exactly the UTF-8
            // of "long body".
            assertEquals(Arrays.asList(new String[] { "long body|a@example.org,b@example.org" }), rows(conn,
                "SELECT UTF8TOSTRING(MESSAGE_LONG), SENT_RECIPIENTS FROM SI_EMAIL_QUEUE WHERE MESSAGE_ID = 7001", new Object[0]));
        } finally {
            giveBack(conn);
        }
    }

    @Test
    public void oracleClobCastOfMetricListenerWritesTheResultRow() throws Exception {
        Connection conn = withRows(new String[] {
            "CREATE TABLE SQL7001_RESULTS (INSTANCE_ID NUMBER, NOTES CLOB)",
            "INSERT INTO SQL7001_RESULTS VALUES (1, empty_clob())",
            "INSERT INTO SQL7001_RESULTS VALUES (2, empty_clob())" });
        try {
            // MetricListener: the rows it overwrites, their CLOB cast, written, bound back by ROWID
            Statement st = conn.createStatement();
            // Only INSTANCE_ID 2 passes the WHERE, so the single row read is the one that gets
            // written. Row 1 keeps its empty CLOB, which reads as "" at 646.
            ResultSet rs = st.executeQuery("SELECT ROWID ,NOTES FROM SQL7001_RESULTS WHERE INSTANCE_ID != 1 FOR UPDATE OF INSTANCE_ID NOWAIT");
            assertTrue(rs.next());
            // The cast succeeds only if the driver returns the CLOB as an oracle.sql.CLOB.
            CLOB clob = (CLOB)rs.getClob(2);
            OutputStream os = clob.getAsciiOutputStream();
            os.write("noted".getBytes());
            os.close();
            PreparedStatement ps = conn.prepareStatement("UPDATE SQL7001_RESULTS SET NOTES = ? WHERE ROWID=?");
            ps.setClob(1, clob);
            // The ROWID is read as an object from the still-open result set, so st is closed only
            // after the update at 645.
            ps.setObject(2, rs.getObject(1));
            assertEquals(1, ps.executeUpdate());
            st.close();
            assertEquals(Arrays.asList(new String[] { "1|", "2|noted" }),
                rows(conn, "SELECT INSTANCE_ID, NOTES FROM SQL7001_RESULTS ORDER BY 1", new Object[0]));
        } finally {
            conn.createStatement().executeUpdate("DROP TABLE SQL7001_RESULTS");
            giveBack(conn);
        }
    }

    @Test
    public void oracleBlobOfANewAnnotationCarriesTheMarkup() throws Exception {
        Connection conn = Controller.getConnectionPool().getConnection("H2DriverTest");
        // Auto-commit is turned off here rather than through withRows, because the save runs with
        // no setup rows.
        conn.setAutoCommit(false);
        String id = null;
        try {
            // the viewer's markup: si_edms_sv.process_annotations hands back the BLOB (cast to oracle.sql.BLOB)
            id = AnnotationsHelper.saveMarkupToDB(conn, "7001", new ByteArrayInputStream("<markup/>".getBytes("UTF-8")), 1);
            // The id returned by saveMarkupToDB finds the row, and the BLOB decodes back to the
            // markup sent in.
            assertEquals(Arrays.asList(new String[] { "7001|<markup/>" }), rows(conn,
                "SELECT DOCUMENT_ID, UTF8TOSTRING(ANNOTATION) FROM SI_DMS_ANNOTATIONS WHERE ANNOTATION_ID = ?", new Object[] { id }));
        } finally {
            // Deleting and committing before giveBack leaves no annotation for document 7001,
            // whether or not the save committed its row.
            conn.createStatement().executeUpdate("DELETE FROM SI_DMS_ANNOTATIONS WHERE DOCUMENT_ID = '7001'");
            conn.commit();
            giveBack(conn);
        }
    }

    @Test
    public void numbersAreReadAsOraclesDriverGivesThem() throws Exception {
        // a NUMBER column without precision, as a metric's result columns whose values the report
        // parameter pop-up offers (getString), and the arithmetic on it
        Connection conn = withRows(new String[] {
            "INSERT INTO SI_LOOKUPS_T (LOOKUP_TYPE, LOOKUP_CODE, MEANING, FACTOR) VALUES ('TEST_NUMBERS', 'A', 'Test total', 1200)",
            "INSERT INTO SI_LOOKUPS_T (LOOKUP_TYPE, LOOKUP_CODE, MEANING, FACTOR) VALUES ('TEST_NUMBERS', 'B', 'Test share', 1.5)" });
        try {
            // Rows are ordered by FACTOR, so 1.5 comes first. Values print without trailing zeros,
            // as Oracle's NUMBER does: 1.5 * 2 gives 3, 1.5 / 4 gives 0.375 and 1200 / 4 gives
            // 300. The mask FM9990.00 pads to two decimals.
            assertEquals(Arrays.asList(new String[] { "1.5|3|0.375|1.50", "1200|2400|300|1200.00" }), rows(conn, "SELECT FACTOR, FACTOR * 2, FACTOR / 4,"
                + " TO_CHAR(FACTOR, 'FM9990.00') FROM SI_LOOKUPS_T WHERE LOOKUP_TYPE = ? AND FACTOR IS NOT NULL ORDER BY FACTOR", new Object[] { "TEST_NUMBERS" }));
            PreparedStatement ps = conn.prepareStatement("SELECT FACTOR FROM SI_LOOKUPS_T WHERE LOOKUP_TYPE = ? ORDER BY FACTOR");
            ps.setString(1, "TEST_NUMBERS");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            // the fraction is dropped, not rounded
            assertEquals(1, rs.getInt(1));
            // 1.5 read as long gives 1, as getInt did on the line before.
            assertEquals(1L, rs.getLong("FACTOR"));
            assertTrue(rs.next());
            // a BigDecimal of scale 0, as Oracle's driver gives it
            assertEquals(new BigDecimal("1200"), rs.getObject("FACTOR"));
            // BigDecimal.equals also compares scale, so the value read at 690 must be 1200 with
            // scale 0. Something like 1200.0 would fail there.
            assertEquals("1200", rs.getBigDecimal(1).toString());
            ps.close();
            // an OUT parameter
            CallableStatement cs = conn.prepareCall("{? = call ? / 2}");
            // The "{? = call ? / 2}" form returns a plain expression as the OUT value. 2400 / 2
            // gives "1200" with no fraction.
            cs.registerOutParameter(1, Types.NUMERIC);
            cs.setInt(2, 2400);
            cs.execute();
            assertEquals("1200", cs.getString(1));
            cs.setInt(2, 3);
            cs.execute();
            // After rebinding parameter 2 to 3 and running again, the result is 1.5, and getInt
            // drops the fraction to 1.
            assertEquals(1, cs.getInt(1));
            cs.close();
        } finally {
            giveBack(conn);
        }
    }
}
