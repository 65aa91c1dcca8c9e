/*
 * Static helpers that close a JDBC result set, statement or connection; each skips a null argument
 * and swallows any exception from close, so they can run inside finally blocks.
 */
package com.fendatix.systemi.migrate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

class Sql {

    public static void safeClose(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
        } catch (Exception e) {
        }
    }

    public static void safeClose(Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();
        } catch (Exception e) {
        }
    }
    
    public static void safeClose(Connection conn) {
        try { if (conn!=null) conn.close();} catch (Exception shutup) {}
    }
}
