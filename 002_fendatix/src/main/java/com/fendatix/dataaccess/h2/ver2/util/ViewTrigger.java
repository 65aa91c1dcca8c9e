package com.fendatix.dataaccess.h2.ver2.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * INSTEAD OF trigger of the H2 database stand-in: writes to a view X (SI_USERS, SI_METRICS, ...)
 * go to its table X_T. The view's first column is the key; its columns are the table's.
 */
public class ViewTrigger implements org.h2.api.Trigger {

    private String table;
    private String[] columns;

    public void init(Connection conn, String schemaName, String triggerName, String tableName,
            boolean before, int type) throws SQLException {
        table = (schemaName != null ? schemaName + '.' : "") + tableName + "_T";
        List names = new ArrayList();
        ResultSet rs = conn.getMetaData().getColumns(null, schemaName, tableName, null);
        try {
            while (rs.next())
                names.add(rs.getString("COLUMN_NAME"));
        } finally {
            rs.close();
        }
        columns = (String[])names.toArray(new String[names.size()]);
    }

    public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
        StringBuffer sql = new StringBuffer();
        List values = new ArrayList();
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
            sql.append("DELETE FROM ").append(table).append(" WHERE ").append(columns[0]).append(" = ?");
            values.add(oldRow[0]);
        } else {
            sql.append("UPDATE ").append(table).append(" SET ");
            for (int i = 0; i < columns.length; i++) {
                sql.append(i > 0 ? ", " : "").append(columns[i]).append(" = ?");
                values.add(newRow[i]);
            }
            sql.append(" WHERE ").append(columns[0]).append(" = ?");
            values.add(oldRow[0]);
        }
        PreparedStatement st = conn.prepareStatement(sql.toString());
        try {
            for (int i = 0; i < values.size(); i++)
                st.setObject(i + 1, values.get(i));
            st.executeUpdate();
        } finally {
            st.close();
        }
    }

    public void close() {
    }

    public void remove() {
    }
}
