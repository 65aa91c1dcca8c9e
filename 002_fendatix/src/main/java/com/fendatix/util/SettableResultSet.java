package com.fendatix.util;

import java.sql.SQLException;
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
        if (!positioned) {
            positioned = true;
            addRow(values.toArray());
            next();
        }
        return super.findColumn(columnLabel);
    }
}
