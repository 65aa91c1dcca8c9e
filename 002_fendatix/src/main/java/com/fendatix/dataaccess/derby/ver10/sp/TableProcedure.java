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
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The common form of the package procedures (SI_*_SV). The parameters, in the callers' order, are
 * named by a layout: a column name, MODE (the caller's x_mode), CODE and MESSAGE (the error code
 * and message given back), or "-" for a value the procedure does not use. A procedure called with
 * several parameter counts has a layout for each. A procedure made without a layout reads and
 * writes its parameters by position in run() (str, num, id, date, flag; cs.setXxx), and its error
 * code and message are its last two parameters.
 * The procedures that keep the rows of one table: DELETE removes the rows of the key values that
 * are set; INSERT adds a row, with a new id from the sequence when the first key is not set (null,
 * 0 or negative); any other mode updates the row of the keys and adds it when there is none. The
 * new id and every other value go back through the parameters, the error code is 0 on success. On
 * a failure the work of the call is undone (back to a savepoint), the code is the database's (else
 * -1) and the message tells why; a call whose layout has no error code gets the failure itself.
 * As in the Oracle packages, the procedures leave commit and rollback to the caller.
 * Columns that the schema does not keep are not written (the schema holds what the code reads).
 */
public class TableProcedure implements JavaStoredProcedure {

    public static final String MODE = "x_mode";
    public static final String CODE = "x_error_code";
    public static final String MESSAGE = "x_error_message";
    /** Layout parts: the mode first; the error code and message last. */
    static final String MODE_ = MODE + ",";
    static final String END = "," + CODE + "," + MESSAGE;
    /** Error code of the failures the procedures find themselves (RAISE_APPLICATION_ERROR in the Oracle packages). */
    public static final int APPLICATION_ERROR = -20001;

    protected final String table;
    protected final String[] keys;
    protected final String sequence;
    private final String[][] layouts;
    /** The caller's connection and call, while the procedure runs. */
    protected Connection conn;
    protected JavaCallableStatement cs;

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

    /** A procedure that does its work by position in run(). */
    protected TableProcedure() {
        this(null, null, null);
    }

