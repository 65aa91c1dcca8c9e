package com.fendatix.log;

/**
 * Single LogRecord handler interface. Instance of this class could be set into com.fendatix.log.Logger
 * using setLogHandler() method. Once instance is set, each logged message will be as well
 * transferred to this handler.
 *
 * {@link com.fendatix.log.Logger}
 */

public interface LogHandler
{
	/**
	 * Method to handle messages passed from com.fendatix.log.Logger.
	 *
	 * @param level - message level
	 * @param source - message source
	 * @param message - message itself
	 * @param throwable - stack trace of the throwable causing the error, if any.
	 *
	 * {@link com.fendatix.log.Logger}
	 */
	public void log( int level, String source, String message, String throwable);
}
