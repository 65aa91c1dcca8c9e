/*
 * Writes formatted log lines to a date-named file, or to the startup System.err when no file name
 * mask is set, and filters them by a static message level. Every logging path ends in the
 * synchronized log(), which opens the output on first use through getLogPrinter, prints the line
 * and any exception chain, remembers the last error, and passes the text and stack trace to an
 * optional LogHandler. The error variants that take a Map also pass that map to each LogReporter
 * added through addLogReporter. An optional daemon Timer reopens the file on a schedule, so the
 * date pattern in the mask can yield a new file name, while close() and setLogStream replace the
 * shared PrintStream.
 */
package com.fendatix.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static logger writing to a log file, with a 'pluggable' log handler
 * that also receives the logged messages, and log reporters for errors.
 */
public class Logger implements LogReporter
{
	/**
	 * Levels rise with severity, and the filters log a message when msgLevel is at or below its
	 * level; DEBUG shares the value 0 with ALL.
	 */
	public static final int ALL = 0;
	public static final int DEBUG = ALL;
	public static final int INFO = 1;
	public static final int WARNING = 2;
	public static final int ERROR = 3;
	public static final int CRITICAL = 4;
	public static final int NONE = 5;

	/**
	 * Default interval of the log file rotation, in milliseconds.
	 */
	protected static long ROTATE_INTERVAL = 24 * 60 * 60 * 1000L;

	/**
	 * Captured when the class loads, so later code can recognise the startup error stream, never
	 * close it, and restore System.err to it.
	 */
	private static final PrintStream originalErr = System.err;

	private static LogHandler logHandler;

	private static PrintStream logPrinter;

	private static int msgLevel = ALL;

	/**
	 * SimpleDateFormat pattern for the file name; while it is null, output goes to System.err.
	 */
	private static String logfileMask = System.getProperty( "log.file.name");

	private static String encoding = null;

	/**
	 * When true, setLogStream also points System.err at the log stream.
	 */
	private static boolean errToLog = false;

	/**
	 * Holds "class: msg" from the latest ERROR or CRITICAL call, using the raw msg without params
	 * applied.
	 */
	private static String lastMsg = "";

	private static boolean terminateOnVMError = false;

	/**
	 * This flag specifies if exception stackTrace should be printed into an log including
	 * next exception tree. Typically this should NOT be false.
	 */
	private static boolean printChain = true;

	/**
	 * Name of the file last opened: the mask formatted with the current date, plus ".log".
	 */
	private static String logFileName;

	/**
	 * Timer used to rotate the log file each rollInterval milliseconds.
	 */
	protected static Timer rotationTimer;

	/**
	 * The number of milliseconds between file rollings.
	 */
	protected static long rollInterval = ROTATE_INTERVAL;

	/**
	 * The exact time when the first file rolling will start. If null, first rolling will start immediately.
	 */
	protected static Date rollTime;

	/**
	 * List of log reporters.
	 * Used for error() method
	 *
	 * {@link #error( String, String, Throwable, Map)}
	 */
	protected static LogReporter[] reporters;

	/**
	 * Errors Resource bundle if any.
	 */
	protected static ResourceBundle errorMessages = null;

	/**
	 * Indexed by severity, so log() needs a severity from 0 to 4; NONE has no label.
	 */
	private static String[] SEVER_STR =  { "DEBUG", "INFO", "WARNING", "ERROR", "CRITICAL"};

	/**
	 * Arguments are {0} time, {1} severity label, {2} class name, {3} thread and {4} text; the
	 * thread part is included only if the log.showThreads property exists when the class loads.
	 */
	static final MessageFormat logFormat = new MessageFormat( isThreadInfoNeeded() ?
			"{0,date,MM/dd/yy} {0,time,HH:mm:ss.SSS zzz} {1} ({3}) [{2}] {4}" :
			"{0,date,MM/dd/yy} {0,time,HH:mm:ss.SSS zzz} {1} [{2}] {4}"
	);

	/**
	 * Class objects are looked up once, on first use, through classForName; loggerClass also
	 * serves as the lock in addLogReporter.
	 */
	static Class loggerClass;
	static Class outputStreamClass;
	static Class stringClass;

	public static void setMessageLevel( int level)
	{
		msgLevel = level;
	}

