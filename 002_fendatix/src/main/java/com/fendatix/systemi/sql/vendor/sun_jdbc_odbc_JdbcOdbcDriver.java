/*
 * Tells the connection pool, through DBExceptionInfo, the JDBC-ODBC bridge driver and connection
 * class names and which SQLExceptions indicate a bad connection.
 */
package com.fendatix.systemi.sql.vendor;

import com.fendatix.systemi.interfaces.ConnectionPool;

import java.sql.SQLException;

public class sun_jdbc_odbc_JdbcOdbcDriver implements ConnectionPool.DBExceptionInfo {

        public boolean isConnectionBad(SQLException sqle) {

            int code = sqle.getErrorCode();
            // Only error code 106 keeps the connection; every other code, including 0, marks it as
            // bad.
            if (code != 106)
                return true;
	        return false;
        }

	    public String getDriverName()
	    {
		    return "sun.jdbc.odbc.JdbcOdbcDriver";
	    }

        public String getConnectionName() {

            return "sun.jdbc.odbc.JdbcOdbcConnection";
        }

}
