/*
 * Calls stored procedures through JDBC on the database that TestController starts, then checks
 * their effect with counting queries. The controller is started once for the class. Each test
 * borrows a pooled connection; afterwards the connection is rolled back and returned. Most calls
 * go through call(), which builds a call statement with one marker per value and treats the last
 * two parameters as the error code and message outputs. Each test then reads outputs by position
 * and counts rows with count().
 */
package com.fendatix.dataaccess.derby.ver10.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Java stored procedures of SI_DMS_SV, SI_ENT_SV, SI_MULTIORG_SV, SI_IUP_SV, SI_LABELS_SV,
 * SI_I18N_SV and DBMS_SQL on H2, called as their callers call them (their servants and importers
 * need a request or an installer run): through the pooled connection's prepareCall, with the
 * callers' parameter order.
 */
public class PackageProceduresTest {

    /**
     * connect sets this before each test, and release rolls it back and returns it to the pool
     * after the test.
     */
    private Connection conn;

    @BeforeClass
    public static void start() throws Exception {
        TestController.start();
    }

    @Before
    public void connect() throws Exception {
        conn = Controller.getConnectionPool().getConnection("PackageProceduresTest");
    }

    @After
    public void release() throws Exception {
        // The rollback is issued while the test still holds the connection, before the connection
        // goes back to the pool.
        conn.rollback();
        Controller.getConnectionPool().returnConnection(conn);
    }

    /** Calls the procedure with the values; the last two parameters are the error code and message. */
    private CallableStatement call(String procedure, Object... values) throws SQLException {
        // For three values the text is "call P (?,?,?)". Every value is bound with setObject,
        // including the two trailing ones. With n values, position n-1 is then registered as an
        // INTEGER output and position n as a VARCHAR output, so their bound values act as in-out
        // inputs.
        StringBuffer sql = new StringBuffer("call ").append(procedure).append(" (");
        for (int i = 0; i < values.length; i++)
            sql.append(i == 0 ? "?" : ",?");
        CallableStatement cs = conn.prepareCall(sql.append(')').toString());
        for (int i = 0; i < values.length; i++)
            cs.setObject(i + 1, values[i]);
        cs.registerOutParameter(values.length - 1, Types.INTEGER);
        cs.registerOutParameter(values.length, Types.VARCHAR);
        cs.execute();
        return cs;
    }

    /**
     * Returns the int that SQLHelper.executeQuery gives for the query. Every caller passes a query
     * whose single column is a count.
     */
    private int count(String sql) {
        return SQLHelper.executeQuery(conn, sql, 1);
    }

    /**
     * Start dates come from the client clock at the moment of the call.
     */
    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    @Test
    public void dmsCategoryIsInsertedUpdatedAndDeletedByMode() throws Exception {
        // Documentcatedit's form: id, name, value, enterprise, action, by, by, comments, xml, code, message
        CallableStatement cs = call("SI_DMS_SV.process_dms_Category", 0, "Drawings", "dwg", "1", "INSERT", 1, 1, null, null, 0, "");
        // With 11 values, the error code is at position 10, and 0 means success. Position 1 is
        // passed as 0 and read back as the new category id.
        assertEquals(0, cs.getInt(10));
        int id = cs.getInt(1);
        assertEquals(1, count("SELECT COUNT(*) FROM SI_DMS_CATEGORIES WHERE CATEGORY_ID = '" + id + "' AND CATEGORY_NAME = 'Drawings' AND VALUE = 'dwg'"));
        // A subcategory row is added so the DELETE below can be shown to remove it together with
        // the category.
        call("SI_DMS_SV.process_dms_subCategory", id, 5, "INSERT", 1, 1, null, null, 0, "");
        // Doccatgedit's form has no value
        assertEquals(0, call("SI_DMS_SV.process_dms_Category", id, "Plans", 1, "UPDATE", 1, 1, null, null, 0, "").getInt(9));
        // The UPDATE form has ten values, so its error code is at position 9 rather than 10.
        assertEquals(1, count("SELECT COUNT(*) FROM SI_DMS_CATEGORIES WHERE CATEGORY_ID = '" + id + "' AND CATEGORY_NAME = 'Plans'"));
        call("SI_DMS_SV.process_dms_Category", id, "Plans", 1, "DELETE", 1, 1, null, null, 0, "");
        // The DELETE removes the category row and also its rows in SI_DMS_CAT_SUBCATEGORIES.
        assertEquals(0, count("SELECT COUNT(*) FROM SI_DMS_CATEGORIES WHERE CATEGORY_ID = '" + id + "'"));
        assertEquals(0, count("SELECT COUNT(*) FROM SI_DMS_CAT_SUBCATEGORIES WHERE CATEGORY_ID = '" + id + "'"));

        // An UPDATE of an id that has no row does not throw. The procedure returns -20001 in the
        // code output and a message in the message output.
        cs = call("SI_DMS_SV.process_dms_Category", 424242, "Nothing", 1, "UPDATE", 1, 1, null, null, 0, "");
        assertEquals(-20001, cs.getInt(9));
        assertEquals("No row of SI_DMS_CATEGORIES to update", cs.getString(10));
    }