	/**
	 * Adds new log reporter.
	 *
	 * @see #deleteLogReporter
	 */
	public static void addLogReporter( LogReporter reporter)
	{
		// Builds a new array one slot longer rather than changing the existing one, so reporters
		// run in the order they were added.
		synchronized( (loggerClass == null) ?
				(loggerClass = classForName( "com.fendatix.log.Logger")) : loggerClass)
		{
	   		if( reporters == null)
			{
				reporters = new LogReporter[1];
				reporters[0] = reporter;
			}
			else
			{
				LogReporter[] clone = new LogReporter[ reporters.length + 1];
				System.arraycopy( reporters, 0, clone, 0, reporters.length);
				reporters = clone;
				reporters[ reporters.length - 1] = reporter;
			}
		}
	}

	/**
	 * Not implemented; does nothing.
	 *
	 * @see #addLogReporter( LogReporter)
	 */
	public static void deleteLogReporter( LogReporter reporter)
	{
	}

	public static int getMessageLevel()
	{
		return msgLevel;
	}

	/**
	 * Not implemented; does nothing.
	 */
	public static void setLogHandlerLevel( int level)
	{
	}

	/**
	 * Sets log handler for this Logger. See {@link LogHandler}
	 *
	 * @param handler - log handler to use.
	 */
	public static void setLogHandler( LogHandler handler)
	{
		logHandler = handler;
	}

	public static void setErrorStreamToLog( boolean errToLog)
	{
		Logger.errToLog = errToLog;
	}

	/**
	 * Sets a stream for redirect all logs.
	 */
	public static synchronized void setLogStream( OutputStream stream)
	{
		// The original System.err is used as it is; any other stream is wrapped with auto-flush in
		// the configured encoding, iso-8859-1 by default, or in the platform default if that
		// encoding is unknown.
		if( originalErr == stream)
			logPrinter = (PrintStream)stream;
		else
		{
			try
			{
				logPrinter= createPrintStream( stream, true, (encoding == null ? "iso-8859-1" : encoding));
			}
			catch( UnsupportedEncodingException uee)
			{
				logPrinter = new PrintStream( stream, true);
			}
		}

		// When System.err redirection is on, it follows the log stream, and goes back to the
		// startup stream when logging returns to it.
		if( errToLog)
		{
			if( stream != originalErr)
				System.setErr( logPrinter);
			else if( stream == originalErr)
				System.setErr( originalErr);
		}
	}

	/**
	 * Closes a log file.
	 * If the log file is not opened, does nothing.
	 */
	public static synchronized void close()
	{
		// The startup System.err is never closed; after a close, logPrinter is null and the next
		// log call reopens the file.
		if( logPrinter != null &&
			logPrinter != originalErr)
		{
			logPrinter.flush();
			logPrinter.close();
			logPrinter = null;
		}
	}

	public static void debug( String clsName, String msg, Throwable ex)
	{
		// Logs only when the level is exactly DEBUG (0), unlike the other levels, which use <=.
		if( msgLevel == DEBUG)
			log( DEBUG, clsName, msg, null, ex);
	}

	public static void debug( String clsName, String msg, Object[] params, Throwable ex)
	{
		if( msgLevel == DEBUG)
			log( DEBUG, clsName, msg, params, ex);
	}

	public static void info( String clsName, String msg, Throwable ex)
	{
		if( msgLevel <= INFO)
			log( INFO, clsName, msg, null, ex);
	}

	public static void info( String clsName, String msg, Object[] params, Throwable ex)
	{
		if( msgLevel <= INFO)
			log( INFO, clsName, msg, params, ex);
	}

	public static void warning( String clsName, String msg, Throwable ex)
	{
		if( msgLevel <= WARNING)
			log( WARNING, clsName, msg, null, ex);
	}

	public static void warning( String clsName, String msg, Object[] params, Throwable ex)
	{
		if( msgLevel <= WARNING)
			log( WARNING, clsName, msg, params, ex);
	}

	public static void error( String clsName, String msg, Throwable ex)
	{
		if( msgLevel <= ERROR)
			log( ERROR, clsName, msg, null, ex);
	}

	public static void error( String clsName, String msg, Object[] params, Throwable ex)
	{
		if( msgLevel <= ERROR)
			log( ERROR, clsName, msg, params, ex);
	}

