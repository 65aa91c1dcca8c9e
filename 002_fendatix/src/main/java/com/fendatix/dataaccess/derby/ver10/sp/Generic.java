package com.fendatix.dataaccess.derby.ver10.sp;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Standalone functions. On H2 they are the Oracle built-ins the SQL calls and H2 lacks
 * (storedprocedures.properties of the H2 driver makes them aliases).
 */
public class Generic {
    /**
     * Always returns the fixed flag "N"; nothing is looked up.
     */
    public static String IsMultiLang() {
        return "N";
    }

    /**
     * EMPTY_CLOB(): an empty character value, not NULL (an empty string would be NULL in H2's
     * Oracle mode, as in Oracle, where an empty CLOB is not).
     */
    public static java.sql.Clob empty_clob(Connection conn) throws SQLException {
        return conn.createClob();
    }

    /**
     * EMPTY_BLOB(): an empty binary value.
     */
    public static byte[] empty_blob() {
        return new byte[0];
    }

    /**
     * TO_NUMBER(value): the number the text holds, null for null.
     */
    public static BigDecimal to_number(String value) {
        return value == null ? null : new BigDecimal(value.trim());
    }

    /**
     * TO_NUMBER(value, format): the format's group separators (,) and currency signs ($) are
     * dropped from the value, the rest is read as TO_NUMBER(value).
     */
    public static BigDecimal to_number(String value, String format) {
        return value == null ? null : to_number(value.replace(",", "").replace("$", ""));
    }

    /**
     * First column of the first row the query returns for the arguments, null when there is none;
     * the lookups of the package functions.
     */
    static Object lookup(Connection conn, String sql, Object[] args) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < args.length; i++)
                st.setObject(i + 1, args[i]);
            ResultSet rs = st.executeQuery();
            try {
                return rs.next() ? rs.getObject(1) : null;
            } finally {
                rs.close();
            }
        } finally {
            st.close();
        }
    }

    static String lookupString(Connection conn, String sql, Object[] args) throws SQLException {
        Object value = lookup(conn, sql, args);
        return value == null ? null : value.toString();
    }

    static Long lookupLong(Connection conn, String sql, Object[] args) throws SQLException {
        Object value = lookup(conn, sql, args);
        return value == null ? null : new Long(((Number)value).longValue());
    }
}
