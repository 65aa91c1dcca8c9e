package com.fendatix.util;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

/**
 * A result set of one row whose columns are set one by one; the row is current as soon as it is read.
 */
public class SettableResultSet extends SimpleResultSet {
    private final List values = new ArrayList();
    private boolean positioned;

    /** Adds the column at the given 1-based index (columns are added in index order) with its value. */
    public void addColumn(String name, int index, Object value) {
        addColumn(name, Types.JAVA_OBJECT, 0, 0);
        values.add(index - 1, value);
    }

    public int findColumn(String columnLabel) throws SQLException {
        position();
        return super.findColumn(columnLabel);
    }

    public Object getObject(int columnIndex) throws SQLException {
        position();
        return super.getObject(columnIndex);
    }

    public String getString(int columnIndex) throws SQLException {
        position();
        return super.getString(columnIndex);
    }

    public int getInt(int columnIndex) throws SQLException {
        position();
        return super.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws SQLException {
        position();
        return super.getLong(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        position();
        return super.getTimestamp(columnIndex);
    }

    private void position() throws SQLException {
        if (!positioned) {
            positioned = true;
            addRow(values.toArray());
            next();
        }
    }
}
