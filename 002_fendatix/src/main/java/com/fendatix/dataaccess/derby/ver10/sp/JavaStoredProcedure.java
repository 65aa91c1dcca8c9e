package com.fendatix.dataaccess.derby.ver10.sp;

import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This interface determines the structure of the methods required
 * to support java stored procedure mechanism.
 */
public interface JavaStoredProcedure {
	/**
     * This method controls the execution of the java stored procedure
     * It receives a connection context and a callable statement as input.
     * An output variable can be set in the given callable statement.
     * @param conn connection instance
     * @param callProc instance of JavaCallableStatement passing arguments through
     * @return true if caller needs to call connection.commit/rollback
     * @throws SQLException
     */
    public boolean execute (Connection conn, JavaCallableStatement callProc) throws SQLException;
}