    public boolean execute(Connection conn, JavaCallableStatement cs) throws SQLException {
        this.conn = conn;
        this.cs = cs;
        String[] names = layout();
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
            if (!Arrays.asList(names).contains(CODE))
                throw e;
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
     * table, or runs run() for a procedure without a table. A value changed here goes back to the
     * caller through its parameter.
     */
    protected void perform(Connection conn, String mode, Map values) throws SQLException {
        if (table == null)
            run();
        else if ("DELETE".equals(mode))
            delete(conn, table, keys, values);
        else
            save(conn, table, keys, sequence, values, "INSERT".equals(mode));
    }

    /** The work of a procedure that reads and writes its parameters by position. */
    protected void run() throws SQLException {
    }

    /**
     * The layout of the call: the one with as many names as the call has parameters; without
     * layouts, the error code and message last.
     */
    private String[] layout() {
        if (layouts.length == 1)
            return layouts[0];
        int count = count();
        if (layouts.length == 0) {
            String[] names = new String[count];
            Arrays.fill(names, "-");
            if (count >= 2) {
                names[count - 2] = CODE;
                names[count - 1] = MESSAGE;
            }
            return names;
        }
        for (int i = 0; i < layouts.length; i++)
            if (layouts[i].length == count)
                return layouts[i];
        return layouts[0];
    }

    /**
     * Number of parameters of the call (its question marks; the statement shows its call text,
     * e.g. JavaCallableStatement[call PKG.PROC(?,?) -> ...]).
     */
    protected int count() {
        String call = cs.toString();
        int end = call.lastIndexOf(" -> ");
        int n = 0;
        for (int i = 0; i < (end < 0 ? call.length() : end); i++)
            if (call.charAt(i) == '?')
                n++;
        return n;
    }

    /** The installer's form of a procedure (a class named ..._import) takes the row of the same name. */
    protected boolean importing() {
        return getClass().getSimpleName().endsWith("_import");
    }

    /**
     * The mode of the installer's import form: an INSERT of a row that the query (by name) finds
     * updates that row, whose id goes to idPos.
     */
    protected char importMode(char mode, int idPos, String sql, Object... args) throws SQLException {
        Long same = mode == 'I' && importing() ? oneLong(sql, args) : null;
        if (same == null)
            return mode;
        cs.setLong(idPos, same.longValue());
        return 'U';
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

    /** The mode of the parameter as its first letter (I, U, D); I for none. */
    protected char mode(int i) throws SQLException {
        String m = mode(str(i));
        return m == null ? 'I' : m.charAt(0);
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

    /** String parameter, null for null or "". */
    protected String str(int i) throws SQLException {
        String s = cs.getString(i);
        return s == null || s.length() == 0 ? null : s;
    }

    /** Number parameter, null for null or "". */
    protected Long num(int i) throws SQLException {
        return str(i) == null ? null : new Long(cs.getLong(i));
    }

    /** Id parameter: null for null, "" and 0 (the callers' "new"). */
    protected Long id(int i) throws SQLException {
        Long n = num(i);
        return n == null || n.longValue() == 0 ? null : n;
    }

    protected Timestamp date(int i) throws SQLException {
        return str(i) == null ? null : cs.getTimestamp(i);
    }

    /** "Y" when the flag parameter is set ("Y", "1", "true"), else "N". */
    protected String flag(int i) throws SQLException {
        String s = str(i);
        return s != null && (s.equalsIgnoreCase("Y") || s.equals("1") || s.equalsIgnoreCase("true")) ? "Y" : "N";
    }

    /** Now, as SYSDATE. */
    protected static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** A failure the procedure finds itself, with the application error code. */
    public static SQLException failure(String message) {
        return new SQLException(message, "72000", APPLICATION_ERROR);
    }

    /** The ENTERPRISE_ID of the ENTERPRISE_NAME given when the caller gives no id. */
    static void enterprise(Connection conn, Map values) throws SQLException {
        Object name = values.get("ENTERPRISE_NAME");
        if (name != null && isNew(values.get("ENTERPRISE_ID")))
            values.put("ENTERPRISE_ID", new Long(enterpriseId(conn, name)));
    }

    /** Id of the enterprise of that name; refused when there is none. */
    static long enterpriseId(Connection conn, Object name) throws SQLException {
        Object id = Generic.lookup(conn, "SELECT ENTERPRISE_ID FROM SI_ENT WHERE ENTERPRISE_NAME = ?", new Object[] { name });
        if (id == null)
            throw failure("Enterprise " + name + " does not exist");
        return num(id);
    }

    /** The next value of a sequence. */
    public static long nextVal(Connection conn, String sequence) throws SQLException {
        return num(Generic.lookup(conn, "SELECT " + sequence + ".NEXTVAL FROM DUAL", new Object[0]));
    }

    /** The upper-case column names of a table or view. */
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

    /** The columns of a table or view, null when there is none of that name. */
    static Set columnsOrNull(Connection conn, String table) {
        try {
            return columns(conn, table);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * A statement with the arguments (dates as time stamps; into a DATE column of whole seconds, as
     * Oracle's DATE keeps them: see the H2 driver's dateTargets).
     */
    static PreparedStatement prepare(Connection conn, String sql, Object[] args) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        boolean done = false;
        try {
            boolean[] dates = com.fendatix.dataaccess.h2.ver2.driver.Driver.dateTargets(st, sql);
            for (int i = 0; i < args.length; i++)
                st.setObject(i + 1, com.fendatix.dataaccess.h2.ver2.driver.Driver.date(dates, i + 1, args[i] instanceof java.util.Date
                    && !(args[i] instanceof Timestamp) ? new Timestamp(((java.util.Date)args[i]).getTime()) : args[i]));
            done = true;
        } finally {
            if (!done)
                st.close();
        }
        return st;
    }

    /** Runs an INSERT, UPDATE, DELETE or DDL with the arguments; the count of rows. */
    public static int exec(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement st = prepare(conn, sql, args);
        try {
            return st.executeUpdate();
        } finally {
            st.close();
        }
    }

    /** The rows of a query, each as an array of its columns. */
    public static List<Object[]> rows(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement st = prepare(conn, sql, args);
        try {
            ResultSet rs = st.executeQuery();
            List<Object[]> rows = new ArrayList<Object[]>();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[n];
                for (int c = 0; c < n; c++)
                    row[c] = rs.getObject(c + 1);
                rows.add(row);
            }
            rs.close();
            return rows;
        } finally {
            st.close();
        }
    }

    /** The first row of a query, null when there is none. */
    public static Object[] row(Connection conn, String sql, Object... args) throws SQLException {
        List<Object[]> rows = rows(conn, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The arguments of a statement. */
    static Object[] args(Object... values) {
        return values;
    }

    /** exec on the caller's connection. */
    protected int exec(String sql, Object... args) throws SQLException {
        return exec(conn, sql, args);
    }

    /** rows on the caller's connection. */
    protected List<Object[]> rows(String sql, Object... args) throws SQLException {
        return rows(conn, sql, args);
    }

    /** First column of the first row, null when there is none. */
    protected Object one(String sql, Object... args) throws SQLException {
        Object[] row = row(conn, sql, args);
        return row == null ? null : row[0];
    }

    protected Long oneLong(String sql, Object... args) throws SQLException {
        Object v = one(sql, args);
        return v == null ? null : new Long(((Number)v).longValue());
    }

    protected boolean exists(String sql, Object... args) throws SQLException {
        return row(conn, sql, args) != null;
    }

    /**
     * Inserts a row of the values whose names are columns of the table; CREATION_DATE and
     * LAST_UPDATE_DATE default to now.
     */
    public static void insert(Connection conn, String table, Map values) throws SQLException {
        Set columns = columns(conn, table);
        Map row = new LinkedHashMap();
        for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry)it.next();
            if (columns.contains(e.getKey().toString().toUpperCase()))
                row.put(e.getKey().toString().toUpperCase(), e.getValue());
        }
        String[] stamps = { "CREATION_DATE", "LAST_UPDATE_DATE" };
        for (int i = 0; i < stamps.length; i++)
            if (columns.contains(stamps[i]) && row.get(stamps[i]) == null)
                row.put(stamps[i], now());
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
            args.add(values.get("LAST_UPDATE_DATE") != null ? values.get("LAST_UPDATE_DATE") : now());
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

    /**
     * Writes a row of the columns (comma separated) and values by the mode: D deletes the rows of
     * the key (the first keys columns; a key without value matches none), U updates the key's
     * rows (refused when there is none), I inserts the row.
     */
    protected int write(char mode, String table, int keys, String columns, Object... values) throws SQLException {
        String[] cols = columns.split(",\\s*");
        Map row = new LinkedHashMap();
        for (int i = 0; i < cols.length; i++)
            row.put(cols[i], values[i]);
        String[] key = Arrays.copyOf(cols, keys);
        if (mode == 'D') {
            for (int i = 0; i < keys; i++)
                if (values[i] == null)
                    return 0;
            return delete(conn, table, key, row);
        }
        if (mode == 'U') {
            int n = update(conn, table, key, row);
            if (n == 0)
                throw failure("No row of " + table + " to update");
            return n;
        }
        insert(conn, table, row);
        return 1;
    }

    /**
     * A link row (all its columns are the key): D deletes it, any other mode adds it when it is
     * not there.
     */
    protected void link(char mode, String table, String columns, Object... values) throws SQLException {
        StringBuffer where = new StringBuffer();
        String[] cols = columns.split(",\\s*");
        for (int i = 0; i < cols.length; i++)
            where.append(i == 0 ? " WHERE " : " AND ").append(cols[i]).append(" = ?");
        if (mode == 'D')
            exec("DELETE FROM " + table + where, values);
        else if (!exists("SELECT 1 FROM " + table + where, values))
            write('I', table, 0, columns, values);
    }

    /**
     * Writes a row keyed by its id (the first of columns; values[0] is not used) by the mode:
     * INSERT takes the next id of the sequence, UPDATE and DELETE the id at idPos. The id goes
     * back at idPos.
     */
    protected long save(char mode, String table, String sequence, int idPos, String columns, Object... values) throws SQLException {
        long id = mode == 'I' ? nextVal(conn, sequence) : cs.getLong(idPos);
        values[0] = new Long(id);
        write(mode, table, 1, columns, values);
        cs.setLong(idPos, id);
        return id;
    }

    /** The procedures that save the row also on INSERT (the row of the keys is updated when there is one); DELETE removes it. */
    abstract static class Keep extends TableProcedure {
        Keep(String table, String keys, String sequence, String... layouts) {
            super(table, keys, sequence, layouts);
        }

        protected void perform(Connection conn, String mode, Map values) throws SQLException {
            super.perform(conn, "INSERT".equals(mode) ? "UPDATE" : mode, values);
        }
    }
}
