package com.fendatix.systemi.server.common;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connection setup that switches auto-commit on.
 */
class AutoCommitConnectionSetup implements ConnectionSetup
{
	public void setupConnection(Connection c) throws SQLException
	{
		// Each statement on the connection then commits by itself.
		c.setAutoCommit(true);
	}
	
}
