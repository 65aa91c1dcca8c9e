package com.fendatix.dataaccess.derby.ver10.driver;

import com.fendatix.dataaccess.derby.ver10.sp.JavaStoredProcedure;
import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;
import com.fendatix.dataaccess.generic.ver00.util.QueryAccessHelper;
import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.sql.DataAccessException;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * provides information about the database and driver
 */

public class Driver implements DataAccess {


    /** the sql for deleting a sequence from the table */
    private static final String DELETE_SEQUENCE_QUERY  = "DELETE FROM SI_SEQUENCE_NUMBERS WHERE "
            + "SEQUENCE_NUMBER_ID = '";

    /** the sql for checking the sequence in the table */
    private static final String CHECK_SEQUENCE_QUERY   = "SELECT SEQUENCE_NUMBER_ID FROM "
            + "SI_SEQUENCE_NUMBERS WHERE SEQUENCE_NUMBER_ID = '";

    /** the sql for resetting the lock on the sequence */
    private static final String RESET_LOCK_QUERY = "UPDATE SI_SEQUENCE_NUMBERS SET "
            +                  "LOCK_STATUS = 0 WHERE SEQUENCE_NUMBER_ID = '";

    /** the sql for getting the sequence value from the table */
    private static final String GET_SEQ_QUERY = "SELECT SEQUENCE_NUMBER_VALUE FROM SI_SEQUENCE_NUMBERS WHERE " +
            "SEQUENCE_NUMBER_ID = '";

    /** the sql for locking the row while updating the sequence value */
    private static final String LOCK_CHECK_QUERY = "UPDATE SI_SEQUENCE_NUMBERS SET "
            +  "SEQUENCE_NUMBER_VALUE = SEQUENCE_NUMBER_VALUE + 1"
            + ", LOCK_STATUS = 1 WHERE LOCK_STATUS=0 AND SEQUENCE_NUMBER_ID = '";

    /** the default starting value of the sequence */
    static long DEFAULT_SEQ_START = 0;

    /** the time for which the "thread" should sleep before retrying to lock the row */
    private static final int SLEEP_TIME = 100;

    /** queryAccess helper to read queries from the descriptors */
    protected QueryAccessHelper qah = new QueryAccessHelper (this);

    /**
     * Get a query from this Driver
     *
     * @param sQueryName name of query
     * @return query out of the query descriptors table
     */
    public String getQueryString (String sQueryName) throws DataAccessException {
        return qah.getQueryString("queries", sQueryName);
    }

    /**
     * Get a query from this Driver
     *
     * @param sTableName name of the queries table
     * @param sQueryName name of query
     * @return query out of the query descriptors table
     */
    public String getQueryString (String sTableName, String sQueryName) throws DataAccessException {
        return qah.getQueryString(sTableName, sQueryName);
    }

    /**
     * get a QueryDescriptor object for this Driver.
     * QueryDescriptor holds the query out of table.
     *
     * @param table
     * @param queryId
     * @return QueryDescriptor holding the query
     * @throws DataAccessException if query not found or another error
     */
    public QueryDescriptor getQueryDescriptor(String table, String queryId) throws DataAccessException
    {
        QueryDescriptor result = new QueryDescriptor();
        result.queryId = queryId;
        result.query = getQueryString(table, queryId);
        return result;
    }


    /**
     * Get a query from this Driver
     *
     * @param sQueryName name of query
     * @return query out of the query descriptors table
     */
    public String getFunctionString (String sQueryName) throws DataAccessException {
        return qah.getQueryString("functions", sQueryName);
    }


    /**
     * get sysdate, i.e. current date and time
     *
     * @return the database dependent string for getting the sysdate
     */
    public String getSysdateString () {
        return "CURRENT_TIMESTAMP";
    }

    /**
     * get sysdate, i.e. current date and time
     *
     * @return a Java Date with the current time
     */
    public java.util.Date getSysdate() {
        return new java.util.Date();
    }

    /**
     * Does the database support transactions ?
     *
     * @return true if database supports transactions
     */
    public boolean supportTransaction() {
        return true;
    }


    /**
     * get session command to set NLS environment for the current connection;
     * no such command is used for Derby
     *
     * @param connectionNo the connection to be setup
     * @param language language/charset/collation of the connection
     * @param ter territory/date formats of the connection
     * @return always null
     */
    public String getConnectionNLSSetup(int connectionNo, String language, String ter){

        // Callers receive null instead of a command, so no session setup statement is issued for
        // this database.
        return null;
    }


