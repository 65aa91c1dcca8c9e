package com.fendatix.systemi.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Callback of CallBackHelper: gets each row of a query, and is told when none came back.
 */
public interface DataHandler {
    /** Handles the current row; false stops the loop. */
    public boolean processRow(ResultSet rs) throws SQLException;

    /** Called when the query gave no row. */
    public void emptyResult(String sql);
}
