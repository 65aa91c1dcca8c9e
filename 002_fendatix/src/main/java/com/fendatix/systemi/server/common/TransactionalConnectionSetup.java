/*
 * Connection setup that turns off auto-commit, so callers must commit or roll back explicitly.
 */
package com.fendatix.systemi.server.common;

import java.sql.Connection;
import java.sql.SQLException;

class TransactionalConnectionSetup implements ConnectionSetup 
{
	public void setupConnection(Connection conn) throws SQLException
	{
		conn.setAutoCommit(false);
	}


}