    /**
     * escape single quotes in a value placed inside a quoted SQL literal
     *
     * @param value the value to escape, may be null
     * @return the escaped value or null
     */
    private static String escape(String value) {
        // Doubling each quote keeps the value inside the surrounding SQL literal, so O'Neil
        // becomes O''Neil. A null name is concatenated by the callers as the text null.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * get next value of sequence on Derby using the SI_SEQUENCE_NUMBERS table
     *
     * increments it with the sequence name unique for that schema and database
     *
     * @param conn koonection to use
     * @param sequenceName unique name of sequence
     * @return numeric value of next value in sequence
     */
    public long nextValSequence (Connection conn, String sequenceName) throws DataAccessException
    {
        long nextval = 0;
        boolean locked = false;

        // the following code acquires a lock on the row in the database
        // and extracts the sequence value which is incremented in the database update

        String query = CHECK_SEQUENCE_QUERY+escape(sequenceName)+"'";
        long dbVal = SQLHelper.executeQuery(conn, query);
        // Only a result of 0 is treated as the sequence being absent, and nothing is incremented
        // in that case.
        if (dbVal == 0) {
            Logger.error(CLASS_ID, "Seqence "+sequenceName+" does not exist.",null);
            throw new DataAccessException();
        }

        // The lock query both increments the value and marks the row locked, and it matches only
        // while LOCK_STATUS is 0.
        query = LOCK_CHECK_QUERY+escape(sequenceName)+"'";

        // The connection is used in the mode the caller gave it. With autocommit on, each update
        // commits by itself, so LOCK_STATUS = 1 becomes visible to other connections and the
        // reset releases it. In a caller's open transaction the updates join it, nothing of it is
        // committed here, and other callers wait on the row until the caller ends it.


        // try to execute the query up to 6000 times to ensure that the row is locked
        // and the sequence is updated and the acquire the latest value of
        // sequence.

        for (int i = 0; i < 100 * 60; i++) {

            // Each pass makes one lock attempt, so 6000 passes with a 100 ms sleep wait roughly
            // 600 seconds before the loop ends. If the lock is never obtained, an exception is
            // thrown after the loop.
            try {
                // execute the query and obtain the return status. if the update is successful,
                // the status returned will be 1.

                int returnStatus = SQLHelper.executeUpdateX(conn, query, false);

                // if the update is successful, acquire the value of sequence
                // and exit from the loop.

                if (returnStatus == 1) {
                    // An update count of exactly 1 means this caller flipped LOCK_STATUS from 0 to
                    // 1 and incremented the value in the same statement. Any other count means
                    // another caller holds the row, or the row is gone, and the pass sleeps and
                    // retries.
                    locked = true;
                    query = GET_SEQ_QUERY+escape(sequenceName)+"'";
                    // While LOCK_STATUS is 1, other callers' lock updates match no row, so the
                    // value read here is the one this caller just incremented. A new sequence
                    // starting at 0 yields 1 on the first call.
                    nextval = SQLHelper.executeQuery(conn, query, 1, 0);
                    break;
                }
                else {
                    // if the update fails, it might be because the row is locked.
                    // sleep the thread for some 100 ms after which retry.
                    Thread.sleep(SLEEP_TIME);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new DataAccessException();

            } catch (SQLException e) {
                // Reaching here with locked still false means the lock update itself failed, so
                // the finally block has nothing to reset.
                Logger.error(CLASS_ID,
                             "SQL exception while executing the query "+query, e);
                throw new DataAccessException();
            }
            finally{
                // before throwing or exiting (if an exception was thrown or query executed
                // successfully, try to unlock if it is already locked.
                if (locked) {
                    // The finally block also runs when the break leaves the try, so the lock is
                    // cleared exactly once, after the value is read, and also if that read throws.
                    // A failed reset is only logged, and the row then keeps LOCK_STATUS = 1, so
                    // later calls match no row until they run out of retries.
                    query = RESET_LOCK_QUERY+escape(sequenceName)+"'";
                    try {
                        SQLHelper.executeUpdateX(conn, query, false);
                    } catch (SQLException e) {
                        Logger.error(CLASS_ID,
                                     "SQL exception while executing the query "+query, e);
                    }


                }
            }
        }

        if (!locked) {
            Logger.error(CLASS_ID, "Could not lock sequence "+sequenceName, null);
            throw new DataAccessException();
        }

        return nextval;

    }


    /**
     * create the sequence is SI_SEQUENCE_NUMBERS table using connection conn
     *
     * @param conn connection to be used
     * @param sequenceName name of sequence to be created
     * @throws DataAccessException if query exeuction fails or a proble with resources
     */
    public void createSequence (Connection conn, String sequenceName) throws DataAccessException
    {

        // check if the sequence exists. If it does not exist, create it.
        String query = CHECK_SEQUENCE_QUERY+escape(sequenceName)+"'";
        try {
            // An existing sequence is left untouched, so calling this again never resets its
            // value.
            if (SQLHelper.executeQuery(conn, query) == 0) {
                Logger.debug(CLASS_ID,
                             "Creating a new sequence :"+sequenceName, null);
                // create the sequence
                query = "INSERT INTO SI_SEQUENCE_NUMBERS (SEQUENCE_NUMBER_ID, SEQUENCE_NUMBER_VALUE, "
                        + "LOCK_STATUS) VALUES('"+escape(sequenceName)+"', "
                        + DEFAULT_SEQ_START + ", 0)";
                // The row starts unlocked (LOCK_STATUS 0) at DEFAULT_SEQ_START, which
                // nextValSequence increments before reading.
                SQLHelper.executeUpdateX(conn, query, true);
            }
        } catch (SQLException e) {
            Logger.error(CLASS_ID,
                         "SQL exception while executing the query "+query, e);
            throw new DataAccessException();
        }
    }


    /**
     * drop sequence using connection con
     *
     * @param conn connection to be used
     * @param sequenceName name of sequence to be dropped
     * @throws DataAccessException if query exeuction fails or a proble with resources
     */
    public void dropSequence (Connection conn, String sequenceName) throws DataAccessException
    {
        String query = DELETE_SEQUENCE_QUERY + escape(sequenceName) + "'";
        try {
            // The update count is ignored, so dropping a sequence that does not exist is not an
            // error.
            SQLHelper.executeUpdateX(conn, query, true);
        } catch (SQLException e) {
            Logger.error(CLASS_ID,
                         "SQL exception while executing the query "+query, e);
            throw new DataAccessException();
        }
    }

    /**
     * reset sequence to start at given value totalCalls
     *
     * @param conn connection to be used
     * @param sequenceName name of sequence to be reset
     * @throws DataAccessException if query exeuction fails or a proble with resources
     */
    public void resetSequence(Connection conn, String sequenceName, long totalCalls) throws DataAccessException
    {
        // Because nextValSequence increments before reading, the next value returned after this is
        // totalCalls + 1. The lock status is not touched here.
        String query = "UPDATE SI_SEQUENCE_NUMBERS SET SEQUENCE_NUMBER_VALUE" +
                " = "+ totalCalls+" WHERE SEQUENCE_NUMBER_ID =" +
                " '"+escape(sequenceName)+"'";
        try {
            SQLHelper.executeUpdateX(conn, query, true);
        } catch (SQLException e) {
            Logger.error(CLASS_ID,
                         "SQL exception while executing the query "+query, e);
            throw new DataAccessException();
        }
    }

    /**
     *prepare call for a stored procedure in the database; a call of a package procedure that
     * has a Java stored procedure in dataaccess/derby/ver10/sp is answered by it
     *
     * @param  conn connection to be used
     * @param query the function/procedure call
     *
     * @return CallableStatement ready to execute
     */
    public CallableStatement prepareCall (Connection conn, String query) throws SQLException, DataAccessException
    {
        Class proc = findJavaStoredProcedure(query);
        if (proc != null)
            return new JavaCallableStatement(conn, query, proc);
        return conn.prepareCall(query);
    }

    /**
     * Finds the Java stored procedure class for a call text such as "{call SI_USER_SV.process_user_profiles(?,?)}",
     * "call pkg.proc (?)", "begin pkg.proc(?); end;" or "{? = call pkg.func}" (the result is parameter 1): the nested class named as the procedure in the class named as
     * the package in com.fendatix.dataaccess.derby.ver10.sp, names compared ignoring case; for a plain
     * procedure name ("call ms_dms_docs_api(?)") the class of that name in upper case there.
     *
     * @param call call text
     * @return the class implementing JavaStoredProcedure, or null
     */
    public static Class findJavaStoredProcedure(String call)
    {
        if (call == null)
            return null;
        String s = call.trim();
        if (s.startsWith("{"))
            s = s.substring(1).trim();
        if (s.startsWith("?") && s.substring(1).trim().startsWith("="))
            s = s.substring(1).trim().substring(1).trim();
        String lower = s.toLowerCase();
        if (lower.startsWith("call "))
            s = s.substring(5).trim();
        else if (lower.startsWith("begin "))
            s = s.substring(6).trim();
        else
            return null;
        int end = 0;
        while (end < s.length() && (Character.isJavaIdentifierPart(s.charAt(end)) || s.charAt(end) == '.'))
            end++;
        String name = s.substring(0, end);
        int dot = name.indexOf('.');
        if (dot == 0 || dot != name.lastIndexOf('.'))
            return null;
        Class pkg = null;
        try
        {
            pkg = Class.forName("com.fendatix.dataaccess.derby.ver10.sp." + (dot < 0 ? name : name.substring(0, dot)).toUpperCase());
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        if (dot < 0)
            return JavaStoredProcedure.class.isAssignableFrom(pkg) ? pkg : null;
        String procName = name.substring(dot + 1);
        Class[] procs = pkg.getClasses();
        for (int i = 0; i < procs.length; i++)
        {
            if (procs[i].getSimpleName().equalsIgnoreCase(procName)
                && JavaStoredProcedure.class.isAssignableFrom(procs[i]))
                return procs[i];
        }
        return null;
    }


    /**
     * get xML lob for a read-only or empty clob the string to be returned in an update statement
     *
     * @return string with empty clob
     */
    public String getEmptyxLob()
    {
        // This returns a quoted single space, not an empty literal.
        return "' '";
    }


    /**
     * check if column of the given sqlType is allowed to have a null value in database
     * used by JDBC only
     * @return true if it is allowed to have a null
     */
    public boolean isNullable(int sqlType){
        // Only VARCHAR is reported as nullable, and every other type returns false.
        if ( java.sql.Types.VARCHAR == sqlType)
            return true;
        else
            return false;

    }

    /**
     * get magic NULL value for the type if exists or real null otherwise
     * used to set query parameters with NULL values
     * @param sqlType type to get the value which represents NULL in the DB for
     * @return
     */
    public Object getNull(int sqlType){

        if ( java.sql.Types.TIMESTAMP == sqlType ||  java.sql.Types.TIME == sqlType ||
             java.sql.Types.DATE == sqlType)
            return new java.util.Date(Long.MAX_VALUE);

        if ( java.sql.Types.INTEGER == sqlType)
            return new Integer(0);

        return null;
    }

    /**
     * get magic NULL string value if exists or SQL NULL string value otherwise
     * used to set NULL values in SQL Strings
     * @return "NULL" string
     */
    public String getSQLNull(){
        return "NULL";
    }

    /**
     * get magic NULL string value if exists or SQL NULL string value otherwise
     * used to set NULL values for the specific column type in SQL Strings in pure SQL statements
     * @return "NULL" string or column specific MAGIC NULL if exists
     */
    public String getSQLNull(int sqlType){

        // Date, time and integer columns get a literal value instead of NULL, in line with
        // getNull. Every other type gets plain NULL.
        if ( java.sql.Types.TIMESTAMP == sqlType ||  java.sql.Types.TIME  == sqlType ||
             java.sql.Types.DATE == sqlType)
            return "'9999-12-31 23:00:00'";
        if ( java.sql.Types.INTEGER == sqlType)
            return "0";

        return getSQLNull();
    }


    /**
     * get Date object as string to be used in the insert or update value list or where clause
     * such string may be dependent on database
     *
     * @param d date to be converted to string
     * @return string with representation of the date compatible with the database
     */
    public String getTimeStampAsString(Date d){

        // Inside a SimpleDateFormat pattern, text between single quotes is literal and '' produces
        // one quote character. Changing the count of quotes changes the quoting of the SQL text
        // produced. The pattern letters outside the quotes use the JVM default time zone. A new
        // formatter is built on each call, so callers never share one formatter instance.
        SimpleDateFormat formatter =  new SimpleDateFormat(
                "'TO_DATE('''yyyy-MM-dd HH:mm:ss''',''yyyy-mm-dd hh24:mi:ss'')'");

        return formatter.format(d);

    }

    /**
     * check if the given URL is supported by this Driver
     * this is just a wrapper to the static isURLSupported
     * @param url
     * @return true if the url is supported
     */
    public boolean isURLSupported(String url){
        return isURLSupportedS(url);
    }

    /**
     * check if the given URL is supported by this Driver
     * @param url
     * @return true if the url is supported
     */
    public static boolean isURLSupportedS(String url){
        if (url == null)
            return false;
        // This is a case-sensitive prefix check, so only URLs beginning exactly with jdbc:derby:
        // are accepted.
        if (url.startsWith("jdbc:derby:"))
            return true;
        return false;
    }

    /**
     * write the value from a string to the Clob object; not supported, does nothing
     * @param output the clob
     * @param value string with input data
     */
    public void put(Clob output, String value) throws SQLException {
    }

    /**
     * write the value from a byte[] to the Blob object; not supported, does nothing
     * @param output the blob
     * @param value byte[] with input data
     */
    public void put(Blob output, byte[] value) throws SQLException {
    }

    /**
     * write the value from a stream to the Clob object; not supported, does nothing
     * @param output the clob
     * @param value stream with input data
     * @param encoding encoding used while making input data from byte[]
     */
    public void put(Clob output, InputStream value, String encoding) throws SQLException {
    }

    /**
     * write the value from a stream to the Blob object; not supported, does nothing
     * @param output the blob
     * @param value stream with input data
     */
    public void put(Blob output, InputStream value) throws SQLException {
    }


    /**
     * get String from the Clob object; not supported
     * @param lob the clob
     * @param start ordinal position of the first character
     * @return always null
     */
    public String get(Clob lob, int start) throws SQLException{
        return null;
    }

    /**
     * get byte[] from the Blob object; not supported
     * @param lob the blob
     * @param start ordinal position of the first byte
     * @return always null
     */
    public byte[] get(Blob lob, int start) throws SQLException{
        return null;
    }



    /**
     * write the value from the Clob object to OutputStream; not supported, does nothing
     * @param input the clob
     * @param value ouput stream
     * @param encoding encoding of the output data
     */
    public void read(Clob input, OutputStream value, String encoding) throws IOException {
    }

    /**
     * write the value from the Blob object to OutputStream; not supported, does nothing
     * @param output the blob
     * @param value ouput stream
     */
    public void read(Blob output, OutputStream value) throws IOException {
    }

    /**
     * decide if this SQLException reported by this driver implementation
     * may indicate that the connection is no longer valid
     * @param e the SQLException thrown while executing the query
     * @return if this exception may indicate bad connection
     */
    public boolean isConnectionBad(SQLException e){
        // Throwable.toString starts with the exception class name, so the message text always sits
        // after position 0 and a match there is never missed.
        return (e.toString().indexOf("No current connection") > 0) ;
    }



    /**
     * get driver JDBC Driver Class Name for Class.forName(..).newinstance() operation
     * @return string containing JDBC Driver Class Name
     */
    public String getDriverName()
    {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    /**
     * get connection attribute that can be used to create minimal connection URL to this Data Source
     * using style jdbc:GetDataSourceName:GetConnectionName:parameters language
     * @return string containing JDBC URL style string
     */
    public String getConnectionName(){
        return "Connection";
    }

    /**
     * get Data Source Name (all attributes of the Data Source or its implementation should be delivered
     * as a seperate interface if Driver specific)
     * @return string containing DataSource name
     */
    public String getName(){
        return "Derby";
    }


    /**
     * get Version number of Data Source implementation
     * @return number containing DS version
     */
    public float getVersion(){
        return 1;
    }


    /**
     * get description of the DataSource
     * @return string containing description of the DataSource
     */
    public String getDescription(){
        try
        {
            return getQueryString("driver","description");
        }
        catch (DataAccessException e)
        {
            // Falling back to a fixed text keeps toString from failing when the description query
            // cannot be read.
            return "no description";
        }
    }


    /**
     * get description of the Database used by DataSource
     * @return string containing source database description
     */
    public String getTargetDBVersion(){
        return "IBM Cloudscape Version 10";
    }


    /**
     * get description of the Driver-DataSource Pair
     * @return string containing full description of the Driver-DataSource Pair
     */
    public String toString(){
        return "DA "+getName()+" v "+getVersion()+" database "+getTargetDBVersion()+" ("+getDescription();
    }

    /** class id for logger */
    private static String CLASS_ID="Derby DA Driver";

}
