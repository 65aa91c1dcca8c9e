/*
 * Loads one metric's definition, meaning its SQL, composite expression, result table, type and
 * XML, together with the database settings of its application. createForId borrows a pooled
 * connection, runs the query for the metric ID, builds an instance from the first row, and always
 * returns the connection to the pool. It returns null when there is no connection, no matching row
 * or a SQLException.
 */
package com.fendatix.systemi.server.agent;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Fetched Metric  SQL and database application parameters.
 */
public class AgentMetricInfo {
    public String dbLogin;
    public String dbUrl;
    public String dbPassword;
    public int maxConnections;
    public String metricSQL;
    public String compositeExpression;
    public String resultTableName;
    public int metricType;
    public String xml;

    /**
     * The Oracle (+) outer join keeps metrics with no application. For them the application
     * columns come back null, and maxConnections reads as 0 because JDBC getInt maps SQL NULL to
     * 0.
     */
    static final String SQL = "SELECT  DB_LOGIN,DB_PASSWORD,DATABASE_URL ,MAX_LITE_AGENT_CONNECTIONS,  " +
                               "SI_METRICS.METRIC_SQL,SI_METRICS.COMPOSITE_EXPRESSION, SI_METRICS.RESULT_TABLE_NAME, " +
                               "METRIC_TYPE, SI_METRICS.XML " +
                               " FROM SI_ENT_APPLICATIONS, SI_METRICS " +
                               " WHERE SI_METRICS.APPLICATION_ID=SI_ENT_APPLICATIONS.APPLICATION_ID(+)" +
                               " AND SI_METRICS.METRIC_ID = ";
    static final String CLASS_ID = "AgentMetricInfo";

    /**
     * Private, so instances come only from createForId. It expects the result set to be positioned
     * on a row.
     */
    private AgentMetricInfo(ResultSet rs) throws SQLException {
        dbLogin = rs.getString("DB_LOGIN");
        dbUrl = rs.getString("DATABASE_URL");
        dbPassword = rs.getString("DB_PASSWORD");
        maxConnections = rs.getInt("MAX_LITE_AGENT_CONNECTIONS");
        metricSQL = rs.getString("METRIC_SQL");
        compositeExpression = rs.getString("COMPOSITE_EXPRESSION");
        resultTableName = rs.getString("RESULT_TABLE_NAME");
        metricType = rs.getInt("METRIC_TYPE");
        Logger.debug(CLASS_ID, "Metric type is " + metricType, null);
        xml = rs.getString("XML");
    }

    public static AgentMetricInfo createForId(int metricId) {
        AgentMetricInfo amInfo = null;
        try {
            Connection c = Controller.getConnectionPool().getConnection(CLASS_ID);
            if(c != null) {
                Statement st = null;
                ResultSet rs = null;
	            try {
                    st = c.createStatement();
                    // The ID is concatenated onto the query, so metricId 7 ends it with
                    // "SI_METRICS.METRIC_ID = 7".
                    rs = st.executeQuery(SQL+metricId);
                    // Only the first row is used, and no row leaves the result null.
                    if (rs.next()) {
                        amInfo = new AgentMetricInfo(rs);
                    }
	            }
	            catch (SQLException ex) {
                    Logger.error(CLASS_ID, "caught in createForId()", ex);
	            } finally {
                    // Runs after a successful read and after a SQLException alike, so the
                    // statement is closed and the borrowed connection returned.
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(st);
                    Controller.getConnectionPool().returnConnection(c);
	            }
    	    }

        }catch (SQLException ex) {
            Logger.error(CLASS_ID, "can not obtain default database connection", ex);
	    }

        return amInfo;
    }
}
