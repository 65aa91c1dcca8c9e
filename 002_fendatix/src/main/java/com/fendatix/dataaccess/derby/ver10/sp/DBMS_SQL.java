package com.fendatix.dataaccess.derby.ver10.sp;

import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The procedures of Oracle's DBMS_SQL package that the code calls (the SQL check of an infolet:
 * open a cursor, parse the statement, close the cursor). A cursor is a number standing for the
 * statement parsed on it; parsing prepares the statement on the connection, so a statement the
 * database refuses fails the call with the database's error, and DDL runs at once as in Oracle.
 * Cursors live in this JVM, so a cursor can be closed on another connection.
 */
public class DBMS_SQL {

    private static final Map<Integer, PreparedStatement> CURSORS = new HashMap<Integer, PreparedStatement>();
    private static int lastCursor = 0;

    private static PreparedStatement cursor(int id) throws SQLException {
        synchronized (CURSORS) {
            if (!CURSORS.containsKey(new Integer(id)))
                throw new SQLException("invalid cursor " + id, "72000", -29471);
            return CURSORS.get(new Integer(id));
        }
    }

    /**
     * {? = call dbms_sql.open_cursor}: 1 the new cursor OUT.
     */
    public static class open_cursor implements JavaStoredProcedure {
        public boolean execute(Connection conn, JavaCallableStatement cs) throws SQLException {
            synchronized (CURSORS) {
                CURSORS.put(new Integer(++lastCursor), null);
                cs.setInt(1, lastCursor);
            }
            return false;
        }
    }

    /**
     * {call dbms_sql.parse(?, ?, ?)}: 1 cursor, 2 statement, 3 language flag (the database's own).
     */
    public static class parse implements JavaStoredProcedure {
        public boolean execute(Connection conn, JavaCallableStatement cs) throws SQLException {
            int id = cs.getInt(1);
            PreparedStatement old = cursor(id);
            if (old != null)
                old.close();
            String sql = cs.getString(2);
            PreparedStatement st = conn.prepareStatement(sql);
            synchronized (CURSORS) {
                CURSORS.put(new Integer(id), st);
            }
            if (sql.trim().toUpperCase().matches("(?s)(CREATE|ALTER|DROP|TRUNCATE|GRANT|REVOKE|RENAME|COMMENT)\\b.*"))
                st.execute();
            return false;
        }
    }

    /**
     * {call dbms_sql.close_cursor(?)}: 1 cursor; its statement is closed.
     */
    public static class close_cursor implements JavaStoredProcedure {
        public boolean execute(Connection conn, JavaCallableStatement cs) throws SQLException {
            PreparedStatement st = cursor(cs.getInt(1));
            synchronized (CURSORS) {
                CURSORS.remove(new Integer(cs.getInt(1)));
            }
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    // the statement's connection is closed already
                }
            }
            return false;
        }
    }
}
