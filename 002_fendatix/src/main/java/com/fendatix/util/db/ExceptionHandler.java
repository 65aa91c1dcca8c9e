package com.fendatix.util.db;

import java.sql.SQLException;

/**
 * Receives the SQLExceptions thrown through a wrapped connection.
 */
public interface ExceptionHandler {
	/**
	 * @param source the wrapper (or its proxy) through which the exception was thrown
	 * @param thrown the exception
	 */
	void reportException(Object source, SQLException thrown);
}