	/**
	 * Error with extended diagnostics information passed to the log reporters.
	 *
	 * @param appName
	 * @param msg
	 * @param ex
	 * @param categoryId
	 * @param appId
	 * @param ent_Id
	 * @param error
	 */
	public static void error( String appName, String msg, Throwable ex, int categoryId, long appId, int ent_Id, int error)
	{
		// Hashtable rejects null values, so appName, msg and ex are added only when present.
		// Example: categoryId 3 takes the last branch, setting CATEGORY to EMAILERROR, PROBLEM_ID
		// to "3", ENTID to appId and APPID to 0, and replacing ID with the error number.
		Map errMap = new Hashtable( 5);
		if( appName != null)
			errMap.put( LogReporter.SOURCE, appName);

		errMap.put( LogReporter.ID, new Long( appId));

		if( categoryId == LogReporter.CTGRY_INFOLET_SAVE)
		{
			errMap.put( LogReporter.CATEGORY, LogReporter.DBERROR);
		}
		else if( categoryId == LogReporter.CTGRY_INFOLET_RUN)
		{
			errMap.put( LogReporter.CATEGORY, LogReporter.APPERROR);
		}
		else if( categoryId == LogReporter.CTGRY_COMPOSITE)
		{
			errMap.put( LogReporter.CATEGORY, LogReporter.COMPOSITEERROR);
		}
		else if( categoryId == LogReporter.CTGRY_ACTION_RUN)
		{
			errMap.put( LogReporter.CATEGORY, LogReporter.ACTIONERROR);
		}
		else
		{
			errMap.put( LogReporter.CATEGORY, LogReporter.EMAILERROR);
			errMap.put( LogReporter.PROBLEM_ID, String.valueOf( categoryId));
			errMap.put( LogReporter.ENTID, new Long( appId));
			errMap.put( LogReporter.APPID, new Long( 0));
			errMap.put( LogReporter.ID, new Long( error));
		}

		errMap.put( LogReporter.ERROR_CODE, new Integer( error));
		if( msg != null)
			errMap.put( LogReporter.MESSAGE, msg);
		if( ex != null)
			errMap.put( LogReporter.EXTRAINFO, ex);
		errMap.put( LogReporter.USER, new Long( ent_Id));
		errMap.put( LogReporter.TIMESTAMP, new java.util.Date());
		error( appName, msg, ex, errMap);
	}

	/**
	 * Error with error number. Message will be read from the errors bundle.
	 *
	 */
	public static void error( String errorPre, int errorNumber, Object[] params, Throwable e)
	{
		error( errorPre, getErrorMessage( errorNumber, params), e, null);
	}

	/**
	 * Returns decorated message from the errors bundle by a given number and parameters.
	 */
	protected static String getErrorMessage( int errorNumber, Object[] params)
	{
		// Looks up the decimal errorNumber in the bundle and applies params with MessageFormat,
		// keeping the raw text if formatting fails. Example: number 42 with no bundle gives
		// "MS-42: Error, see knowledge base for details."
		String result = null;
		String num = String.valueOf( errorNumber);

        if( errorMessages != null)
			try
        	{
            	result = errorMessages.getString( num);
        	}
			catch( MissingResourceException mre){}

        if( result == null)
            result = "Error, see knowledge base for details.";
        else if( params != null)
        {
			try
			{ //all that to decorate a message from file. Shit.
               	result = MessageFormat.format( result, params);
			}
			catch( Exception mfe){} //guess we'll have no luck today with bad strings.
		}
		return "MS-" + num + ": " + result;
	}

	public static void error( String appName, String msg, Throwable ex, Map errMap)
	{
		// The log line goes through the ERROR filter, but reporters get the map whatever msgLevel
		// is; the error-number overload passes a null map.
		error( appName, msg, (Object[])null, ex);
		if( reporters != null)
		{
			synchronized( reporters)
			{
				for( int i = 0; i < reporters.length; i++)
					reporters[i].report( errMap);
			}
		}
	}

	public static String getLastError()
	{
		return lastMsg;
	}

	public void report( Map error)
	{
		//Not supported by the Logger itself; always throws.
		throw new RuntimeException();
	}

	public static void critical( String clsName, String msg, Throwable ex)
	{
		// Exits with status 255 even when the level filter suppressed the message.
		if( msgLevel <= CRITICAL)
			log( CRITICAL, clsName, msg, null, ex);

		System.out.println( "Critical error. The execution is terminating. Check log for details.");
		close();
		System.exit( 255);
	}

