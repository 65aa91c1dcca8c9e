package com.fendatix.dataaccess.derby.ver10.sp;

import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The common form of the package procedures (SI_*_SV) that keep the rows of one table. The
 * parameters, in the callers' order, are named by a layout: a column name, MODE (the caller's
 * x_mode), CODE and MESSAGE (the error code and message given back), or "-" for a value the
 * procedure does not use. A procedure called with several parameter counts has a layout for each.
 * DELETE removes the rows of the key values that are set; INSERT adds a row, with a new id from
 * the sequence when the first key is not set (null, 0 or negative); any other mode updates the row
 * of the keys and adds it when there is none. The new id and every other value go back through the
 * parameters, the error code is 0 on success. On a failure the work of the call is undone (back to
 * a savepoint), the code is the database's (else -1) and the message tells why. As in the Oracle
 * packages, the procedures leave commit and rollback to the caller.
 * Columns that the schema does not keep are not written (the schema holds what the code reads).
 */
public class TableProcedure implements JavaStoredProcedure {

    public static final String MODE = "x_mode";
    public static final String CODE = "x_error_code";
    public static final String MESSAGE = "x_error_message";
    /** Error code of the failures the procedures find themselves. */
    public static final int APPLICATION_ERROR = -20001;

    protected final String table;
    protected final String[] keys;
    protected final String sequence;
    private final String[][] layouts;

    /**
     * @param table the table the procedure keeps
     * @param keys its key columns, comma separated
     * @param sequence the sequence of the first key's new values, or null
     * @param layouts the parameter names by position, comma separated, one per parameter count
     */
    public TableProcedure(String table, String keys, String sequence, String... layouts) {
        this.table = table;
        this.keys = keys == null ? new String[0] : keys.split(",");
        this.sequence = sequence;
        this.layouts = new String[layouts.length][];
        for (int i = 0; i < layouts.length; i++)
            this.layouts[i] = layouts[i].split(",");
    }

