/*
 * Redirects row changes made on an H2 view to an underlying table. init works out the target table
 * and reads its column names in order; fire then builds and runs one INSERT, UPDATE or DELETE for
 * each changed row. init must run before fire, because fire uses the table, columns and key
 * positions that init sets. Values are matched by position, so newRow[i] is written to columns[i].
 */
package com.fendatix.dataaccess.h2.ver2.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * INSTEAD OF trigger of the H2 database stand-in: writes to a view X (SI_USERS, SI_METRICS, ...)
 * go to its table X_T. The view's first column is the key; its columns are the table's. An
 * infolet's result view SI_<id>_V (SI_METRIC_SV.implement) writes to its result table, whose
 * columns it gives first, a row keyed by its run's instance, infolet and row number.
 */
public class ViewTrigger implements org.h2.api.Trigger {

    private String table;
    private String[] columns;
    /**
     * By default the first column alone identifies a row; result tables replace this with three
     * key positions.
     */
    private int[] keys = { 0 };

    public void init(Connection conn, String schemaName, String triggerName, String tableName,
            boolean before, int type) throws SQLException {
        table = (schemaName != null ? schemaName + '.' : "") + tableName + "_T";
        String result = null;
        if (tableName.matches("SI_\\d+_V")) {
            PreparedStatement st = conn.prepareStatement("SELECT RESULT_TABLE_NAME FROM SI_METRICS_T WHERE METRIC_ID = ?");
            // The metric id sits between the "SI_" prefix and the "_V" suffix, so SI_42_V gives
            // 42.
            st.setLong(1, Long.parseLong(tableName.substring(3, tableName.length() - 2)));
            ResultSet rs = st.executeQuery();
            result = rs.next() ? rs.getString(1) : null;
            st.close();
            table = (schemaName != null ? schemaName + '.' : "") + result;
        }
        List names = new ArrayList();
        // Column names come from the result table when one was found, otherwise from the view's
        // own name.
        ResultSet rs = conn.getMetaData().getColumns(null, schemaName, result != null ? result.toUpperCase() : tableName, null);
        try {
            while (rs.next())
                names.add(rs.getString("COLUMN_NAME"));
        } finally {
            rs.close();
        }
        columns = (String[])names.toArray(new String[names.size()]);
        // The result table must hold all three columns; their positions become the WHERE key for
        // updates and deletes.
        if (result != null)
            keys = new int[] { names.indexOf("INSTANCE_ID"), names.indexOf("METRIC_ID"), names.indexOf("INSTANCE_REC_NUM") };
    }

    public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
        StringBuffer sql = new StringBuffer();
        List values = new ArrayList();
        // A null old row means an insert and a null new row means a delete; when both are present
        // it is an update.
        if (oldRow == null) {
            StringBuffer marks = new StringBuffer();
            sql.append("INSERT INTO ").append(table).append(" (");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(columns[i]);
                marks.append(i > 0 ? ", ?" : "?");
                values.add(newRow[i]);
            }
            sql.append(") VALUES (").append(marks).append(')');
        } else if (newRow == null) {
            sql.append("DELETE FROM ").append(table);
        } else {
            sql.append("UPDATE ").append(table).append(" SET ");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(columns[i]).append(" = ?");
                values.add(newRow[i]);
            }
        }
        // Updates and deletes match on the old row's key values, so an update that changes a key
        // still finds the original row.
        for (int i = 0; oldRow != null && i < keys.length; i++) {
            sql.append(i > 0 ? " AND " : " WHERE ").append(columns[keys[i]]).append(" = ?");
            values.add(oldRow[keys[i]]);
        }
        PreparedStatement st = conn.prepareStatement(sql.toString());
        try {
            // Parameters are bound in the order they were appended: the SET values first, then the
            // key values.
            for (int i = 0; i < values.size(); i++)
                st.setObject(i + 1, values.get(i));
            st.executeUpdate();
        } finally {
            st.close();
        }
    }

    /**
     * The trigger holds no resources between calls, so there is nothing to release.
     */
    public void close() {
    }

    public void remove() {
    }
}
