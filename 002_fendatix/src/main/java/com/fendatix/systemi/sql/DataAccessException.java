package com.fendatix.systemi.sql;

import java.sql.SQLException;

/**
 * Thrown by the DataAccess drivers when a named query, namespace or sequence can't be had.
 * It is an SQLException, so code that handles database errors handles it too.
 */
public class DataAccessException extends SQLException {

	public DataAccessException() {
		super();
	}

	public DataAccessException(String message) {
		super(message);
	}
}