    public boolean execute(Connection conn, JavaCallableStatement cs) throws SQLException {
        String[] names = layout(cs);
        Map values = new LinkedHashMap();
        for (int i = 0; i < names.length; i++)
            if (!names[i].equals("-"))
                values.put(names[i], blank(cs.getObject(i + 1)));
        Savepoint savepoint = conn.getAutoCommit() ? null : conn.setSavepoint();
        int code = 0;
        String message = null;
        try {
            enterprise(conn, values);
            perform(conn, mode(values.get(MODE)), values);
            for (int i = 0; i < names.length; i++)
                if (values.containsKey(names[i]) && !names[i].equals(MODE) && !names[i].equals(CODE) && !names[i].equals(MESSAGE))
                    cs.setObject(i + 1, values.get(names[i]));
        } catch (SQLException e) {
            if (savepoint != null)
                conn.rollback(savepoint);
            code = e.getErrorCode() != 0 ? e.getErrorCode() : -1;
            message = e.getMessage();
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(CODE))
                cs.setInt(i + 1, code);
            else if (names[i].equals(MESSAGE))
                cs.setString(i + 1, message);
        }
        return false;
    }

    /**
     * The procedure's work on the values named by the layout; the default keeps the row of the
     * table. A value changed here goes back to the caller through its parameter.
     */
    protected void perform(Connection conn, String mode, Map values) throws SQLException {
        if ("DELETE".equals(mode))
            delete(conn, table, keys, values);
        else
            save(conn, table, keys, sequence, values, "INSERT".equals(mode));
    }

    /** The layout of the call: the one with as many names as the call has parameters. */
    private String[] layout(JavaCallableStatement cs) {
        if (layouts.length == 1)
            return layouts[0];
        // the statement shows its call text, e.g. JavaCallableStatement[call PKG.PROC(?,?) -> ...]
        String call = cs.toString();
        int count = 0;
        for (int i = 0; i < call.length(); i++)
            if (call.charAt(i) == '?')
                count++;
        for (int i = 0; i < layouts.length; i++)
            if (layouts[i].length == count)
                return layouts[i];
        return layouts[0];
    }

    /**
     * INSERT, UPDATE or DELETE for the callers' words (INSERT/ADD/CREATE/NEW, UPDATE/EDIT/MODIFY,
     * DELETE/REMOVE, also their first letters); null for none.
     */
    public static String mode(Object mode) {
        String m = mode == null ? "" : mode.toString().trim().toUpperCase();
        if (m.length() == 0)
            return null;
        if (m.startsWith("I") || m.startsWith("A") || m.startsWith("C") || m.startsWith("N"))
            return "INSERT";
        if (m.startsWith("D") || m.startsWith("R"))
            return "DELETE";
        if (m.startsWith("U") || m.startsWith("E") || m.startsWith("M"))
            return "UPDATE";
        return null;
    }

    /** An empty string is no value (as in Oracle). */
    static Object blank(Object value) {
        return value instanceof String && ((String)value).trim().length() == 0 ? null : value;
    }

    /** True for a key that is not set: null, or a number that is 0 or negative. */
    public static boolean isNew(Object id) {
        if (id == null)
            return true;
        try {
            return Double.parseDouble(id.toString().trim()) <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The value as a long, 0 when not set. */
    public static long num(Object value) {
        if (value == null)
            return 0;
        if (value instanceof Number)
            return ((Number)value).longValue();
        try {
            return (long)Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A failure the procedure finds itself, with the application error code. */
    public static SQLException failure(String message) {
        return new SQLException(message, "72000", APPLICATION_ERROR);
    }

    /** The ENTERPRISE_ID of the ENTERPRISE_NAME given when the caller gives no id. */
    static void enterprise(Connection conn, Map values) throws SQLException {
        Object name = values.get("ENTERPRISE_NAME");
        if (name != null && isNew(values.get("ENTERPRISE_ID"))) {
            Object id = Generic.lookup(conn, "SELECT ENTERPRISE_ID FROM SI_ENT WHERE ENTERPRISE_NAME = ?", new Object[] { name });
            if (id == null)
                throw failure("No enterprise " + name);
            values.put("ENTERPRISE_ID", id);
        }
    }

    /** The next value of a sequence. */
    public static long nextVal(Connection conn, String sequence) throws SQLException {
        return num(Generic.lookup(conn, "SELECT " + sequence + ".NEXTVAL FROM DUAL", new Object[0]));
    }

    /** The upper-case column names of a table. */
    public static Set columns(Connection conn, String table) throws SQLException {
        PreparedStatement st = conn.prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0");
        try {
            ResultSet rs = st.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            Set columns = new HashSet();
            for (int i = 1; i <= md.getColumnCount(); i++)
                columns.add(md.getColumnName(i).toUpperCase());
            rs.close();
            return columns;
        } finally {
            st.close();
        }
    }

    /** Runs an INSERT, UPDATE or DELETE with the arguments; the count of rows. */
    public static int exec(Connection conn, String sql, Object[] args) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < args.length; i++)
                st.setObject(i + 1, args[i]);
            return st.executeUpdate();
        } finally {
            st.close();
        }
    }

    /**
     * Inserts a row of the values whose names are columns of the table; CREATION_DATE and
     * LAST_UPDATE_DATE default to now.
     */
    public static void insert(Connection conn, String table, Map values) throws SQLException {
        Set columns = columns(conn, table);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        Map row = new LinkedHashMap();
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            if (columns.contains(e.getKey().toString().toUpperCase()))
                row.put(e.getKey().toString().toUpperCase(), e.getValue());
        }
        String[] stamps = { "CREATION_DATE", "LAST_UPDATE_DATE" };
        for (int i = 0; i < stamps.length; i++)
            if (columns.contains(stamps[i]) && row.get(stamps[i]) == null)
                row.put(stamps[i], now);
        StringBuffer sql = new StringBuffer("INSERT INTO ").append(table).append(" (");
        StringBuffer marks = new StringBuffer();
        for (Iterator it = row.keySet().iterator(); it.hasNext();) {
            sql.append(it.next()).append(it.hasNext() ? ", " : ")");
            marks.append(it.hasNext() ? "?, " : "?)");
        }
        exec(conn, sql.append(" VALUES (").append(marks).toString(), row.values().toArray());
    }

    /**
     * Updates the rows of the key values (keys that are not columns are left out) with the other
     * values that are columns, LAST_UPDATE_DATE now; the count of rows.
     */
    public static int update(Connection conn, String table, String[] keys, Map values) throws SQLException {
        Set columns = columns(conn, table);
        Set keySet = new HashSet();
        List args = new ArrayList();
        StringBuffer sql = new StringBuffer("UPDATE ").append(table).append(" SET ");
        for (int i = 0; i < keys.length; i++)
            keySet.add(keys[i].toUpperCase());
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            String column = e.getKey().toString().toUpperCase();
            if (columns.contains(column) && !keySet.contains(column) && !column.equals("CREATED_BY")
                    && !column.equals("CREATION_DATE") && !column.equals("LAST_UPDATE_DATE")) {
                sql.append(args.isEmpty() ? "" : ", ").append(column).append(" = ?");
                args.add(e.getValue());
            }
        }
        if (columns.contains("LAST_UPDATE_DATE")) {
            sql.append(args.isEmpty() ? "" : ", ").append("LAST_UPDATE_DATE = ?");
            args.add(values.get("LAST_UPDATE_DATE") != null ? values.get("LAST_UPDATE_DATE") : new Timestamp(System.currentTimeMillis()));
        }
        if (args.isEmpty())
            return count(conn, table, keys, values);
        return exec(conn, sql.append(where(columns, keys, values, args, true)).toString(), args.toArray());
    }

    /** Deletes the rows of the key values that are set; at least one must be. */
    public static int delete(Connection conn, String table, String[] keys, Map values) throws SQLException {
        List args = new ArrayList();
        String where = where(columns(conn, table), keys, values, args, false);
        if (args.isEmpty())
            throw failure("No key given to delete from " + table);
        return exec(conn, "DELETE FROM " + table + where, args.toArray());
    }

    /** The count of rows of the key values. */
    static int count(Connection conn, String table, String[] keys, Map values) throws SQLException {
        List args = new ArrayList();
        String where = where(columns(conn, table), keys, values, args, true);
        return (int)num(Generic.lookup(conn, "SELECT COUNT(*) FROM " + table + where, args.toArray()));
    }

    /**
     * The WHERE clause of the keys that are columns: with all, a key without value matches no
     * row; else the keys without value are left out.
     */
    private static String where(Set columns, String[] keys, Map values, List args, boolean all) {
        StringBuffer sql = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            String column = keys[i].toUpperCase();
            Object value = values.get(keys[i]);
            if (!columns.contains(column) || !values.containsKey(keys[i]) || value == null && !all)
                continue;
            sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(column).append(" = ?");
            args.add(value);
        }
        return sql.length() == 0 && all ? " WHERE 1 = 0" : sql.toString();
    }

    /**
     * Saves the row of the values: a first key that is not set gets a new value from the sequence
     * and the row is inserted; with insert set the row is inserted; else the row of the keys is
     * updated, or inserted when there is none.
     */
    public static void save(Connection conn, String table, String[] keys, String sequence, Map values, boolean insert) throws SQLException {
        if (sequence != null && isNew(values.get(keys[0]))) {
            values.put(keys[0], new Long(nextVal(conn, sequence)));
            insert(conn, table, values);
        } else if (insert || update(conn, table, keys, values) == 0)
            insert(conn, table, values);
    }
}