	public static synchronized void setRolled( boolean isRolled)
	{
		// Enabling replaces any existing schedule. With rollTime set, the first run is at rollTime
		// and then every ROTATE_INTERVAL, so rollInterval is ignored; otherwise the first run is
		// now and the period is rollInterval, but at least one hour.
		if( isRolled)
		{
			if( rotationTimer != null)
				rotationTimer.cancel();		// drop the previous schedule
			rotationTimer = new Timer( true); // run as daemon

			Date start = null;
			long interval = ROTATE_INTERVAL;
			if( rollTime != null)
			{
				start = rollTime;
				interval = ROTATE_INTERVAL;
			}
			else
			{
				start = new Date();
				interval = Math.max( rollInterval, 60 * 60 * 1000L);
			}
			rotationTimer.schedule( new LogFileRollerTask(), start, interval);
		}
		else
		{
			if( rotationTimer != null)
			{
				rotationTimer.cancel();		// All resources associated with this timer are released
				rotationTimer = null;
			}
		}
	}

	public static synchronized void setRollInterval( int interval)
	{
		// Intervals of one hour or less are ignored. setRolled(isRolled()) reschedules only when
		// rotation is already on, and does nothing otherwise.
		if( interval > 60 * 60 * 1000)
		{
			rollInterval = interval;
			setRolled( isRolled());
		}
	}

	public static synchronized void setRollTime( Date date)
	{
		// A null date is ignored; the new time applies at once only when rotation is already
		// active.
		if( date != null)
		{
			rollTime = date;
			setRolled( isRolled());
		}
	}

	public static boolean isRolled()
	{
		return rotationTimer != null;
	}

	/**
	 * This method sends the message to log and to system out.
	 */
	public static void console( String clsName, String message)
	{
		// The log line goes through the INFO filter, but the message is always printed to standard
		// out.
		log( INFO, clsName, message, null, null);
		System.out.println( message);
	}

	protected static synchronized void log( int severity, String clsName, String msg, Object[] params, Throwable ex)
	{
		// This local copy shadows the field; getLogPrinter opens the file if nothing is open yet.
		PrintStream logPrinter = getLogPrinter();
		String txt = msg;
		if( params != null)
	        txt = MessageFormat.format( msg, params);

		logPrinter.println( logFormat.format( new Object[] {
			new Date(),
			SEVER_STR[severity],
			clsName,
			Thread.currentThread().toString(),
			txt}));

		if( ex != null)
		{
			if( printChain)
				printNextException( ex, logPrinter);
			else
				ex.printStackTrace( logPrinter);

			// With terminateOnVMError set, a VirtualMachineError such as OutOfMemoryError closes
			// the log and exits with status 254.
			if( ex instanceof VirtualMachineError && terminateOnVMError)
			{
				close();
				System.exit( 254);
			}
		}

		if( severity >= ERROR)
			lastMsg = "" + clsName + ": "+msg;


		if( logHandler != null)
		{
			// The handler receives the formatted text and, if there is an exception, its stack
			// trace printed into memory, or null when there is none.
			ByteArrayOutputStream os = null;
			if( ex != null)
			{
				try
				{
					ex.printStackTrace
						( createPrintStream( os = new ByteArrayOutputStream(), true,
							encoding == null ? "iso-8859-1" : encoding));
				}
				catch( UnsupportedEncodingException uee)
				{
					ex.printStackTrace( new PrintStream( os = new ByteArrayOutputStream()));
				}
			}
			logHandler.log( severity, clsName, txt, os == null ? null : os.toString());
		}
	}

	/**
	 * Method prints exceptionsa and its caused-by exceptions
	 *
	 * @param ex
	 */
	protected static void printNextException( Throwable ex, PrintStream logPrinter)
	{
		// Prints the stack trace, then follows getCause() under "Caused by:", then, for
		// SQLException, follows the getNextException() chain, recursing at each step.
		ex.printStackTrace( logPrinter);
		Throwable next = ex.getCause();
		if( next != null)
		{
			logPrinter.println( "Caused by:");
			printNextException( next, logPrinter);
		}
		if( ex instanceof SQLException)
		{
			next = ((SQLException)ex).getNextException();
			if( next != null)
			{
				logPrinter.println( "Next SQL exception:");
				printNextException( next, logPrinter);
			}
		}
	}

	public static String getLogFileName()
	{
		return logfileMask;
	}

	public static void setLogFileName( String logFileName)
	{
		Logger.logfileMask = logFileName;
	}

