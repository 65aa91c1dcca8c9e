/*
 * Tells the connection pool, through DBExceptionInfo, the TDS driver and connection class names
 * and which SQLExceptions indicate a bad connection.
 */
package com.fendatix.systemi.sql.vendor;

import com.fendatix.systemi.interfaces.ConnectionPool;

import java.sql.SQLException;

public class com_inet_tds_TdsDriver implements ConnectionPool.DBExceptionInfo {

        public boolean isConnectionBad(SQLException sqle) {

            sqle.getErrorCode();
		    // Every SQLException counts as a bad connection, whatever its code.
		    return true;
        }

	    public String getDriverName()
	    {
		    return "com.inet.tds.TdsDriver";
	    }

        public String getConnectionName() {

            return "com.inet.tds.TdsConnection";
        }

}
