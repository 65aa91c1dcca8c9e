package com.fendatix.systemi.sql;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Helper for processing query results through callbacks.
 * 
 */
public final class CallBackHelper {

    /**
     * Class identifier used for logging
     */
    private final static String CLASS_ID      = "CallBackHelper";

    /**
     * Runs a query and passes each row to the callback.
     * 
     * 
     * @param conn
     *            Database connection
     * @param sql
     *            The SQL statement to send to the database
     * @param callbackObject
     *            The callback to call
     * @throws SQLException
     *             If the query fails
     */
    public static void processQueryResult(Connection conn, String sql,
            DataHandler callbackObject) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        boolean result = false;

        // The full SQL text is logged only at message level 0.
        if (Logger.getMessageLevel() == 0) {
            Logger.debug(CLASS_ID, "Query :" + sql, null);
        }

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            // Returning false from processRow stops the loop early. emptyResult is called only
            // when no row came back, never after an early stop.
            while (rs.next()) {
                result = true;
                if (!callbackObject.processRow(rs)) {
                    break;
                }
            }

            if (!result) {
                callbackObject.emptyResult(sql);
            }
        } finally {
            if (rs == null) {
                SQLHelper.closeStatement(stmt);
            }
            SQLHelper.closeAll(rs);
        }
    }

    /**
     * Runs a parameter driven query and passes each row to the callback.
     * 
     * 
     * @param conn
     *            Database connection
     * @param stmt
     *            The prepared statement to send to the database
     * @param sql
     *            The SQL statement string to send to the database
     * @param param
     *            The sql parameters
     * @param callbackObject
     *            The callback to call
     * @return The prepared statement used, for reuse on the next call
     * @throws SQLException
     *             If the query fails
     */
    public static PreparedStatement processPreparedQueryResult(Connection conn,
            PreparedStatement stmt, String sql, Object[] param,
            DataHandler callbackObject) throws SQLException {
        ResultSet rs = null;
        boolean result = false;
        try {
            // A statement passed in is reused and its parameters are bound again on each call. The
            // caller owns the returned statement and must close it. Only the result set is closed
            // here.
            if (stmt == null) {
                stmt = conn.prepareStatement(sql);
            }
            // JDBC parameter indexes start at 1. Numbers are bound as double, so a long above 2^53
            // loses precision: 9007199254740993 is sent as 9007199254740992.
            for (int i = 0; i < param.length; i++) {
                if (param[i] instanceof String) {
                    stmt.setString(i + 1, (String) param[i]);
                } else if (param[i] instanceof Number) {
                    stmt.setDouble(i + 1, ((Number) param[i]).doubleValue());
                } else if (param[i] instanceof java.util.Date) {
                    stmt.setTimestamp(i + 1, new Timestamp(
                            ((java.util.Date) param[i]).getTime()));
                } else if (param[i] == null) {
                    stmt.setNull(i + 1, java.sql.Types.VARCHAR);
                } else {
                    stmt.setString(i + 1, param[i].toString());
                }
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                result = true;
                if (!callbackObject.processRow(rs)) {
                    break;
                }
            }
            if (!result) {
                callbackObject.emptyResult(sql);
            }
        } finally {
            SQLHelper.closeResultSet(rs);
        }

        return stmt;
    }

    /**
     * Runs a query and returns its open result set.
     * 
     * @param conn
     *            Database connection
     * @param sql
     *            The SQL statement to send to the database
     * @return The result set of the query
     * @throws SQLException
     *             If the query fails
     */
    public static ResultSet executeQuery(Connection conn, String sql)
            throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        if (Logger.getMessageLevel() == 0) {
            Logger.debug(CLASS_ID, "Query :" + sql, null);
        }
        // Scrollable and read-only. Nothing is closed here: the caller must close the result set
        // and the statement it reaches through getStatement.
        stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                ResultSet.CONCUR_READ_ONLY);

        try {
            rs = stmt.executeQuery(sql);
        } finally {
            if (rs == null) {
                SQLHelper.closeStatement(stmt);
            }
        }

        return rs;
    }
}
