/*
 * Tells the connection pool, through DBExceptionInfo, the Oracle driver and connection class
 * names, and separates statement errors from broken connections by error code.
 */
package com.fendatix.systemi.sql.vendor;

import com.fendatix.systemi.interfaces.ConnectionPool;

import java.sql.SQLException;

public class oracle_jdbc_driver_OracleDriver implements ConnectionPool.DBExceptionInfo {

        public boolean isConnectionBad(SQLException sqle) {

            int code = sqle.getErrorCode();
            // These error codes are statement errors, not connection failures
	        if ((900 <= code && code <= 999) || code == 17006)
		        return false;
		    // Any other code marks the connection as bad: 942 or 17006 return false, while 1017 or
		    // 0 return true.
		    return true;
        }

	    public String getDriverName()
	    {
		    return "oracle.jdbc.driver.OracleDriver";
	    }

        public String getConnectionName() {

            return "oracle.jdbc.driver.OracleConnection";
        }

}
