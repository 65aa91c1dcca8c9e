/*
 * Static JDBC helpers used across the server. They build INSERT and CALL texts, bind and run
 * callable statements from maps, result sets or parameter objects, and run one-shot queries that
 * return a count, a single value or a maximum, closing resources and swallowing close errors.
 * Lookup reads go through small ResultHandler classes that fill maps or arrays from SI_LOOKUPS
 * rows. The metric-result writers combine getRowIds, getArchiveflag, getSQLheader and the
 * column-list builders to overwrite existing rows by ROWID or insert new ones, then commit.
 * getSysdate caches the database clock as an offset from local time in shared static fields under
 * the class lock, while other helpers render HTML select lists, move CLOB and BLOB data and obtain
 * pooled or locale-specific connections.
 */
package com.fendatix.systemi.sql;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.interfaces.Sysdate;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.AroundDate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.AccessControlException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * The only mutable state is the three sysdate cache fields below, which getSysdate() reads and
 * writes under the class lock.
 */
public final class SQLHelper {
  /**
   * Map keys under which LookupHandler stores each row's code, meaning and factor; callers of
   * getLookupTable read rows back by these names.
   */
  public static final String LOOKUP_CODE = "lucode";
  public static final String LOOKUP_MEANING = "lumeaning";
  public static final String LOOKUP_FACTOR = "lufactor";
  private static final boolean debug = false;
  
  /**
   * Set after a successful sync and cleared when a sync fails, so the next getSysdate call asks
   * the clock source again.
   */
  private static boolean sysDateInitialized = false;
  /**
   * Database time in epoch milliseconds taken at the last sync; cached values are served only
   * within one day of it.
   */
  private static long lastSyncTime=0;
  /**
   * Database time minus local time in milliseconds, added to the local clock on cached reads; a
   * database 5000 ms ahead yields local time plus 5000.
   */
  private static long dbAndSysTimeDifference=0;
  /**
   * Ends at METRIC_ID=, so callers append a numeric metric id and then setQueryOrder; the columns
   * then come back in COLUMN_SEQUENCE order, which the binding in insertRecordWithProperValues
   * relies on.
   */
  public static final String setQuery = "SELECT SI_METRIC_COLUMNS.RESULT_COLUMN_NAME, SI_METRIC_COLUMNS.COLUMN_SEQUENCE,  SI_METRIC_COLUMNS.COLUMN_TYPE, SI_METRIC_COLUMNS.INCREMENTAL_KEY FROM SI_METRIC_COLUMNS, SI_METRICS WHERE SI_METRICS.METRIC_ID = SI_METRIC_COLUMNS.METRIC_ID AND SI_METRICS.METRIC_ID=";
  public static final String setQueryOrder = " ORDER BY SI_METRIC_COLUMNS.COLUMN_SEQUENCE";
  /**
   * Tag passed to Logger as the source of messages from most methods here.
   */
  public static final String CLASS_ID = "SQLHelpher";
  protected static final int COL_START = 8;

