package com.fendatix.dataaccess.derby.ver10.sp;

import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Java stored procedures of the SI_*_SV packages whose callers read an error code and
 * an error message back: run() does the work on the caller's connection; on success the error code
 * is 0 and the message null, on an SQLException the work of this call is rolled back (savepoint)
 * and the code and message of the exception are handed back. The caller commits or rolls back its
 * transaction itself, as it does after the Oracle packages.
 */
public abstract class PackageProcedure implements JavaStoredProcedure {

    /** Error code of a refused call (RAISE_APPLICATION_ERROR in the Oracle packages). */
    public static final int APPLICATION_ERROR = -20001;

    protected Connection conn;
    protected JavaCallableStatement cs;
    /** position of the error code, the message follows it; 0: counted from the end (the last two) */
    private final int errorPos;

    protected PackageProcedure() {
        this(0);
    }

    protected PackageProcedure(int errorPos) {
        this.errorPos = errorPos;
    }

    public boolean execute(Connection conn, JavaCallableStatement cs) throws SQLException {
        this.conn = conn;
        this.cs = cs;
        int pos = errorPos > 0 ? errorPos : count() - 1;
        Savepoint savepoint = conn.getAutoCommit() ? null : conn.setSavepoint();
        try {
            run();
            cs.setInt(pos, 0);
            cs.setString(pos + 1, null);
        } catch (SQLException e) {
            if (savepoint != null)
                conn.rollback(savepoint);
            cs.setInt(pos, e.getErrorCode() != 0 ? e.getErrorCode() : APPLICATION_ERROR);
            cs.setString(pos + 1, e.getMessage());
        }
        return false;
    }

    /**
     * The procedure's work.
     */
    protected abstract void run() throws SQLException;

    /**
     * A refused call: the message goes back to the caller with APPLICATION_ERROR.
     */
    protected static SQLException error(String message) {
        return new SQLException(message, "72000", APPLICATION_ERROR);
    }

    /**
     * Number of parameters of the call (its question marks), for the procedures that the code
     * calls in several forms.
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

    /** String value, null for null or "". */
    protected String str(int i) throws SQLException {
        String s = cs.getString(i);
        return s == null || s.length() == 0 ? null : s;
    }

    /** Number value, null for null or "". */
    protected Long num(int i) throws SQLException {
        return str(i) == null ? null : new Long(cs.getLong(i));
    }

    /** Id value: null for null, "" and 0 (the callers' "new"). */
    protected Long id(int i) throws SQLException {
        Long n = num(i);
        return n == null || n.longValue() == 0 ? null : n;
    }

    protected Timestamp date(int i) throws SQLException {
        return str(i) == null ? null : cs.getTimestamp(i);
    }

    /** "Y" when the flag is set ("Y", "1", "true"), else "N". */
    protected String flag(int i) throws SQLException {
        String s = str(i);
        return s != null && (s.equalsIgnoreCase("Y") || s.equals("1") || s.equalsIgnoreCase("true")) ? "Y" : "N";
    }

    /** Now, as SYSDATE. */
    protected static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** Next value of the sequence. */
    protected long nextId(String sequence) throws SQLException {
        return ((Number)one("SELECT " + sequence + ".NEXTVAL FROM DUAL")).longValue();
    }

    /** The given id, or the next value of the sequence when it is null. */
    protected long idOrNext(Long id, String sequence) throws SQLException {
        return id != null ? id.longValue() : nextId(sequence);
    }