    @Test
    public void enterpriseRelationJoinsTwoEnterprisesByName() throws Exception {
        // Twenty-six values put the error code at position 25 and the message at 26. Position 1
        // returns the new enterprise id, which must be 100 or more.
        CallableStatement cs = call("Si_ent_sv.process_enterprise", 0, "Supplier Inc", "supplier.test", 80, "localhost", "db", "2", "H2", "Direct",
            null, null, null, 1, null, 3, 1, now(), null, 1, 1, null, null, null, null, 0, "");
        assertEquals(0, cs.getInt(25));
        int supplier = cs.getInt(1);
        // Both ends of the relation are given by name. The relation id comes back in position 1,
        // and the view shows SYSTEMI as enterprise 1.
        cs = call("SI_ENT_SV.process_ent_relation", 0, "SYSTEMI", "Supplier Inc", now(), null, 1, 1, null, null, 0, "");
        assertEquals(0, cs.getInt(10));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_ENT_RELATIONS_V WHERE RELATIONSHIP_ID = " + cs.getInt(1)
            + " AND SOURCE_ENTERPRISE_ID = 1 AND DESC_ENTERPRISE_NAME = 'Supplier Inc'"));
        assertTrue(supplier >= 100);

        // An unknown enterprise name does not throw; it comes back as a message in position 11.
        cs = call("SI_ENT_SV.process_ent_relation", 0, "SYSTEMI", "Nobody", now(), null, 1, 1, null, null, 0, "");
        assertEquals("Enterprise Nobody does not exist", cs.getString(11));
    }

    @Test
    public void archiveCountsThenMovesTheOldResults() throws Exception {
        // A metric is seeded with a 50-day archive interval. Its results table gets one row
        // completed 40 days ago and one completed now.
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, APPLICATION_ID, METRIC_NAME, ARCHIVE_FLAG, METRIC_READY_FLAG,"
            + " ARCHIVE_PERIOD_INTERVAL, ARCHIVE_PERIOD_INTERVAL_TYPE, RESULT_TABLE_NAME) VALUES (9101, 1, 3, 'Old', 'Y', 'Y', 50, '2', 'SI_9101_T')");
        SQLHelper.executeUpdate(conn, "CREATE TABLE SI_9101_T (METRIC_ID NUMBER(19), METRIC_COMPLETED_DATE DATE)");
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_9101_T (METRIC_ID, METRIC_COMPLETED_DATE) VALUES (9101, SYSDATE - 40)");
        SQLHelper.executeUpdate(conn, "INSERT INTO SI_9101_T (METRIC_ID, METRIC_COMPLETED_DATE) VALUES (9101, SYSDATE)");
        // GetArchiveNum's form: period, unit, enterprise, application, group, category, name, progress, count, code, message;
        // without a period each infolet's own (50 days) counts, -1 is "All"
        assertEquals(0, call("si_ent_sv.calculate_archive_totals", -1, -1, 1, -1, -1, -1, "", 0, 0, 0, "").getInt(9));
        // 30 days (unit 2)
        CallableStatement cs = call("si_ent_sv.calculate_archive_totals", 30, 2, 1, 3, -1, -1, "", 0, 0, 0, "");
        // The earlier call used each infolet's own 50 days, under which the 40-day-old row is too
        // young, and it reported 0. With a 30-day period that row qualifies and the current one
        // does not, so the count at position 9 is 1. Position 8 returns a progress record id.
        assertEquals(0, cs.getInt(10));
        assertEquals(1, cs.getInt(9));
        int progress = cs.getInt(8);
        // Archiving passes the progress id from the count call, so that record tracks the move.
        cs = call("si_ent_sv.execute_archive", 30, 2, 1, 3, 0, 0, "", "USERS", progress, 0, "");
        assertEquals(0, cs.getInt(10));
        // One row stays, the old row is now in the _ARCH table, and the progress record shows one
        // moved row.
        assertEquals(1, count("SELECT COUNT(*) FROM SI_9101_T"));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_9101_T_ARCH WHERE METRIC_COMPLETED_DATE < SYSDATE - 30"));
        assertEquals(1, count("SELECT CURRENT_COUNT FROM SI_METRIC_ARCHIVE_PROGRESS WHERE PROGRESS_ID = " + progress));
    }

    @Test
    public void orgEntityChildrenEndWithTheirParent() throws Exception {
        // Createorgentities' form: mode, enterprise, id, name, description, level, parent, location, calendar, use parent's, start, end, ...
        CallableStatement cs = call("SI_MULTIORG_SV.PROCESS_ORG_ENTITIES", "INSERT", 1, 0, "Europe", "d", 0, 0, 0, 0, "N", now(), null, 1, 1, null, null, 0, "");
        // Position 3 is in-out and returns the new entity id. Each child names its parent at
        // position 7 and passes Y in the use-parent's flag.
        int europe = cs.getInt(3);
        cs = call("SI_MULTIORG_SV.PROCESS_ORG_ENTITIES", "INSERT", 1, 0, "France", "d", 0, europe, 0, 0, "Y", now(), null, 1, 1, null, null, 0, "");
        int france = cs.getInt(3);
        call("SI_MULTIORG_SV.PROCESS_ORG_ENTITIES", "INSERT", 1, 0, "Paris", "d", 0, france, 0, 0, "Y", now(), null, 1, 1, null, null, 0, "");
        assertEquals(3, count("SELECT COUNT(*) FROM SI_ORG_ENTITIES WHERE ORG_ENTITY_NAME IN ('Europe', 'France', 'Paris') AND END_DATE IS NULL"));
        // This end date is one day (86,400,000 ms) after now.
        Timestamp end = new Timestamp(System.currentTimeMillis() + 86400000L);
        // Ending Europe also sets end dates on its child France and its grandchild Paris. Europe's
        // own end date is not checked here.
        assertEquals(0, call("SI_MULTIORG_SV.UPDATE_ORG_CHILD_END_DATE", europe, end, 0, "").getInt(3));
        assertEquals(2, count("SELECT COUNT(*) FROM SI_ORG_ENTITIES WHERE ORG_ENTITY_NAME IN ('France', 'Paris') AND END_DATE IS NOT NULL"));

        // Orglinkuserstorole: a user of an org role, added then removed
        cs = call("SI_MULTIORG_SV.PROCESS_ORG_ROLE", "INSERT", 0, france, 5, 1, 1, null, null, 0, "");
        // Position 2 returns the new org role id, which the user assignments below refer to.
        int orgRole = cs.getInt(2);
        call("SI_MULTIORG_SV.process_user_org_role", "INSERT", orgRole, 1, 1, 1, null, null, 0, "");
        call("SI_MULTIORG_SV.process_user_org_role", "INSERT", orgRole, 1, 1, 1, null, null, 0, "");
        // The same user was inserted twice, yet only one row exists for that user and role.
        assertEquals(1, count("SELECT COUNT(*) FROM SI_USER_ORG_ROLES WHERE ORG_ROLE_ID = " + orgRole + " AND USER_ID = 1"));
        call("SI_MULTIORG_SV.process_user_org_role", "DELETE", orgRole, 1, 1, 1, null, null, 0, "");
        // DELETE removes the user's row, leaving the role with no users.
        assertEquals(0, count("SELECT COUNT(*) FROM SI_USER_ORG_ROLES WHERE ORG_ROLE_ID = " + orgRole));
    }

    @Test
    public void moduleNamesAreUniqueInTheEnterprise() throws Exception {
        // Createmodules' form: mode, id, enterprise, name, description, by, by, code, message
        CallableStatement cs = call("Si_iup_Sv.process_modules", "INSERT", 0, 1, "Quality", "QA objects", 1, 1, 0, "");
        // Position 2 returns the new module id, and 0 at position 8 means success.
        assertEquals(0, cs.getInt(8));
        int module = cs.getInt(2);
        call("si_iup_sv.process_module_objects", "INSERT", module, 12, "Infolet", "Defects", 1, 1, 1, 0, "");
        assertEquals(1, count("SELECT COUNT(*) FROM SI_REGISTER_MODULE_OBJECTS WHERE MODULE_ID = " + module + " AND OBJECT_NAME = 'Defects'"));
        // Module names are compared without regard to case: QUALITY clashes with Quality, and the
        // message output at position 9 reports it.
        cs = call("Si_iup_Sv.process_modules", "INSERT", 0, 1, "QUALITY", "again", 1, 1, 0, "");
        assertEquals("Module QUALITY already exists", cs.getString(9));
    }

    @Test
    public void documentRightsOfAllTheUsersRolesAreMerged() throws Exception {
        // Userroleassign.getAccessRightsPerUser's call: a user with two document roles
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_DMS_ROLES (ROLE_ID, ROLE_NAME, ACCESS_RIGHTS, ENTERPRISE_ID) VALUES (9301, 'Readers', '100', 1)", false);
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_DMS_ROLES (ROLE_ID, ROLE_NAME, ACCESS_RIGHTS, ENTERPRISE_ID) VALUES (9302, 'Editors', '010', 1)", false);
        SQLHelper.executeUpdateX(conn, "INSERT INTO SI_USER_ROLES_ASSIGN (ENTERPRISE_ID, ROLE_ID, USER_ID) VALUES (1, 9301, 9300), (1, 9302, 9300)", false);
        // The finally block deletes the seeded role rows even when an assertion fails.
        try {
            // The function merges the rights strings of all the user's roles position by position:
            // '100' and '010' give '110'.
            java.sql.PreparedStatement ps = conn.prepareStatement("select ms_dms_get_role_access_by_user(?,?) from dual");
            ps.setLong(1, 1);
            ps.setString(2, "9300");
            java.sql.ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("110", rs.getString(1));
            ps.close();
        } finally {
            SQLHelper.executeUpdateX(conn, "DELETE FROM SI_USER_ROLES_ASSIGN WHERE USER_ID = 9300", false);
            SQLHelper.executeUpdateX(conn, "DELETE FROM SI_DMS_ROLES WHERE ROLE_ID IN (9301, 9302)", false);
        }
    }

    @Test
    public void labelsAreKeptPerLocaleAndCopiedToEnabledLocales() throws Exception {
        // de_DE is the seeded second locale (id 2), not enabled
        // CreateEditLabelsWF's form: mode, page, type, key, value, large value, description, locale, by, date, by, date, xml, comments, code, message
        call("SI_LABELS_SV.process_label", "INSERT", 9201, "PushInfolet", "TITLE", "Orders", null, null, "1", 1, null, 1, null, null, null, 0, "");
        // An UPDATE with the same page, type, key and locale as the INSERT replaces the stored
        // value.
        call("SI_LABELS_SV.process_label", "UPDATE", 9201, "PushInfolet", "TITLE", "Open orders", null, null, "1", 1, null, 1, null, null, null, 0, "");
        assertEquals(1, count("SELECT COUNT(*) FROM SI_LABELS WHERE PAGE_ID = 9201 AND VALUE = 'Open orders'"));

        // EnableLocale takes a locale code and returns its error code at position 2 and its
        // message at position 3. Enabling de_DE lists locale id 2 as enabled.
        assertEquals(0, call("SI_I18N_SV.EnableLocale", "de_DE", 0, "").getInt(2));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_ENABLED_LOCALES WHERE LOCALE_ID = '2'"));
        // insert_labels has only the two outputs. It copies existing labels into the enabled
        // locales, so page 9201's label now also exists for locale 2.
        assertEquals(0, call("SI_LABELS_SV.insert_labels", 0, "").getInt(1));
        assertEquals(1, count("SELECT COUNT(*) FROM SI_LABELS WHERE PAGE_ID = 9201 AND LOCALE_ID = '2' AND VALUE = 'Open orders'"));
        // An unknown locale code is reported in the message output instead of being thrown.
        assertEquals("Locale xx_XX does not exist", call("SI_I18N_SV.EnableLocale", "xx_XX", 0, "").getString(3));
    }

    @Test
    public void sqlCheckParsesOnACursorAndReportsTheDatabaseError() throws Exception {
        // MetricProducer's calls
        CallableStatement cs = conn.prepareCall("{?= call dbms_sql.open_cursor}");
        // These calls use JDBC escape syntax directly, not call(). open_cursor returns the cursor
        // handle as its function result.
        cs.registerOutParameter(1, Types.INTEGER);
        cs.execute();
        int cursor = cs.getInt(1);
        // parse takes the cursor, the statement text and a third integer. The same prepared call
        // is executed again below with only the text changed.
        cs = conn.prepareCall("{call dbms_sql.parse(?, ?,?)}");
        cs.setInt(1, cursor);
        cs.setString(2, "select user_name from si_users");
        cs.setInt(3, 1);
        cs.execute();
        // A statement on a missing table fails while parsing, and the database error message names
        // the table.
        cs.setString(2, "select nothing from no_table");
        try {
            cs.execute();
            fail("parsed a statement of a missing table");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NO_TABLE"));
        }
        cs = conn.prepareCall("{call dbms_sql.close_cursor(?)}");
        cs.setInt(1, cursor);
        cs.execute();
        // A second close of the same cursor fails with error code -29471.
        try {
            cs.execute();
            fail("closed a cursor twice");
        } catch (SQLException e) {
            assertEquals(-29471, e.getErrorCode());
        }
    }
}