  /**
   * Runs the already bound statement; any exception is logged and null returned, so callers must
   * check for null before reading rows.
   */
  public static ResultSet executeQuery (Connection conn, PreparedStatement pstmt)
  {
    ResultSet result = null;
    try
    {
      result =  pstmt.executeQuery ();
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "Exception while executing query for prepared statement " + pstmt, e);
    }
    return result;
  }
  /**
   * Returns null instead of throwing when the driver rejects the SQL; the failure is only logged.
   */
  public static PreparedStatement prepareStatement (Connection conn, String query)
  {
    PreparedStatement result = null;
    try
    {
      result = conn.prepareStatement (query);
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "prepareStatement", e);
    }
    return result;
  }

  /**
   * Every exception is swallowed, including the NullPointerException from a null argument, so this
   * can be called unconditionally from finally blocks.
   */
  public static void closeStatement (Statement statement)
  {
    try
    {
      statement.close ();
    }
    catch (Exception e)
    { // we don't care, do we, here
    }
  }

  /**
   * Same swallowing rule as closeStatement, for result sets.
   */
  public static void closeResultSet (ResultSet set)
  {
    try
    {
      set.close ();
    }
    catch (Exception e)
    { // we don't care, do we, here
    }
  }

  /**
   * Closes the producing statement before the set itself, for result sets whose statement the
   * caller never kept, such as those from getResultSet.
   */
  public static void closeAll (ResultSet set)
  {
    try
    {
      closeStatement (set.getStatement ());
      set.close ();
    }
    catch (Exception e)
    { // we don't care, do we, here
    }
  }
  
  /**
   * Variant with no extra text; see the five-argument form.
   */
  public static String prepareSQLQuery (int type, String[] cols, String table)
  {
    return prepareSQLQuery(type, cols, table, null, null);
  }

  /**
   * Type 0 yields an INSERT with one placeholder per column and type 1 a JDBC call escape; any
   * other type returns an empty string. Example: cols {A,B} and table T give INSERT INTO T (A,B)
   * values (?,?) for type 0 and {CALL T (?,?)} for type 1.
   */
  public static String prepareSQLQuery (int type, String[] cols, String table, String headExtra, String tailExtra)
  {
    String sql = "";
    String col = "";
    String ques ="";
    switch (type)
    {
      case 0 :
      {
        sql = "INSERT INTO " + table + " (";
        for (int i =0; i< cols.length; i++)
        {
          col = col + cols[i];
          ques = ques + "?";
          if (i <cols.length-1)
          {
            ques = ques +",";
            col = col + ",";
          }
        }
        // headExtra lands inside the column list after the last column and tailExtra after the
        // last placeholder, so each must start with its own comma when it adds columns or values.
        sql = sql + col + (headExtra != null ? headExtra : "") + ") values (" + ques + (tailExtra != null ? tailExtra : "") + ")";
      }
      break;
      case 1 :
      {
        // For type 1 the table argument is the procedure name; only the count of cols matters
        // here.
        sql = "{CALL "+ table + " (";
        for (int i =0; i< cols.length; i++)
        {
          sql = sql + "?";
          if (i <cols.length-1)
          {
            sql = sql +",";
          }
        }
        sql = sql + ")}";
      }
      break;
    }
    return sql;
  }

  /**
   * Builds call P (?,?,?) for three parameters, without the JDBC brace escape; zero parameters
   * give call P ().
   */
  public static String prepareSQLQuery (int noOfParam,String sproc)
  {
    String sql = "";
    String sqlSproc = "";
    sqlSproc = "call "+ sproc + " (";
    for (int i =0; i< noOfParam; i++)
    {
      sqlSproc = sqlSproc + "?";
      if (i <noOfParam-1)
      {
        sqlSproc = sqlSproc +",";
      }
    }
    sql = sqlSproc + ")";
    return sql;
  }
  
  
  /**
   * Parses date strings by default; see the six-argument form.
   */
  public static CallableStatement prepareCallableStatement (Connection conn, String[] cols, int[][] types, String query, HashMap map)
  {
    return prepareCallableStatement(conn, cols, types, query, map, true);
  }
  /**
   * Binds one parameter per entry in cols at position i+1, taking the value from map under that
   * column name. types[i][0] selects the SQL type, and types[i][1] equal to 1 or 2 also registers
   * the position as an out parameter. Missing or unparsable values become a null timestamp, 0,
   * 0.0f or the empty string rather than errors. Types other than DATE, INTEGER, FLOAT and VARCHAR
   * are left unbound, and any exception is logged with the statement returned as bound so far, or
   * null if prepareCall failed.
   */
  public static CallableStatement prepareCallableStatement (Connection conn, String[] cols, int[][] types, String query, HashMap map, boolean parse)
  {
    CallableStatement result = null;
    try
    {
      result = conn.prepareCall (query);
      for (int i =0; i<cols.length; i++)
      {
        Object value = map.get (cols[i]);
        switch (types[i][0])
        {
          case Types.DATE:
          {
            Date date = null;
            if (value != null)
            {

              // With parse the value's string form goes to AroundDate.formatDateFromString;
              // without it the value must already be a java.util.Date or the cast throws and
              // binding stops.
              if (parse)
                date = AroundDate.formatDateFromString (value.toString ());
              else
                date = (Date) value;
                
              // A date the parser could not produce is sent as a null timestamp.
              if (date == null)
                result.setTimestamp (i+1, null);
              else
                result.setTimestamp (i+1, new Timestamp (date.getTime ()));
            }
            else
            {
              result.setTimestamp (i+1, null);
            }
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
          case Types.INTEGER:
          {
            int val = 0;
            if (value != null)
            {
              try
              {
                // Text such as abc is swallowed below and leaves val at 0, so the procedure
                // receives 0.
                val = Integer.parseInt (value.toString ());
              }
              catch (NumberFormatException ne) { }
              result.setInt (i+1, val);
            }
            else
            {
              result.setInt (i+1, val);
            }
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
          case Types.FLOAT:
          {
            float val = 0.0f;
            if (value != null)
            {
              try
              {
                val = Float.parseFloat (value.toString ());
              }
              catch (NumberFormatException ne) { }
              result.setFloat (i+1, val);
            }
            else
            {
              result.setFloat (i+1, val);
            }
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
          case Types.VARCHAR:
          {
            String val = "";
            if (value != null)
            {
              val = value.toString ();
            }
            result.setString (i+1, val);
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
            value = null;
          }
          break;
        }
      }
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "prepareCallableStatement", e);
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "prepareCallableStatement", e);
    }
    return result;
  }
  /**
   * Same binding scheme, but values come from the current row of rs by column name, so rs must
   * already sit on a row. A null DATE column leaves its position unbound, a null VARCHAR is sent
   * as the empty string and a null INTEGER as the 0 from getInt.
   */
  public static CallableStatement prepareCallableStatement (Connection conn, String[] cols, int[][] types, ResultSet rs, String query)
  {
    CallableStatement result = null;
    try
    {
      result = conn.prepareCall (query);
      for (int i =0; i<cols.length; i++)
      {
        switch (types[i][0])
        {
          case Types.DATE:
          {
            Timestamp date = rs.getTimestamp (cols[i]);
            if (date != null)
            {
              result.setTimestamp (i+1, date);
            }
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
          case Types.INTEGER:
          {
            result.setInt (i+1, rs.getInt (cols[i]));
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
          case Types.VARCHAR:
          {
            String val = rs.getString (cols[i]);
            if (val != null)
            {
              result.setString (i+1, val);
            }
            else
            {
              result.setString (i+1, "");
            }
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
        }
      }
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "prepareCallableStatement", e);
    }
    return result;
  }
  /**
   * Only registers out parameters for positions whose direction code is 1 or 2 and binds no input
   * values, so it fits procedures whose parameters are all outputs or are bound later by the
   * caller.
   */
  public static CallableStatement prepareCallableStatement (Connection conn, String[] cols, int[][] types, String query)
  {
    CallableStatement result = null;
    Object value = null;
    try
    {
      result = conn.prepareCall (query);
      for (int i =0; i<cols.length; i++)
      {
        switch (types[i][0])
        {
          case Types.DATE:
          {
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
          case Types.INTEGER:
          {
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
          case Types.VARCHAR:
          {
            switch (types[i][1])
            {
              case 1:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              case 2:
              {
                result.registerOutParameter (i+1, types[i][0]);
              }
              break;
              default:
                break;
            }
          }
          break;
        }
      }
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "prepareCallableStatement", e);
    }
    return result;
  }

  /**
   * Resolves the DataAccess driver for this connection from the pool, then delegates; if no driver
   * can be found, -1 is returned.
   */
  public static long getInstanceId (Connection connection, String seqName) 
  {
    DataAccess da;
    try
    {
      ConnectionPool cpool = Controller.getConnectionPool();
      da = cpool.getDataAccessDriver(connection);
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "Can't obtain next val in seq " + seqName + " due " + e, null);
      return -1L;
    }
    return getInstanceId (connection, da, seqName);
  }

  /**
   * Returns the next sequence value, or -1 when the driver call fails, so callers must treat -1 as
   * no id.
   */
  public static long getInstanceId (Connection connection, DataAccess da, String seqName)
  {
    long instanceId = -1L;
    try
    {
      instanceId = da.nextValSequence (connection, seqName);
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "Can't obtain next val in seq " + seqName + " due " + e, null);
    }
    return instanceId;
  }
  
  /**
   * Returns the 1-based JDBC position of one in cols, e.g. B in {A,B,C} gives 2; a null entry in
   * cols throws.
   */
  public static int findPos (String cols[], String one)
  {
    int pos = 0;
    for (int i=0; i< cols.length; i++)
    {
      if (cols[i].equals (one))
      {
        pos = i;
        break;
      }
    }
    return pos+1;
  }
  
  /**
   * Opens a scroll-insensitive, read-only statement so the handler may move the cursor backwards
   * or to the last row. Both resources are closed after the handler returns, so the handler must
   * not keep the result set. Exceptions, including those from the handler, propagate.
   */
  public static void executeQueryX (Connection connection, String query, ResultHandler rh) throws Exception
  {
    Statement st = null;
    ResultSet rs = null;
    try
    {
      st = connection.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      rs = st.executeQuery (query);
      rh.handle(rs);
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close ();
        }
        catch (Exception e)
        {
          Logger.error (CLASS_ID,"Exception at closing result set", e);
        }
      }
      if (st != null)
      {
        try
        {
          st.close ();
        }
        catch (Exception e)
        {
          Logger.error (CLASS_ID,"Exception at closing statement", e);
        }
      }
    }
  }

  /**
   * Wraps executeQueryX: true once the handler finishes, false after any other exception is
   * logged, while AccessControlException is rethrown unchanged.
   */
  public static boolean executeQuery (Connection connection, String query, ResultHandler rh) throws AccessControlException
  {
    // Statement using a scrollable ResultSet
    try
    {
      executeQueryX(connection, query, rh);
      return true;
    }
    catch (AccessControlException ace)
    {
      throw ace;
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "Exception for query: " + query, e);
    }
    return false;
  }

  /**
   * The caller owns both the result set and its statement; closeAll or freeResources(ResultSet)
   * can close them through getStatement.
   */
  public static ResultSet getResultSet (Connection connection,String query) throws Exception
  {
    // Statement using a scrollable ResultSet
    ResultSet rs = null;
    Statement st = null;
    st = connection.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    rs = st.executeQuery (query);
    return rs;
  }
  /**
   * Counts rows by walking them and returns -1 when the query fails; three rows give 3 and none
   * give 0.
   */
  public static int executeQuery (Connection connection, String query) throws AccessControlException
  {
    // Statement using a scrollable ResultSet
    ResultSet rs = null;
    Statement st = null;
    int count = 0;
    try
    {
      st = connection.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      rs = st.executeQuery (query);
      while (rs.next  ())
      {
        count++;
      }
    }
    catch (SQLException e)
    {
      count = -1;
      Logger.error (CLASS_ID, "SQL exception for query: " + query, e);
    }
    finally
    {
      closeResultSet (rs);
      closeStatement (st);
    }
    return count;
  }
  /**
   * Returns column cIndex of the first row as an int, or def when there is no row or the query
   * fails; an SQL NULL comes back as 0 from getInt, not as def.
   */
  public static int executeQuery (Connection connection, String query, int cIndex, int def) throws AccessControlException

  {
    int count = def;
    // Checked before any database work, so 0 or a negative index throws IllegalArgumentException
    // instead of returning def.
    if (cIndex <= 0)
    {
      throw new IllegalArgumentException ("Column number has to be greate or equal 1, but passed " + cIndex + '.');
    }
    // Statement using a scrollable ResultSet
    ResultSet rs = null;
    Statement st = null;
    try
    {
      st = connection.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      rs = st.executeQuery (query);
      if (rs.next  ())
      {
        count = rs.getInt (cIndex);
      }
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "SQL exception for query: " + query, e);
    }
    finally
    {
      closeResultSet (rs);
      closeStatement (st);
    }
    return count;
  }
  
  /**
   * Uses -1 as the default, so -1 means no row or an error unless the column itself can hold -1.
   */
  public static int executeQuery (Connection connection, String query, int cIndex) 
  {
    return executeQuery (connection, query, cIndex, -1);
  }
  
  /**
   * Long variant: the first row's column cIndex, or def when the set is empty or an SQLException
   * is logged; the index is not pre-checked, so a bad index is also logged and yields def.
   */
  public static long executeQuery (Connection connection, String query, int cIndex, long def) throws AccessControlException
  {
    // Statement using a scrollable ResultSet
    ResultSet rs = null;
    Statement st = null;
    try
    {
      st = connection.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      rs = st.executeQuery (query);
      if (rs.next  ())
      {
        return rs.getLong (cIndex);
      }
      return def;
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "executeQuery(Connection,String,int,long) SQL exception for query: " + query, e);
    }
    finally
    {
      closeResultSet (rs);
      closeStatement (st);
    }
    return def;
  }
  
  public static long executeQueryLongResult (Connection connection, String query, int cIndex) 
  {
    return executeQuery (connection, query, cIndex, -1L);
  }
  
  /**
   * String variant; an SQL NULL in the first row returns null, not def.
   */
  public static String executeQuery (Connection connection, String query, int cIndex, String def) throws AccessControlException
  {
    // Statement using a scrollable ResultSet
    ResultSet rs = null;
    Statement st = null;
    try
    {
      st = connection.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      rs = st.executeQuery (query);
      if (rs.next  ())
      {
        return rs.getString (cIndex);
      }
      return def;
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "executeQuery(Connection,String,int,String) SQL exception for query: " + query, e);
    }
    finally
    {
      closeResultSet (rs);
      closeStatement (st);
    }
    return def;
  }
  
  /**
   * Returns the largest int in column 1 over all rows, starting from 0, so rows 3, 7, 5 give 7
   * while only negative values, no rows or an error give 0.
   */
  public static int executeQuery (Connection connection, String query, String paramName) throws AccessControlException
  {
    // Statement using a scrollable ResultSet
    ResultSet rs = null;
    Statement st = null;
    int max = 0;
    try
    {
      st = connection.createStatement (ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      rs = st.executeQuery (query);
      while (rs.next  ())
      {
        if (max < rs.getInt (1))
          max = rs.getInt (1);
      }
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "SQL exception for query: " + query, e);
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close ();
        }
        catch (SQLException e)
        {
          Logger.error (CLASS_ID, "SQL exception at closing result set", e);
        }
      }
      if (st != null)
      {
        try
        {
          st.close ();
        }
        catch (SQLException e)
        {
          Logger.error (CLASS_ID, "SQL exception at closing statement", e);
        }
      }
    }
    return max;
  }
  
  /**
   * Runs with auto-commit on; see the three-argument form.
   */
  public static boolean executeUpdate (Connection connection, String statement)
  {
    return executeUpdate (connection, statement, true);
  }

  /**
   * Switches the connection to the requested auto-commit mode only when it differs, runs the
   * statement and switches back in finally, so the caller's mode survives. With autoCommit false
   * nothing is committed here and the caller must commit or roll back. Returns false when the
   * switch or the statement fails.
   */
  public static boolean executeUpdate (Connection connection, String statement, boolean autoCommit)
  {
    boolean result = false;
    Statement st = null;
    // Seeded with autoCommit so that, if getAutoCommit itself throws, the finally block sees no
    // difference and does not restore a mode it never read.
    boolean originalAutoCommit = autoCommit;
    try
    {
      originalAutoCommit = connection.getAutoCommit ();
      if (autoCommit != originalAutoCommit && !setAutoCommit (connection, autoCommit))
        return false;
      st = connection.createStatement ();
      st.executeUpdate (statement);
      result = true;
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "SQL exception for update query: " + statement, e);
    }
    finally
    {
      if (st != null)
      {
        try
        {
          st.close ();
        }
        catch (SQLException e)
        {
          Logger.error (CLASS_ID, "SQL exception at closing statement", e);
        }
      }
      // restore the connection's original auto-commit mode
      if (autoCommit != originalAutoCommit)
        setAutoCommit (connection, originalAutoCommit);
    }
    return result;
  }
  
  /**
   * Here autoCommit means an explicit commit after success and rollback on failure, without
   * touching the connection's mode. Returns the updated row count and rethrows the SQLException
   * after rollback.
   */
  public static int executeUpdateX (Connection connection, String statement, boolean autoCommit) throws SQLException
  {
    Statement st = null;
    try
    {
      st = connection.createStatement ();
      int updated = st.executeUpdate (statement);
      if (autoCommit)
        connection.commit ();
      return updated;
    }
    catch (SQLException e)
    {
      if (autoCommit)
        connection.rollback ();
      Logger.debug (CLASS_ID, "SQL exception for query:" + statement + " passed through", null);
      throw e;
    }
    finally
    {
      closeStatement (st);
    }
  }
  
  /**
   * Holder for one procedure parameter: data carries the input value and, after the call, the
   * value read back; type is a java.sql.Types code and direction a ParameterMetaData mode
   * constant.
   */
  public static class StoredProcedureParameter
  {
    public Object data;
    public int type;
    public int direction;
    public StoredProcedureParameter (Object data, int type, int direction)
    {
      this.data = data;
      this.type = type;
      this.direction = direction;
    }
  }
  
  /**
   * Builds {CALL name (?,...)} with one placeholder per list entry, binds each
   * StoredProcedureParameter by its type, executes and copies values back into the same objects.
   * Procedures whose first result is a result set are refused with an SQLException after
   * execution.
   */
  public static void callStoredProcedure (Connection connection, String name, List list) throws SQLException
  {
    // MAX_CLOB_SIZE must be present and numeric, otherwise Integer.parseInt throws
    // NumberFormatException before any SQL is sent.
    int maxClobSize = Integer.parseInt (Controller.getProperty ("MAX_CLOB_SIZE"));
    StringBuffer query = new StringBuffer (80);
    query.append ("{CALL ").append (name).append (" (");
    // Placeholders are joined with commas: size 3 gives (?,?,?) and size 0 gives ().
    if (list.size () > 0)
      query.append ('?');
    for (int i=1; i< list.size (); i++)
    {
      query.append (",?");
    }
    query.append (")}");
    CallableStatement statement = null;
    try
    {
      statement = connection.prepareCall (query.toString ());
      for (int i=0; i<list.size (); i++)
      {
        StoredProcedureParameter sp = (StoredProcedureParameter)list.get (i);
        if (sp.data != null)
        {
          switch (sp.type)
          {
            case Types.INTEGER:
              // INTEGER data may be any Number and is widened to long; a value that is not a
              // Number throws ClassCastException.
              statement.setLong (i+1, ((Number)sp.data).longValue ());
            break;
            case Types.VARCHAR:
              statement.setString (i+1, (String)sp.data);              
            break;
            case Types.DATE:
            case Types.TIMESTAMP:
              // DATE and TIMESTAMP both need a java.util.Date and are sent as a Timestamp with
              // full millisecond precision.
              statement.setTimestamp (i+1, new Timestamp (((Date)sp.data).getTime ()));
            break;
            case Types.CLOB:
            {
              String str = (String)sp.data;
              // CLOB text is streamed through a reader with its exact character length.
              statement.setCharacterStream (i+1, new StringReader (str), str.length ());
            }
            break;
          }
        }
        else
          statement.setNull (i+1, sp.type);
        
        switch (sp.direction)
        {
          case ParameterMetaData.parameterModeIn:
          case ParameterMetaData.parameterModeInOut:
              statement.registerOutParameter (i+1, sp.type);          
            break;
        }                
      }
      // execute returns true only when the first result is a result set.
      if (statement.execute ())
      {
        throw new SQLException ("This method can handle only no result set stored procedures.");
      }
      for (int i=0; i<list.size (); i++)
      {
        StoredProcedureParameter sp = (StoredProcedureParameter)list.get (i);
        if(sp.direction == ParameterMetaData.parameterModeIn || sp.direction == ParameterMetaData.parameterModeInOut)
        {          
          {
            switch (sp.type)
            {
              case Types.INTEGER:
                  // INTEGER results are read as Long and replaced by null when the value was SQL
                  // NULL, since getLong alone would give 0.
                  sp.data = new Long (statement.getLong (i+1));
                  if (statement.wasNull ())
                    sp.data = null;
              break;
              case Types.VARCHAR:
                  sp.data = statement.getString (i+1);              
              break;
              case Types.DATE:
                  sp.data = statement.getTimestamp (i+1);
              break;
              case Types.CLOB:
                  // After the call a CLOB parameter's data is a Clob object rather than the String
                  // that was bound.
                  sp.data = statement.getClob (i+1);
              break;
            }            
          }
        }
      }
    }
    finally
    {
      // Closes the statement even on failure; errors from close are swallowed.
      try
      {
        statement.close ();
      }
      catch (Exception e)
      {
      }
    }
  }
  
  /**
   * Array form of the same call; INTEGER data must be a Long or an Integer, otherwise an
   * SQLException is thrown, and there is no CLOB case.
   */
  public static void callStoredProcedure (Connection connection, String name, StoredProcedureParameter[] list) throws SQLException
  {
    StringBuffer query = new StringBuffer (80);
    query.append ("{CALL ").append (name).append (" (");
    if (list.length > 0)
      query.append ('?');
    for (int i=1; i< list.length; i++)
    {
      query.append (",?");
    }
    query.append (")}");
    CallableStatement statement = null;
    try
    {
      statement = connection.prepareCall (query.toString ());
      for (int i=0; i<list.length; i++)
      {
        StoredProcedureParameter sp = list[i];
        if (sp.data != null)
        {
          switch (sp.type)
          {
            case Types.INTEGER:
              if (sp.data instanceof Long)
                statement.setLong (i+1, ((Number)sp.data).longValue ());
              else if (sp.data instanceof Integer)
                statement.setInt (i+1, ((Integer)sp.data).intValue ());
              else
                throw new SQLException ("Corresponding object for INTEGER data neither Long nor Integer.");
            break;
            case Types.VARCHAR:
              statement.setString (i+1, (String)sp.data);              
            break;
            case Types.DATE:
            case Types.TIMESTAMP:
              statement.setTimestamp (i+1, new Timestamp (((Date)sp.data).getTime ()));
            break;
          }
        }
        else
          statement.setNull (i+1, sp.type);
        
        switch (sp.direction)
        {
          case ParameterMetaData.parameterModeIn:
          case ParameterMetaData.parameterModeInOut:
              statement.registerOutParameter (i+1, sp.type);          
            break;
        }                
      }
      if (statement.execute ())
      {
        throw new SQLException ("This method can handle only no result set stored procedures.");
      }
      for (int i=0; i<list.length; i++)
      {
        StoredProcedureParameter sp = list[i];
        if(sp.direction == ParameterMetaData.parameterModeIn || sp.direction == ParameterMetaData.parameterModeInOut)
        {
          switch (sp.type)
          {
            case Types.INTEGER:
                sp.data = new Long (statement.getLong (i+1));
                if (statement.wasNull ())
                  sp.data = null;
            break;
            case Types.VARCHAR:
                sp.data = statement.getString (i+1);              
            break;
            case Types.DATE:
                sp.data = statement.getTimestamp (i+1);
            break;
          }
        }
      }
    }
    finally
    {
      try
      {
        statement.close ();
      }
      catch (Exception e)
      {
      }
    }
  }
  
  /**
   * Parses date strings; see the six-argument form.
   */
  public static void callStoredProcedure (Connection conn, String sproc, String[] cols, int[][] types, HashMap map) throws StoredProcException
  {
    callStoredProcedure(conn,sproc,cols,types,map,true);
  }
  
  /**
   * Builds the call text, binds from map through prepareCallableStatement, then copies every out
   * parameter back into map as a string. Work is committed only when an x_error_code out parameter
   * equals 0; any other value, including its absence which leaves -1, rolls back and throws
   * StoredProcException carrying x_error_message. Driver and other failures are logged, rolled
   * back and rethrown as StoredProcException.
   */
  public static void callStoredProcedure (Connection conn, String sproc, String[] cols, int[][] types, HashMap map,boolean parseDate) throws StoredProcException
  {
    String query = prepareSQLQuery (1, cols, sproc);
    CallableStatement cstaResult = prepareCallableStatement (conn, cols, types, query, map, parseDate);
    Logger.info (CLASS_ID, "stored proc name:" + sproc, null);
    Logger.info (CLASS_ID, "query prepared:" + query, null);
    Logger.info (CLASS_ID, "input map:" + map, null);
    try
    {
      cstaResult.execute ();
      int x_error_code = -1;
      String x_error_message = "";
      for (int i=0; i<cols.length; i++)
      {
        
        if (types[i][1] == 1 || types[i][1] == 2)
        {
          if (types[i][0] == Types.INTEGER)
          {
            // Out values are stored as strings: an INTEGER 42 becomes "42", and a DATE becomes the
            // Timestamp text, or "null" when the value was SQL NULL.
            map.put (cols[i],""+ cstaResult.getInt (i+1) + "");
          }
          else if (types[i][0] == Types.VARCHAR)
          {
            map.put (cols[i], cstaResult.getString (i+1));
          }
          else if (types[i][0] == Types.DATE)
          {
            map.put (cols[i], String.valueOf (cstaResult.getTimestamp (i+1)));
          }
          if (cols[i].equals ("x_error_code"))
          {
            x_error_code = cstaResult.getInt (i+1);
          }
          if (cols[i].equals ("x_error_message"))
          {
            x_error_message = cstaResult.getString (i+1);
          }
        }
      }
      if (x_error_code == 0)
      {
        conn.commit ();
      }
      else
      {
        conn.rollback ();
        throw new StoredProcException (x_error_message);
      }
    }
    catch (StoredProcException spe)
    {
      // Rethrown as is so the generic handlers below neither wrap it again nor roll back a second
      // time.
      throw spe;
    }
    catch (SQLException es)
    {
      Logger.error (CLASS_ID, "prepareCallableStatement...", es);
      rollbackQuietly (conn);
      throw new StoredProcException (String.valueOf (es.getMessage ()));
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "prepareCallableStatement...", e);
      rollbackQuietly (conn);
      // A failure before execution, such as a null statement from a failed prepare, surfaces here
      // with the exception's text as message.
      throw new StoredProcException (String.valueOf (e));
    }
    finally
    {
      try
      {
        if (cstaResult != null)
        {
          cstaResult.close ();
        }
      }
      catch (SQLException se)
      {
        Logger.error (CLASS_ID, "sql exception in closing callable..." + se, null);
      }
    }
  }

  /**
   * Rollback errors are logged, not thrown, so the original failure is the one reported.
   */
  private static void rollbackQuietly (Connection conn)
  {
    try
    {
      conn.rollback ();
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "rollback", e);
    }
  }

  /**
   * Doubles every single quote for use inside an SQL string literal: it's becomes it''s. Null and
   * strings without a quote are returned as the same instance.
   */
  public static String stringQuote (String str)
  {
    if (str == null) 
      return str;
    int start = str.indexOf ('\'');
    if (start < 0) 
      return str;
    StringBuffer result = new StringBuffer (str.length () + 5);
    int prevPos = 0;
    // Each pass copies the text up to the next quote, writes two quotes and resumes one past it;
    // the loop ends when indexOf returns -1.
    for (; start >= 0; start = str.indexOf ('\'', prevPos))
    {
      result.append (str.substring (prevPos, start));
      result.append ("''");
      prevPos = start + 1;
    }
    // Copies any tail after the last quote; a string ending in a quote has none.
    if (prevPos < str.length ())
    {
      result.append (str.substring (prevPos));
    }
    return result.toString ();
  }

  /**
   * Passes an empty condition, so no filter beyond the lookup type is added.
   */
  public static HashMap[] getLookupTable (Connection connection, String type) 
  {
    return getLookupTable (connection, type, "");
  }

  /**
   * Returns one map per SI_LOOKUPS row of the given type, under the LOOKUP_CODE, LOOKUP_MEANING
   * and LOOKUP_FACTOR keys. condition is appended raw after the type placeholder, so it must start
   * with its own connector such as AND. If the query fails the handler never runs and null is
   * returned.
   */
  public static HashMap[] getLookupTable (Connection connection, String type, String condition) 
  {
    LookupHandler lh;
    executeLookupQuery (connection, "SELECT LOOKUP_CODE, MEANING, FACTOR FROM SI_LOOKUPS WHERE LOOKUP_TYPE=?" + (condition != null ? condition : ""), type, lh = new LookupHandler ());
    return lh.lookupTable;
  }

  /**
   * Binds type as the only parameter, hands the open scrollable result set to the handler and
   * closes both afterwards; failures other than AccessControlException are only logged.
   */
  private static void executeLookupQuery (Connection connection, String query, String type, ResultHandler rh) throws AccessControlException
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = connection.prepareStatement (query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      ps.setString (1, type);
      rs = ps.executeQuery ();
      rh.handle (rs);
    }
    catch (AccessControlException ace)
    {
      throw ace;
    }
    catch (Exception e)
    {
      Logger.error (CLASS_ID, "Exception for query: " + query, e);
    }
    finally
    {
      closeResultSet (rs);
      closeStatement (ps);
    }
  }
  
  /**
   * Collects rows in query order; the resulting array is empty, not null, when the type has no
   * rows.
   */
  static class LookupHandler implements ResultHandler
  {
    HashMap[] lookupTable;
    public void handle (ResultSet rs) throws SQLException
    {
      ArrayList ll = new ArrayList ();
      while (rs.next ())
      {
        HashMap hm = new HashMap ();
        hm.put (LOOKUP_CODE, rs.getString (1));
        hm.put (LOOKUP_MEANING, rs.getString (2));
        hm.put (LOOKUP_FACTOR, rs.getString (3));
        ll.add (hm);
      }
      lookupTable = (HashMap[])ll.toArray (new HashMap[ll.size ()]);
    }
  }

  /**
   * Maps LOOKUP_CODE to FACTOR as a Double; null if the query failed.
   */
  public static HashMap getLookupFactorMap (Connection connection, String type) 
  {
    LookupFactorHandler lh;
    executeLookupQuery (connection, "SELECT LOOKUP_CODE, FACTOR FROM SI_LOOKUPS WHERE LOOKUP_TYPE=?", type, lh = new LookupFactorHandler ());
    return lh.lookupMap;
  }
  
  static class LookupFactorHandler implements ResultHandler
  {
    HashMap lookupMap;
    public void handle (ResultSet rs) throws SQLException
    {
      lookupMap = new HashMap ();
      while (rs.next ())
      {
        // An SQL NULL factor becomes 0.0 through getDouble, and a repeated code keeps the factor
        // of its last row.
        lookupMap.put (rs.getString (1), new Double(rs.getDouble (2)));
      }
    }
  }
  
  /**
   * Maps LOOKUP_CODE to MEANING; a repeated code keeps its last row's meaning, and null is
   * returned if the query failed.
   */
  public static HashMap getLookupNameMap (Connection connection, String type) 
  {
    LookupNameHandler lh;
    executeLookupQuery (connection, "SELECT LOOKUP_CODE, MEANING FROM SI_LOOKUPS WHERE LOOKUP_TYPE=?", type, lh = new LookupNameHandler ());
    return lh.lookupMap;
  }
  
  static class LookupNameHandler implements ResultHandler
  {
    HashMap lookupMap;
    public void handle (ResultSet rs) throws SQLException
    {
      lookupMap = new HashMap ();
      while (rs.next ())
      {
        lookupMap.put (rs.getString (1), rs.getString (2));
      }
    }
  }

  /**
   * Left-pads one-character results with a zero: 5 gives 05, while 12, -5 and 123 stay as they
   * are.
   */
  public static String getDoubleFigure(int val)
  {
     String val_str = val+"";
     if (val_str.length () == 1)
     {
       val_str = "0"+val_str;
     }
     return val_str;
  }
  
  /**
   * Renders an HTML select named field_name with options start_val to end_val inclusive, each
   * value and label zero-padded, and marks the option equal to set_val as selected. The markup
   * plus closing font and td tags replaces any earlier entry for field_name in resHmap, and the
   * same map is returned. Example: 1, 3 with set 2 gives 01, 02 selected, 03; start_val above
   * end_val yields an empty select.
   */
  public static HashMap setDropDownList(int start_val, int end_val, HashMap resHmap, String field_name, int set_val)
  {
    String final_val = "";
    String select_msg = "";
    select_msg = select_msg + "<select name=\"" + field_name + "\"  class=\"input_data\">"
                                            + "\n";

    for (int i = start_val; i <= end_val; i++)
    {
       if (i == set_val)
       {
         select_msg = select_msg + "<option value=" + getDoubleFigure(i) + " selected >" + getDoubleFigure (i) + "</option>"
                                         + "\n";
       }
       else
       {
         select_msg = select_msg + "<option value=" + getDoubleFigure(i) + ">" + getDoubleFigure (i) + "</option>"
                                         + "\n";
       }
    }
    select_msg = select_msg + "</select>"
                                        + "\n";
    final_val   = final_val + select_msg;
    resHmap.put(field_name,final_val + "</font></td>" + "\n");

    return resHmap;
  }

  /**
   * Same output, but selection compares padded text, so set_val must be 07, not 7, to select
   * seven.
   */
  public static HashMap setDropDownList(int start_val, int end_val, HashMap resHmap, String field_name, String set_val)
  {
    String final_val = "";
    String select_msg = "";
    select_msg = select_msg + "<select name=\"" + field_name + "\" class=\"input_data\">"
                                            + "\n";

    for (int i = start_val; i <= end_val; i++)
    {
       if (getDoubleFigure(i).equals(set_val))
       {
         select_msg = select_msg + "<option value=" + getDoubleFigure(i) + " selected >" + getDoubleFigure (i) + "</option>"
                                         + "\n";
       }
       else
       {
         select_msg = select_msg + "<option value=" + getDoubleFigure(i) + ">" + getDoubleFigure (i) + "</option>"
                                         + "\n";
       }
    }
    select_msg = select_msg + "</select>"
                                        + "\n";
    final_val   = final_val + select_msg;
    resHmap.put(field_name,final_val + "</font></td>" + "\n");

    return resHmap;
  }
  
  /**
   * One option per array entry, with the entry as both value and label; unlike the numeric forms
   * no closing font and td tags are appended, and a null entry throws NullPointerException.
   */
  public static HashMap setDropDownList(String[] col_val, HashMap resHmap, String field_name, String set_val)
  {
    String final_val = "";
    String select_msg = "";
    select_msg = select_msg + "<select name=\"" + field_name + "\" class=\"input_data\">"
                                            + "\n";

    for (int i = 0; i < col_val.length; i++)
    {
       if (col_val[i].equals(set_val))
       {
         select_msg = select_msg + "<option value=" + col_val[i] + " selected >" + col_val[i] + "</option>"
                                         + "\n";
       }
       else
       {
         select_msg = select_msg + "<option value=" + col_val[i] + ">" + col_val[i] + "</option>"
                                         + "\n";
       }
    }
    select_msg = select_msg + "</select>";

    final_val   = final_val + select_msg;
    resHmap.put(field_name,final_val);

    return resHmap;
  }
  /**
   * Reads option labels from the column named meaning; see the six-argument form.
   */
  public static HashMap setDropDownList(String[] col_val, ResultSet rset, HashMap resHmap, String field_name, String set_val)
  {
    return setDropDownList(col_val, rset, "meaning", resHmap, field_name, set_val);
  }

  /**
   * Walks every remaining row of rset and emits an option for each entry of col_val equal to the
   * row's value in the meaning column, so options follow row order and a duplicated entry yields
   * duplicate options. The option value is the row's LOOKUP_CODE and selection is by the entry
   * equalling set_val. rset is read to the end but stays open for the caller to close.
   */
  public static HashMap setDropDownList(String[] col_val, ResultSet rset, String meaning, HashMap resHmap, String field_name, String set_val)
  {
    String final_val = "";
    String select_msg = "";
    
    select_msg = select_msg + "<select name=\"" + field_name + "\" class=\"input_data\">"
                                            + "\n";
    try
    {
      while (rset.next())
      {
        for (int i = 0; i < col_val.length; i++)
        {
           if (col_val[i].equals(rset.getString(meaning)))
           {
             if (col_val[i].equals (set_val))
             {
               select_msg = select_msg + "<option value=" + rset.getInt("LOOKUP_CODE") + " selected >" + rset.getString("meaning") + "</option>"
                                               + "\n";
             }
             else
             {
               select_msg = select_msg + "<option value=" + rset.getInt("LOOKUP_CODE") + ">" + rset.getString ("meaning") + "</option>"
                                               + "\n";
             }
           }
        }
      }
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "setDropDownList", e);
    }
    select_msg = select_msg + "</select>"
                                        + "\n";
    final_val   = final_val + select_msg;
    resHmap.put(field_name,final_val + "</font></td>" + "\n");

    return resHmap;
  }
  
  /**
   * Integer selection variant reading labels from column meaning.
   */
  public static HashMap setDropDownList(String[] col_val, ResultSet rset, HashMap resHmap, String field_name, int set_val)
  {
    return setDropDownList(col_val, rset, "meaning", resHmap, field_name, set_val);
  }
  
  /**
   * Like the String form, but an option is selected when its LOOKUP_CODE equals set_val.
   */
  public static HashMap setDropDownList(String[] col_val, ResultSet rset, String meaning, HashMap resHmap, String field_name, int set_val)
  {
    String final_val = "";
    String select_msg = "";
    select_msg = select_msg + "<select name=\"" + field_name + "\" class=\"input_data\">"
                                            + "\n";
    try
    {
      while (rset.next())
      {
        for (int i = 0; i < col_val.length; i++)
        {
           if (col_val[i].equals(rset.getString(meaning)))
           {
             if (rset.getInt("LOOKUP_CODE") == set_val)
             {
               select_msg = select_msg + "<option value=" + rset.getInt("LOOKUP_CODE") + " selected >" + rset.getString("meaning") + "</option>"
                                               + "\n";
             }
             else
             {
               select_msg = select_msg + "<option value=" + rset.getInt("LOOKUP_CODE") + ">" + rset.getString("meaning") + "</option>"
                                                 + "\n";
             }
           }
        }
      }
    }
    catch (SQLException e)
    {

    }
    select_msg = select_msg + "</select>"
                                        + "\n";
    final_val   = final_val + select_msg;
    resHmap.put(field_name,final_val + "</font></td>" + "\n");

    return resHmap;
  }
  
  /**
   * Needs a scrollable result set and leaves the cursor on the last row, so callers must move it
   * back, e.g. with beforeFirst, before reading; an empty set gives 0.
   */
  public static int getRecordCount(ResultSet rSet) throws SQLException
  {
    rSet.last();
    return rSet.getRow();
  }

  /**
   * Reports failure as false instead of throwing; executeUpdate uses it both to switch and to
   * restore the mode.
   */
  public static boolean setAutoCommit(Connection connection, boolean autoCommit)
  {
    try
    {
      connection.setAutoCommit(autoCommit);
      return true;
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID,"SQL exception setting autocommit to :" + autoCommit, e);
    }
    return false;
  }

  /***
   * Gets ResultSet containing all the rowid's of the table passed to it
   * @param tableName - Name of the table whose rowids we are looking for.
   * @param conn - the connection we are using
   */
  public static ResultSet getRowIds (String tableName, Connection conn)
  {
    ResultSet rs = null;
    String rowIDQuery = "SELECT ROWID FROM " + tableName;

    // The statement stays open with the returned result set and callers close it through
    // getStatement, as the metric writers do; on a failed query it is closed here and null
    // returned, which the writers treat as no rows to overwrite.
    PreparedStatement stmt = prepareStatement (conn,rowIDQuery);
    try
    {
      rs = stmt.executeQuery ();
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "SQLException while executing Query", e);
      closeStatement (stmt);
    }
    return rs;
  }

  /**
   * Checks if the metric passed to it has the archive flag set or not
   */
  public static boolean getArchiveflag (int metricId, Connection conn)
  {
    // Defaults to true, so no row or a failed query counts as archiving; only a first-row value of
    // N, in any case, gives false.
    boolean rs =true;
    String sql = "SELECT ARCHIVE_FLAG FROM si_metrics where metric_id="+metricId;
    PreparedStatement stmt = prepareStatement (conn,sql);
    ResultSet tempRs = null;
    try
    {
      tempRs = stmt.executeQuery ();
      if(tempRs != null)
      {
        while (tempRs.next ())
        {
          rs = !"N".equalsIgnoreCase (tempRs.getString (1));
          // Only the first row is considered.
          break;
        }
        }
    }
    catch (SQLException e)
    {
        Logger.error (CLASS_ID, "SQLException while executing Query", e);
    }
    finally
    {
        closeStatement (stmt);
        closeResultSet (tempRs);
    }
    return rs;
  }

  /***
   * Appends a "column=?" assignment for each result column to the passed UPDATE statement
   * @param rs_cols - result columns of the metric, closed afterwards
   * @param sql - UPDATE statement header
   * @return String - containing sql statement
   */
  public static String prepareupdateSQLStatement(ResultSet rs_cols,String sql)
  {
    String sql_st = sql;
    int loop_ctr = 0;
    try
    {

      // Each result column adds , NAME=? after the fixed header, so metric placeholders start at
      // position 9; the caller appends the ROWID condition.
      while(rs_cols.next())
      {
        sql_st = sql_st + ", "
                            + rs_cols.getString("RESULT_COLUMN_NAME") + "=?";
        loop_ctr++;
      }
    }
    catch(SQLException e)
    {
       Logger.debug ("SQLHelpher", "Prepare updated SQL stmt", e);
    }
    finally
    {
      // The passed result set is always closed, so the caller re-executes the metric query before
      // binding.
      closeResultSet (rs_cols);
    }
    return sql_st;
  }

  /**
   * The INSERT form lists nine fixed columns and leaves the parenthesis open for metric columns;
   * the UPDATE form fills METRIC_COMPLETED_DATE with SYSDATE in the SQL, so both forms take eight
   * bound values at positions 1 to 8.
   */
  public static String getSQLheader(boolean ifInsert, String table)
  {
    if(ifInsert)
    {
      return "INSERT INTO " + table + " ("
                            + "INSTANCE_ID, "
                            + "METRIC_ID, "
                            + "METRIC_RUN_DATE, "
                            + "LATEST_FLAG, "
                            + "METRIC_COMPLETED_DATE, "
                            + "CREATION_DATE, "
                            + "CREATED_BY, "
                            + "INSTANCE_REC_NUM, "
                            + "PROCESS_INSTANCE_ID";
    }
    else
    {
      return "UPDATE  " + table + " SET INSTANCE_ID=?, "
                                  + "METRIC_ID=?, "
                                  + "METRIC_RUN_DATE=?, "
                                  + "LATEST_FLAG=?, "
                                  + "METRIC_COMPLETED_DATE=SYSDATE, "
                                  + "CREATION_DATE=?, "
                                  + "CREATED_BY=?, "
                                  + "INSTANCE_REC_NUM=?, "
                                  + "PROCESS_INSTANCE_ID=? ";
    }
  }

  /**
   * Uses a fresh instance id, process instance id -1 and no pending tuple.
   */
  public static long insertRecordWithProperValues(String src, Connection conn, ResultSet inputValues, int metricId, String tableName) throws SQLException {
    return insertRecordWithProperValues(src, conn, inputValues, metricId, tableName, -1, -1, false);
  }
  /**
   * Writes every row of inputValues as one metric result row. Unless the metric archives, existing
   * rows are overwritten in ROWID order and inserts begin once they run out; with archiving every
   * row is inserted. Metric columns come from SI_METRIC_COLUMNS in COLUMN_SEQUENCE order and bind
   * at sequence+8, after the eight fixed values. The highest incremental key is stored through
   * updateIncrementalColumnValue, then everything is committed and the count of written rows
   * returned; any failure rolls back.
   */
  public static long insertRecordWithProperValues(String src,Connection conn,ResultSet inputValues,int metricId,String tableName, long instId, long processInstanceId, boolean isIncrementalTuple) throws SQLException
  {
    ResultSet rs_rowIds = getRowIds(tableName,conn);
    Statement tempStmt = null;
    boolean archiveflag = getArchiveflag (metricId,conn);
    if(rs_rowIds==null) archiveflag = true;// if no rowids then we have a new insert and should follow the insert path
    String sql_header = getSQLheader (true,tableName);

    long maxValueForIncCol = -1;
    boolean isIncrementalTupleUpdated= false;
    long instanceId = 0;
    long tempProcessInstId = processInstanceId;
    PreparedStatement pstmt = null;
    ResultSet metric_res = null;
    PreparedStatement tempPstmt = null;
    boolean isUpdate= false;
    // Doubles as the 1-based INSTANCE_REC_NUM bound at position 7; it stays one past the count of
    // written rows, hence the final minus one.
    long insertedRows=1;
    Object archiveRowId=null;
    try
    {

      if(rs_rowIds!= null)tempStmt = rs_rowIds.getStatement ();
      // -1 asks for a new id from the SI_METRIC_RESULTS_S sequence, shared by all rows of this
      // call.
      if(instId==-1)instanceId = getInstanceId(conn,"SI_METRIC_RESULTS_S");
      else instanceId = instId;
      String sql_incCol  = setQuery + metricId + setQueryOrder;

      tempPstmt = prepareStatement(conn , sql_incCol);
      metric_res = executeQuery (conn, tempPstmt);
      // When isIncrementalTuple is true the first pass uses inputValues' current row without
      // advancing; the flag is then cleared so later passes call next.
      while (isIncrementalTuple || inputValues.next ())
      {
        isIncrementalTuple = false;
        metric_res = executeQuery (conn, tempPstmt);
        int loop_ctr = 0;
        String sql_col = null;
        // Overwrite path while unarchived rows remain; rs_rowIds advances one row per input row.
        if(!archiveflag && rs_rowIds!= null && rs_rowIds.next())
        {
          isUpdate = true;
          sql_header = getSQLheader(false, tableName);
          sql_col = prepareupdateSQLStatement(metric_res,sql_header);
          pstmt = prepareStatement( conn , sql_col+" where ROWID=?");
        }
        else
        {
          sql_header = getSQLheader(true, tableName);
          sql_col = prepareSQLStatement(metric_res,sql_header);
          pstmt = prepareStatement( conn,sql_col);
          isUpdate =false;
        }
        // Re-executed because building the SQL text consumed and closed the previous result set.
        metric_res = executeQuery (conn,tempPstmt);
        while(metric_res.next ())
        {
          loop_ctr++;
          // COLUMN_SEQUENCE is both the input column index and, plus 8, the statement position:
          // sequence 1 reads input column 1 and binds position 9.
          int sequence = metric_res.getInt("COLUMN_SEQUENCE");
          int columnType = metric_res.getInt("COLUMN_TYPE");

          // Column types: 1 text, 2 timestamp, 3 number carried as text, 4 CLOB; other codes leave
          // the position unbound.
          switch(columnType)
          {
            case  1:
              String charData = inputValues.getString (sequence);
              if (inputValues.wasNull ())
                pstmt.setNull (sequence+8,Types.VARCHAR);
              else
                pstmt.setString ((sequence+8),charData );
              break;
            case  2:
              Timestamp tsData = inputValues.getTimestamp (sequence);
              if (inputValues.wasNull ())
                pstmt.setNull (sequence+8,Types.DATE);
              else
              {
                pstmt.setTimestamp((sequence+8),tsData);
                // An incremental timestamp key sets the flag that later selects DATE_VALUE and
                // tracks the latest time in milliseconds.
                if("Y".equalsIgnoreCase (metric_res.getString ("INCREMENTAL_KEY")))
                {
                  isIncrementalTupleUpdated= true;
                  try
                  {
                    long timeInMillis = tsData.getTime ();
                    if (timeInMillis > maxValueForIncCol)
                      maxValueForIncCol = timeInMillis;
                  }
                  catch (NumberFormatException ne){}
                }
              }
              break;
            case  3:
              String numData = inputValues.getString (sequence);
              if (inputValues.wasNull ())
                pstmt.setNull (sequence+8,Types.VARCHAR);
              else
              {
                pstmt.setString ((sequence+8),numData);
                // An incremental numeric key tracks the largest parsable long; text that is not a
                // whole number is skipped.
                if("Y".equalsIgnoreCase (metric_res.getString ("INCREMENTAL_KEY")))
                {
                  try
                  {
                    long l = Long.parseLong (numData);
                    if(l > maxValueForIncCol) maxValueForIncCol = l;
                  }
                  catch (NumberFormatException ne){}
                }
              }
              break;
            case  4:
              Clob dataValue = inputValues.getClob (sequence);
              if (inputValues.wasNull ())
              {
                pstmt.setNull (sequence+8,Types.CLOB);
              }
              else
              {
                pstmt.setClob ((sequence+8), dataValue);
              }
              break;
          }
        }

        if(isUpdate)
        {
          // The ROWID goes after the metric columns: three metric columns occupy 9 to 11, so the
          // ROWID is at 12.
          pstmt.setObject (9+ loop_ctr,rs_rowIds.getObject (1));
        }
        pstmt.setLong(1, instanceId);
        pstmt.setInt(2,metricId);
        pstmt.setTimestamp(3, new Timestamp(new Date().getTime()) );
        pstmt.setString(4,"Y");
        pstmt.setTimestamp (5, new Timestamp(new Date().getTime()));
        pstmt.setInt(6,-1);
        pstmt.setLong(7, insertedRows);
        // A process instance id of 0 draws a new value from SI_PROCESS_INSTANCE_ID_S for each row;
        // any other value, including -1, is written as passed.
        if(processInstanceId==0)tempProcessInstId= getInstanceId(conn,"SI_PROCESS_INSTANCE_ID_S");
        pstmt.setLong(8, tempProcessInstId);
        pstmt.executeUpdate ();
        insertedRows++;
        closeResultSet(metric_res);
        closeStatement (pstmt);
      }
      // isIncrementalTupleUpdated is true only when a date key was seen, so numeric keys, or no
      // key at all with the starting value -1, go to NUMBER_VALUE.
      updateIncrementalColumnValue (conn, isIncrementalTupleUpdated, maxValueForIncCol, instanceId, metricId);
      conn.commit ();

      return insertedRows - 1;
    }

    catch (Exception e)
    {
      if (conn != null)
      {
        try
        {
          conn.rollback ();
        }
        catch (Exception eee){}
      }
      // SQLExceptions are rethrown unchanged after rollback; other exceptions are logged and
      // wrapped.
      if (e instanceof SQLException)
        throw (SQLException) e;
      else
      Logger.error (src, "Exception in insertRecordWithProperValues()",e);
      throw new SQLException ("Exception and result storing:" + e);
      
    }
    finally
    {
      closeResultSet (rs_rowIds);
      closeStatement (tempStmt);
      closeStatement (pstmt);
      closeResultSet (metric_res);
      closeStatement (tempPstmt);
    }
  }
  
  /**
   * Moves the stored watermark forward only: rows for this metric change only where the current
   * value is below maxIncValue, and INSTANCE_ID is set with it. For date types the millisecond
   * value becomes a Timestamp again, so 0 is the epoch.
   */
  public static void updateIncrementalColumnValue (Connection conn, boolean isDateType, long maxIncValue, long instanceId, long metricId) throws SQLException
  {
    PreparedStatement pstmt = null;
    try
    {
      final String colName = isDateType ? "DATE_VALUE" : "NUMBER_VALUE";
      pstmt = conn.prepareStatement ("UPDATE SI_INCREMENTAL_METRIC_LOOKUP SET " + colName +" = ?, " +
                                     "INSTANCE_ID = " + instanceId +" WHERE METRIC_ID = "  + metricId + " AND " 
                                     + colName + " < ? ");
      if (isDateType)
      {
        pstmt.setTimestamp (1, new Timestamp (maxIncValue));
        pstmt.setTimestamp (2, new Timestamp (maxIncValue));
      }
      else
      {
        pstmt.setLong (1, maxIncValue);
        pstmt.setLong (2, maxIncValue);
      }
      pstmt.execute ();
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "updateIncrementalColumnValue" , e);
      throw e;
    }
    finally
    {
      closeStatement (pstmt);
    }
  }

  /**
   * insertRecordWithDefaultValues ()- Inserts a record into the table passed to it without any data
   * @param src - the calling program
   * @param conn -Connection
   * @param metricId - id of the metric
   * @param tableName - name of table to insert into
   * @throws SQLException
   */
  public static void insertRecordWithDefaultValues (String src, Connection conn, int metricId, String tableName, long runId) throws SQLException {
    insertRecordWithDefaultValues(src, conn, metricId, tableName, -1, runId, -1);
  }
  /**
   * Writes one row holding only the fixed columns, with runId stored as INSTANCE_REC_NUM. It
   * overwrites the first existing row by ROWID when the metric does not archive and the table has
   * rows, otherwise inserts, and commits on success or rolls back on failure.
   */
  public static void insertRecordWithDefaultValues (String src, Connection conn, int metricId, String tableName, long instId, long runId, long processInstanceId) throws SQLException
  {
    ResultSet rs_rowIds = getRowIds (tableName,conn);
    Statement tempStmt = null;
    boolean archiveflag = getArchiveflag (metricId,conn);
    if (rs_rowIds == null)
      archiveflag = true;// if no rowids then we have a new insert and should follow the insert path
    String sql_header = getSQLheader (true,tableName);
    long instanceId = 0;
    long tempProcessInstId = processInstanceId;
    if (instId==-1)
      instanceId = getInstanceId (conn,"SI_METRIC_RESULTS_S");
    else
      instanceId = instId;
    String sql_col = sql_header +") values (?,?,?,?,SYSDATE,?,?,?,?)";
    PreparedStatement pstmt = null;
    try
    {
      if (rs_rowIds != null)
        tempStmt = rs_rowIds.getStatement ();

      if (!archiveflag && rs_rowIds != null && rs_rowIds.next ())
      {
        sql_header = getSQLheader (false, tableName);
        String sqlStmt = sql_header + " where ROWID=?";
        pstmt = prepareStatement (conn,sqlStmt);
        Logger.debug (src, "Prepared statement " + sqlStmt, null);
        // The UPDATE header has eight placeholders, so the ROWID is parameter 9.
        pstmt.setObject (9,rs_rowIds.getObject (1));
      }
      else
      {
        sql_header = getSQLheader (true,tableName);
        sql_col = sql_header +") values (?,?,?,?,SYSDATE,?,?,?,?)";
        pstmt = prepareStatement (conn,sql_col);
      }
      pstmt.setLong (1, instanceId);
      pstmt.setInt (2,metricId);
      pstmt.setTimestamp (3, new Timestamp (new Date ().getTime ()) );
      pstmt.setString (4, "Y");
      pstmt.setTimestamp (5, new Timestamp (new Date ().getTime ()));
      pstmt.setInt (6, -1);
      pstmt.setLong (7, runId);
      if (processInstanceId == 0)
        tempProcessInstId = getInstanceId (conn,"SI_PROCESS_INSTANCE_ID_S");
      pstmt.setLong (8, tempProcessInstId);
      pstmt.executeUpdate ();
      conn.commit ();
    }
    catch (SQLException e)
    {
      if (conn != null)
      {
        try
        {
          conn.rollback ();
        }
        catch (Exception eee){}
      }
      throw e;
      
    }
    catch (Exception ex)
    {
      Logger.error (src, "Exception in insertRecordWithDefaultValues", ex);
      if (conn != null)
      {
        try
        {
          conn.rollback ();
        }
        catch (Exception eee)
        {
          
        }
      }
      throw new SQLException ("Exception :"+ex);
    }
    finally
    {
      closeStatement (pstmt);
      closeStatement (tempStmt);
      closeResultSet (rs_rowIds);

    }
  }




  /**
   * Completes the INSERT header with the metric column names and a VALUES list of eight fixed
   * placeholders, SYSDATE for METRIC_COMPLETED_DATE and one placeholder per metric column, so
   * three columns yield 11 placeholders; the result set is closed afterwards.
   */
  public static String prepareSQLStatement(ResultSet rs_cols,String sql)
  {
    String sql_st = sql;
    int loop_ctr = 0;
    try
    {

      while(rs_cols.next ())
      {
        sql_st = sql_st + ", "
                            + rs_cols.getString("RESULT_COLUMN_NAME");
        loop_ctr++;
      }

      // This literal already holds the first metric column's placeholder, so the loop below adds
      // one fewer.
      sql_st = sql_st + ") VALUES (?,?,?,?,SYSDATE,?,?,?,?,?";

      for(int i=1; i<loop_ctr; i++)
      {
        sql_st = sql_st + ",?";
      }
      sql_st = sql_st + ")";
    }
    catch (SQLException e)
    {
      Logger.debug ("SQLHelpher", "Prepare SQl Stmt", e);
    }
    finally
    {
      closeResultSet (rs_cols);
    }
    return sql_st;
  }

  /** Goes through the input sql query and returns ids found
  * @param conn Connection
  * @param sql string containing the query
  * @return Vector containing the ids as Integer objects
  */
  public static Vector getIdsFromSql(Connection conn, String sql)
  {
    Vector returnVector = new Vector();
    Statement stmt = null;
    ResultSet rSet = null;
    try
    {
      stmt = conn.createStatement();
      rSet = stmt.executeQuery(sql);
       while(rSet.next())
      {
        int Id = rSet.getInt(1);
        returnVector.add(new Integer(Id));
      }
    }
    catch(Exception e)
    {
      // Failures are logged and the ids read so far are returned, so an empty vector can mean no
      // rows or an error.
      Logger.error("SQLHelpher", "caught in getIdsFromSql on " + conn + " executing [" + sql + "]", e);
    }
    finally
    {
      closeStatement (stmt);
      closeResultSet (rSet);
    }
    return returnVector;
  }

  /** Take a CLOB and makes a string of it
  * @param clobObject CLOB
  * @param maxClobSize maximum string size that you want it to be. Resulting string may be smaller than this
  * @return String from the CLOB
  */
  public static String putCLOBInString (Clob clobObject, long maxClobSize) throws SQLException
  {
    String result = null;
    if (clobObject!=null)
    {
      // CLOBs under 4096 characters are read with one getSubString call, longer ones streamed, and
      // at most maxClobSize characters are kept either way; length 10000 and maxClobSize 6000
      // return the first 6000.
      if (clobObject.length ()<4*1024)
      {
        // getSubString positions start at 1.
        result = clobObject.getSubString (1,Math.min ((int)clobObject.length (), (int)maxClobSize));
      }
      else
      {
        try
        {
          long l, l1;
          l = System.currentTimeMillis ();
          Reader instream = clobObject.getCharacterStream ();
          l1 = System.currentTimeMillis ();
          Logger.debug ("SQLHelpher", "getting stream in " + (l1 - l) , null);
          l = System.currentTimeMillis ();
          StringWriter outstream = new StringWriter (1024);
          copyChars (instream, outstream, clobObject.length ()>maxClobSize?maxClobSize:clobObject.length ());
          l1 = System.currentTimeMillis ();
          Logger.debug ("SQLHelpher", "copying stream in " + (l1 - l) , null);
          l = System.currentTimeMillis ();
          outstream.flush ();
          instream.close ();
          result = outstream.toString ();
          l1 = System.currentTimeMillis ();
          Logger.debug ("SQLHelpher", "converting in string  in " + (l1 - l) , null);
          l = System.currentTimeMillis ();
          outstream.close ();
        }
        catch (IOException e)
        {
          Logger.error ("SQLHelpher", "IO exception in retieving CLOB data.", e);
          // IO failures surface as SQLException so callers handle one exception type.
          throw new SQLException ("IO exception "+e+" at reading xLOB data.");
        }
      }
    }
    return result;
  }

  /**
   * Copies at most max characters in 4096-character chunks and stops early at end of stream; for
   * max 6000 it reads 4096 then 1904.
   */
  private static void copyChars (Reader in, Writer out, long max) throws IOException
  {
    char[] buf = new char[4096];
    long left = max;
    int n;
    while (left > 0 && (n = in.read (buf, 0, (int) Math.min (buf.length, left))) > 0)
    {
      out.write (buf, 0, n);
      left -= n;
    }
  }

  /** Take a BLOB and makes a byte array of it
  * @param blobObject BLOB
  * @return byte array from the BLOB
  */
  public static byte[] putCLOBInBytes (Blob blobObject)
  {
    // Reads the whole BLOB through its binary stream; the result is null for a null BLOB or after
    // a logged failure.
    byte[] result = null;
    try
    {
      if (blobObject != null)
      {
        InputStream instream = blobObject.getBinaryStream ();
        ByteArrayOutputStream outstream = new ByteArrayOutputStream ();
        AroundData.copyStream (instream, outstream);
        outstream.flush ();
        instream.close ();
        result = outstream.toByteArray ();
        outstream.close ();
      }
    }
    catch (Exception e)
    {
      Logger.error ("SQLHelpher", "exception: " + e, e);
    }
    return result;
  }

  /**
   * Tries the connection settings in properties first and falls back to the controller's private
   * properties; exceptions from both attempts are swallowed, and null means both failed.
   */
  public static Connection getAutoCommittedConnection (Controller controller, String threadId, Properties properties)
  {
    ConnectionPool cpool = controller.getPrivateConnectionPool ();
    Connection returnCon = null;
    try
    {
      if (properties!=null) returnCon = cpool.getAutoCommittedConnection(threadId, properties.getProperty ("DBURL"), properties.getProperty ("DBUSER"), properties.getProperty ("DBPASSWD"), 0L);
    }
    catch (Exception e){}
    if (returnCon==null)
    {
      try
      {
        Properties prop = controller.getPrivateProperties ();
        returnCon = cpool.getAutoCommittedConnection(threadId, prop.getProperty ("DBURL"), prop.getProperty ("DBUSER"), prop.getProperty ("DBPASSWD"), 0L);
      }
      catch (Exception e){}
    }
    return returnCon;
  }

  /**
   * Masks the password so the text can be logged, in the form url;user;*********.
   */
  public static String extractConnectionInfo (Properties properties)
  {
    return properties.getProperty ("DBURL")+';'+properties.getProperty ("DBUSER")+";*********";
  }

  /** closes passed objects
  * @param rSet ResultSet
  * @param statement Statement
  * @param connection Connection
  * @return success exit flag
  */
  public static boolean freeResources (ResultSet rSet, Statement statement, Connection connection)
  {
    // Each close is tried on its own, so one failure or a null argument does not stop the others;
    // false reports that at least one threw.
    boolean returnFlag = true;
    try
    {
      rSet.close ();
    }
    catch (Exception e1)
    {
      returnFlag = false;
    }
    try
    {
      statement.close ();
    }
    catch (Exception e2)
    {
      returnFlag = false;
    }
    try
    {
      connection.close ();
    }
    catch (Exception e3)
    {
      returnFlag = false;
    }
    return returnFlag;
  }

  /** closes using passed ResultSet , passed statement, and its connection
  * @param rSet ResultSet
  * @return success exit flag
  */
  public static boolean freeResources (ResultSet rSet)
  {
    // Closes the set, its statement and that statement's connection; a null set needs nothing and
    // counts as success.
    if (rSet==null)
    {
      return true;
    }
    try
    {
      Statement statement = rSet.getStatement ();
      return freeResources (rSet, statement, statement.getConnection ());
    }
    catch (SQLException e1)
    {
      return false;
    }
  }

  /** Free up any passed resources and returns success exit flag
  * @param connection Connection
  * @return success exit flag
  */
  public static boolean freeResources (Connection connection)
  {
    boolean returnFlag = true;
    try
    {
      connection.close ();
    }
    catch (Exception e3)
    {
      returnFlag = false;
    }
    return returnFlag;
  }

  /***
   * Will return system date
   */
  public static synchronized Date getSysdate(){
    // Cached path: local time plus the stored offset, served while less than 24 hours past the
    // last sync.
    if(sysDateInitialized)
    {
      Date d=new Date();
      d.setTime(d.getTime()+dbAndSysTimeDifference);
      if((d.getTime()-lastSyncTime)<1000*60*60*24){
      return d;
      }
    }
    Connection connection=null;
    try
    {
    	
      // SYSDATE_CUSTOM_CLASS may name a class with a no-argument constructor implementing Sysdate;
      // if loading or calling it fails, the database is asked instead.
      String customSysdateClass = Controller.getThis().getPrivateProperty("SYSDATE_CUSTOM_CLASS");
      Date sysDate=null;
      if(customSysdateClass!=null && !"".equals(customSysdateClass.trim()))
      {
        try
        {
          Class c = Class.forName(customSysdateClass);
          Sysdate syssdate = (Sysdate) c.newInstance();
          sysDate = syssdate.getSysdate();
        }
        catch(Exception e)
        {
          Logger.warning(CLASS_ID,"Getting sysdate from custom class failed", e);
        }
      }
      if(sysDate==null){
    	  Controller controller= Controller.getThis();
      // Borrowed from the shared pool and returned in finally, whichever way the method exits.
      connection =controller.getConnectionPool ().getConnection (CLASS_ID);
      sysDate = getSysdate(connection);
      
      }
      Date d1=new Date();

      // A null clock from getSysdate(Connection) throws here and lands in the catch below.
      dbAndSysTimeDifference=sysDate.getTime()-d1.getTime();
      lastSyncTime=sysDate.getTime();
      sysDateInitialized=true;
      return sysDate;
    }
    catch(Exception e)
    {
      Logger.error(CLASS_ID, "Error in sync up with SYSDATE", e);
      sysDateInitialized = false;
      // Clears the cache so the next call syncs again, and falls back to unadjusted local time.
      return new Date();
    }
    finally
    {
    	if(connection!=null)
        {
          Controller.getConnectionPool().returnConnection(connection);
        }

    }
  }

  /***
   * Will return system date
   */
  public static Date getSysdate(Connection connection)
  {
    // Calls the nine-parameter database procedure with every position registered as in-out and
    // returns the timestamp from position 1; any failure or a null timestamp gives null rather
    // than an exception.
    CallableStatement pstmt = null;
    Date sysDate = null;
    try
    {
      String artifact = "call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)";

      pstmt = connection.prepareCall(artifact);
      pstmt.setTimestamp(1, new Timestamp(0));
      pstmt.registerOutParameter(1, Types.TIMESTAMP);
      pstmt.setInt(2, 0);
      pstmt.registerOutParameter(2, Types.INTEGER);
      pstmt.setInt(3, 0);
      pstmt.registerOutParameter(3, Types.INTEGER);
      pstmt.setInt(4, 0);
      pstmt.registerOutParameter(4, Types.INTEGER);
      pstmt.setInt(5, 0);
      pstmt.registerOutParameter(5, Types.INTEGER);
      pstmt.setInt(6, 0);
      pstmt.registerOutParameter(6, Types.INTEGER);
      pstmt.setString(7, "");
      pstmt.registerOutParameter(7, Types.VARCHAR);
      pstmt.setInt(8, 0);
      pstmt.registerOutParameter(8, Types.INTEGER);
      pstmt.setString(9, "");
      pstmt.registerOutParameter(9, Types.VARCHAR);
      pstmt.execute();
      int successCode = pstmt.getInt(8);
      Timestamp tempSysDate = pstmt.getTimestamp(1);
     if(tempSysDate==null)
      sysDate =null;
     else
     sysDate = new Date(tempSysDate.getTime());
      return sysDate;
  }
  
    catch (SQLException sqle)
    {
    	return sysDate;
    }
    catch(Exception ex)
    {
    	return sysDate;
    }

    finally
    {
      closeStatement(pstmt);
    }

  }
  /**
  * Obtain a database connection for specific locale. If customized locale is supported
  * the connection will be obtained for it. Otherwise default locale connection.
  * The controller object, database url and locale are obtained from the arguments.
  * If null arguments are passed obtaining them from the controller object is
  * attempted instead.
  * If locale is <code>null</code> locatle calculated for the user with the
  * passed id. Both of them can't be <code>null</code>.
  * @param cntrl Controller
  * @param dbProps Properties
  * @param userId id of User
  * @param locale Locale
  * @throws SQLException
  */
  public static Connection getLocaleConnection (String threadId, boolean autoCommit, Controller cntrl, Properties dbProps, int userId, Locale locale, int locale_id, String nls_lang, int timeout) throws SQLException
  {
    // A missing controller or missing properties are taken from the running controller.
    if (cntrl==null) cntrl = Controller.getThis ();
    if (dbProps==null) dbProps = cntrl.getPrivateProperties ();
    String connString = dbProps.getProperty("DBURL");
    Connection returnCon = null;
    // A locale_id at or below 0 is looked up on a short-lived auto-committed connection, from the
    // locale string first, otherwise from the user's stored locale; that connection is closed
    // before the real one is opened.
    if (locale_id <=0)
    {
      try
      {
        returnCon = getAutoCommittedConnection (cntrl, threadId, dbProps);
        if (locale!=null)
        {
          // The query's first column is the id; no matching row or an error yields -1, which fails
          // the check below.
          locale_id = SQLHelper.executeQuery (returnCon, "SELECT LOCALE_ID, DB_LANGUAGE_CODE FROM SI_LOCALES WHERE LOCALE_STRING='"+locale+'\'', 1);
        }
        else if (userId>0)
        {
          locale_id = SQLHelper.executeQuery (returnCon, "SELECT L.LOCALE_ID, L.DB_LANGUAGE_CODE FROM SI_LOCALES L, SI_USERS U WHERE L.LOCALE_STRING=U.LOCALE AND USER_ID="+userId, 1);
        }
        else throw new IllegalArgumentException("Insufficient parameters to calculate user locales.");
      }
      finally
      {
        if(returnCon!=null) try{returnCon.close();}catch(SQLException e){}
      }
    }
    if (locale_id <=0) throw new IllegalArgumentException("Parameters didn't calculate a correct locale id.");
    // The driver may return extra NLS settings for the locale, which are appended to the URL after
    // a question mark.
    String nls_cmd = getDA ().getConnectionNLSSetup(locale_id, locale!=null?locale.toString():null, nls_lang);
    if (nls_cmd!=null)
    {
      connString = connString + '?' + nls_cmd;
    }

    // autoCommit picks an auto-committed or a transactional pooled connection, both opened with
    // the locale-adjusted URL.
    if (autoCommit)
    {
      returnCon = cntrl.getPrivateConnectionPool().getAutoCommittedConnection(
        threadId, connString, dbProps.getProperty("DBUSER"),dbProps.getProperty("DBPASSWD"),timeout);

    }
    else
    {
      returnCon = cntrl.getPrivateConnectionPool().getTransactionalConnection(
        threadId, connString, dbProps.getProperty("DBUSER"),dbProps.getProperty("DBPASSWD"),timeout);
    }
    // timeout is in milliseconds, so 30000 is reported as 30 seconds.
    if (returnCon==null) throw new SQLException("Could not obtain database connection in " + timeout/1000 + " seconds.");
    return returnCon;
  }

  /**
   * Looks up the driver for a thread and URL on the controller's private pool; null when the pool
   * cannot supply one.
   */
  public static DataAccess getDA (String threadId, String connString, Controller cntrl)
  {
    ConnectionPool cpool = cntrl.getPrivateConnectionPool ();
    try
    {
      return cpool.getDataAccessDriver(threadId, connString);
    }
    catch (SQLException e)
    {
      Logger.debug (CLASS_ID, "getDA(String,String,Controller):Can't obtain data access adapter." + e, null);
    }
    return null;
  }

  /**
   * Driver of the shared pool; null on failure.
   */
  public static DataAccess getDA ()
  {
    try
    {
      return Controller.getConnectionPool ().getDataAccessDriver();
    }
    catch (SQLException e)
    {
      Logger.error (CLASS_ID, "getDA():Can't obtain data access adapter." + e, null);
    }
    return null;
  }

  /**
   * Looks up named SQL text from the data access driver; null when the driver or the name cannot
   * be resolved.
   */
  public static String getQuery (String queryName)
  {
    try
    {
      return Controller.getConnectionPool ().getDataAccessDriver().getQueryString(queryName);
    }
    catch(Exception e)
    {
      Logger.error(CLASS_ID, "Problem to obtain a query, " + e, null);
    }
    return null;
  }

  /**
   * The driver decides how NULL is sent for a type: types it reports as nullable get setNull,
   * others get its substitute value.
   */
  public static void setNull (DataAccess da, PreparedStatement stmt, int parameterIndex, int sqlType) throws SQLException
  {
    if (da==null) da=getDA ();
    if (da.isNullable (sqlType))
      stmt.setNull(parameterIndex, sqlType);
    else stmt.setObject(parameterIndex, da.getNull (sqlType));
  }
  
  /**
   * Fills the named query's {0}, {1} and so on from params with MessageFormat, whose rules apply:
   * single quotes in the text are escape characters and Number arguments use the default locale's
   * format, so 1234 may appear as 1,234. Returns the updated row count.
   */
  public static long executeUpdate (Connection conn, String queryName, Object[] params) throws SQLException
  {
    Statement stmt = null;
    try
    {
      stmt = conn.createStatement ();
      return stmt.executeUpdate (MessageFormat.format(getQuery(queryName), params));
    }
    finally
    {
      closeStatement (stmt);
    }
  }

  /**
   * Returns column 1 of the first row, or null when there is no row; the result set and statement
   * are closed before returning.
   */
  public static Clob getClob (Connection conn, String sqlQuery) throws SQLException
  {
    Clob clob = null;
    Statement stment = null;
    ResultSet rSet = null;
    try
    {
      stment = conn.createStatement ();
      rSet = stment.executeQuery (sqlQuery );
      if(rSet.next ())
     clob = rSet.getClob (1);
    }
    finally
    {
      closeResultSet (rSet);
      closeStatement (stment);
    }
    return clob;
  }
  
  /**
   * Writes data into the CLOB through the data access driver; errors are logged and the same
   * object is returned either way.
   */
  public static Clob setClob (Clob clob, String data)
  {
    // write data
    try{
      if(clob != null)
        Controller.getThis().getPrivateConnectionPool().getDataAccessDriver().put(clob, data);
    }catch(Exception ee){
    Logger.error ("SQLHelpher", "error in setting  clob value...", ee);
    }
    return clob;
   }

  /**
   * Binds the CLOB as parameter 1 of the update; returns true or throws.
   */
  public static boolean updateClob (Connection conn, String sqlQuery, Clob clob) throws SQLException
  {
    // write to database
    boolean returnVal = true;
    PreparedStatement statement = null;
    try
    {
      statement = conn.prepareStatement (sqlQuery);
      statement.setClob (1,clob);
      statement.executeUpdate ();
    }
    finally
    {
      closeStatement (statement);
    }
    return returnVal;
  }
  
  /**
   * Read, fill and write back: selects the CLOB, writes data into it, then runs the update with it
   * as parameter 1.
   */
  public static boolean updateClob (Connection conn, String sqlSelectQueryForClob, String sqlUpdateQuery, String data) throws SQLException,Exception
  {

    boolean returnVal = true;
    try{
    Clob clob = SQLHelper.getClob (conn,sqlSelectQueryForClob);
    clob = SQLHelper.setClob (clob,data);
    returnVal = SQLHelper.updateClob (conn,sqlUpdateQuery, clob);
    }catch(SQLException sqlEe)
    {
        throw sqlEe;
    }
    catch(java.lang.Exception ee)
    {
        throw ee;
    }
    return returnVal;
  }
  
  /**
   * Appends column 1 of each row to factorArray and column 2 to keysArray, so equal indexes
   * describe one row; the lists are not cleared first and errors are only logged.
   */
  public static void getDropDownFromLookups (Connection conn, String query, ArrayList factorArray, ArrayList keysArray)
  {
    Statement tempStmt = null;
    ResultSet tempRs = null;
    try
    {
      tempStmt = conn.createStatement();
      tempRs = tempStmt.executeQuery(query);
      while(tempRs.next()){
          factorArray.add(tempRs.getString(1));
          keysArray.add(tempRs.getString(2));
      }
    }
  
    catch(SQLException ee)
    {
    
        Logger.error("SQLHelpher", "SQL exception while executing query: "+query ,ee);
    }
    finally
    {
      closeResultSet (tempRs);
      closeStatement (tempStmt);
    }
  }
}
