/*
 * Base for database setup tools. Subclasses create a database, and processBatch runs a set of
 * named SQL statements from a Properties object as one JDBC batch in a single transaction.
 * Statements listed under the dependency_order key are added first, in that order, then the rest.
 */
package com.fendatix.dataaccess.generic.ver00.util;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base class for an utility to create new database objects allowing 
 * basic processing driven by resources spec.
 */

public abstract class DBAdmin {
    static final String CLASS_ID = "DBAdmin";
    public static String DEPENDENCY_ORDER = "dependency_order";

    public abstract void createDatabase(String connURL, String driverClass, String driverUserId) throws SQLException, ClassNotFoundException;

    /**
     * executes a batch, end user must pre-load the queries.
     * @param queries
     * @throws SQLException
     */
    public void processBatch(Properties queries, Connection conn) throws SQLException {
        // now execute
        Statement stmt = conn.createStatement();
        String key;
        String query;
        Properties unOrdered = (Properties)queries.clone();
        // run in order
        String order = queries.getProperty(DEPENDENCY_ORDER);
        if (order != null) {
            // Keys are split on commas only, so spaces stay part of a key: "t1, t2" looks up "
            // t2". Each listed key is removed from the copy, so it is not added a second time.
            StringTokenizer keys = new StringTokenizer(order, ",");
            while (keys.hasMoreTokens()) {
                key = keys.nextToken();
                query = queries.getProperty(key);
                if (query != null && query.length() > 0) {
                    Logger.debug(CLASS_ID, "query ->" + query, null);
                    stmt.addBatch(query);
                }
                unOrdered.remove(key);
            }
        }
        // run rest in any order
        unOrdered.remove(DEPENDENCY_ORDER);
        // The remaining keys come in Hashtable order, which is unspecified. For example, with
        // order t1,t2 and entries t1, t2 and v1, the batch is t1, t2, v1.
        Enumeration it = unOrdered.keys();
        while (it.hasMoreElements()) {
            query = unOrdered.getProperty((String)it.nextElement());
            if (query != null && query.length() > 0) {
                Logger.debug(CLASS_ID, "query ->" + query, null);
                stmt.addBatch(query);
            }
        }

        try {
            stmt.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            // On any failure the whole batch is rolled back and the exception is passed on to the
            // caller.
            Logger.error(CLASS_ID, "rolling back connection, error occured:", e);
            conn.rollback();
            throw e;
        } finally {
            if (stmt != null)
                stmt.close();
        }
    }
}