    private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            st.setObject(i + 1, args[i] instanceof java.util.Date && !(args[i] instanceof Timestamp)
                ? new Timestamp(((java.util.Date)args[i]).getTime()) : args[i]);
        return st;
    }

    /** Runs an INSERT, UPDATE or DELETE; the number of rows. */
    protected int exec(String sql, Object... args) throws SQLException {
        PreparedStatement st = prepare(sql, args);
        try {
            return st.executeUpdate();
        } finally {
            st.close();
        }
    }

    /** The rows of a query, each as an array of its columns. */
    protected List<Object[]> rows(String sql, Object... args) throws SQLException {
        PreparedStatement st = prepare(sql, args);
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

    /** First column of the first row, null when there is none. */
    protected Object one(String sql, Object... args) throws SQLException {
        List<Object[]> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    protected Long oneLong(String sql, Object... args) throws SQLException {
        Object v = one(sql, args);
        return v == null ? null : new Long(((Number)v).longValue());
    }

    protected boolean exists(String sql, Object... args) throws SQLException {
        return !rows(sql, args).isEmpty();
    }

    /** Id of the enterprise of that name; refused when there is none. */
    protected long enterpriseId(String name) throws SQLException {
        Long id = oneLong("SELECT ENTERPRISE_ID FROM SI_ENT WHERE ENTERPRISE_NAME = ?", name);
        if (id == null)
            throw error("Enterprise " + name + " does not exist");
        return id.longValue();
    }

    /** First letter of the mode the caller passes (INSERT, UPDATE, DELETE), upper case; I for none. */
    protected char mode(int i) throws SQLException {
        String m = str(i);
        return m == null ? 'I' : Character.toUpperCase(m.trim().charAt(0));
    }

    /**
     * Writes a row by the mode: D deletes the rows of the key (the first keys columns), U sets the
     * other columns of the key's rows (refused when there is none), I inserts the row.
     */
    protected int write(char mode, String table, int keys, String columns, Object... values) throws SQLException {
        String[] all = columns.split(",\\s*");
        java.util.Set<String> kept = columnsOf(table);
        List<String> colList = new ArrayList<String>();
        List<Object> valueList = new ArrayList<Object>();
        for (int i = 0; i < all.length; i++)
            if (i < keys || kept.contains(all[i].toUpperCase())) {
                colList.add(all[i]);
                valueList.add(values[i]);
            }
        String[] cols = colList.toArray(new String[0]);
        values = valueList.toArray();
        columns = String.join(", ", cols);
        StringBuffer where = new StringBuffer();
        Object[] keyValues = new Object[keys];
        for (int i = 0; i < keys; i++) {
            where.append(i == 0 ? " WHERE " : " AND ").append(cols[i]).append(" = ?");
            keyValues[i] = values[i];
        }
        if (mode == 'D')
            return exec("DELETE FROM " + table + where, keyValues);
        if (mode == 'U') {
            StringBuffer set = new StringBuffer();
            for (int i = keys; i < cols.length; i++)
                set.append(i == keys ? "" : ", ").append(cols[i]).append(" = ?");
            Object[] args = new Object[cols.length];
            System.arraycopy(values, keys, args, 0, cols.length - keys);
            System.arraycopy(keyValues, 0, args, cols.length - keys, keys);
            int n = exec("UPDATE " + table + " SET " + set + where, args);
            if (n == 0)
                throw error("No row of " + table + " to update");
            return n;
        }
        return exec("INSERT INTO " + table + " (" + columns + ") VALUES (?" + ", ?".repeat(cols.length - 1) + ")", values);
    }

    /**
     * The upper-case column names of a table or view; the columns the schema does not keep are
     * not written (the schema holds the columns the code reads).
     */
    protected java.util.Set<String> columnsOf(String table) throws SQLException {
        java.util.Set<String> columns = new java.util.HashSet<String>();
        ResultSet rs = conn.getMetaData().getColumns(null, null, table.toUpperCase(), null);
        try {
            while (rs.next())
                columns.add(rs.getString("COLUMN_NAME").toUpperCase());
        } finally {
            rs.close();
        }
        return columns;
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
        long id = mode == 'I' ? nextId(sequence) : cs.getLong(idPos);
        values[0] = new Long(id);
        write(mode, table, 1, columns, values);
        cs.setLong(idPos, id);
        return id;
    }
}