	public static void setEncoding( String enc)
	{
		// A blank encoding counts as unset, so stream creation falls back to iso-8859-1.
		if( enc != null && enc.trim().length() == 0)
			enc = null;

		encoding = enc;
	}

	private static boolean isThreadInfoNeeded()
	{
		return null != System.getProperty( "log.showThreads");
	}

	public static synchronized void openNewLogFile()
	{
		openNewLogFile( getLogFileName());
	}

	protected static PrintStream createPrintStream( OutputStream o, boolean autoFlush, String enc)
		throws UnsupportedEncodingException
	{
		try
		{
			// The encoding constructor is called reflectively. An InvocationTargetException is
			// unwrapped so that UnsupportedEncodingException reaches the caller, which has its own
			// fallback; any other failure switches logPrinter to System.err and returns a stream
			// without the encoding.
			return (PrintStream)Class.forName( "java.io.PrintStream")
				.getConstructor( new Class[]{
        			outputStreamClass == null ? ( outputStreamClass = classForName( "java.io.OutputStream")) : outputStreamClass,
        			boolean.class,
        			stringClass == null ? ( stringClass = classForName( "java.lang.String")) : stringClass})
        		.newInstance( new Object[]{
        			o,
        			(autoFlush ? Boolean.TRUE : Boolean.FALSE),
        			enc});
		}
		catch( Throwable t)
		{
			if( t instanceof InvocationTargetException && t.getCause() != null)
				t = t.getCause();
			if( t instanceof UnsupportedEncodingException)
				throw (UnsupportedEncodingException)t;
			logPrinter = System.err;
			debug( "Logger", "Print stream with encoding is not supported. " + t, null);
			return new PrintStream( o, autoFlush);
		}
	}

	private static synchronized void openNewLogFile( String fileNameMask)
	{
		// The mask is formatted with the current date, so each reopen after rotation can produce a
		// new name. The file is opened in append mode. An invalid pattern letter or an open
		// failure, including a log directory that could not be created, sends logging to
		// System.err.
		close();
		if( fileNameMask != null)
		{
			try
			{
				File f = new File( logFileName =
					getValidFile( new SimpleDateFormat( fileNameMask).format( new Date())));
				final File logDir = f.getParentFile();
				if( logDir != null && !logDir.exists())
				{
					if( logDir.mkdirs())
						System.out.println
							( "Logger: Log directory " +
								logDir + " has been created.");
					else
						System.err.println
							( "Logger: Log directory " +
								logDir + " doesn't exist, but cannot be " +
								"created.\n        System err will be used for log.");
				}
				setLogStream( new FileOutputStream( f, true));
				System.out.println( "Logger: Log file: " + f);
			}
			catch( Exception e0)
			{
				System.err.println
					( "Logger: Log file name date pattern " +
						fileNameMask + " contains invalid letter(s).\n        " +
						"System err will be used for log." + e0);
				setLogStream( originalErr);
			}
		}
		else setLogStream( originalErr);
	}

	/**
	 * Gets stream where to write log
	 */
	public static synchronized PrintStream getLogPrinter()
	{
		// The file is opened on first use, so the mask and encoding set before the first log call
		// take effect.
		if( logPrinter == null)
			openNewLogFile( getLogFileName());
		return logPrinter;
	}

	public static String getValidFile( String fileName)
	{
		// Always appends ".log" to the formatted name.
		return fileName + ".log";
	}

	public static String getActualLogFileName()
	{
		return logFileName;
	}

	public static void setTerminateOnVMError( boolean b)
	{
		terminateOnVMError = b;
	}

	static Class classForName( String name)
	{
		try
		{
			// Failure surfaces as NoClassDefFoundError, an unchecked error, so callers need no
			// handling.
			return Class.forName( name);
		}
		catch( ClassNotFoundException e)
		{
			// shouldn't happen
			throw new NoClassDefFoundError( e.getMessage());
		}
	}


	//---------------------------------------------------------------------------------------------
	//                          Internal classes
	//---------------------------------------------------------------------------------------------
	/**
	 * Timer task to roll log file on specific interval.
	 */
	static class LogFileRollerTask extends TimerTask
	{
		public void run()
		{
			// Notes the rollover in the old file before it is closed, but only when one is open.
			if( logPrinter != null)
				info( "Logger", "The log file is due for closing in during of rolling.", null);
			openNewLogFile( getLogFileName());
		}
	}
}
