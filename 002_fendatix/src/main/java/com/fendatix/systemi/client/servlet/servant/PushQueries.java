/*
 * Builds SQL by numeric key, runs it, and caches both query results and infolet runs in a map the
 * caller supplies. getResultList gets the SQL text from PushQueriesList and uses that text as the
 * cache key. A hit returns the stored PushResultSet, while a miss goes through getExecutedResults,
 * which converts every row inside a SQLHelper callback. runInfolet stores run instance ids in the
 * same map as decimal strings keyed by getInfoletRunKey, so identical calls reuse one run. The
 * single-argument constructor leaves the connection and map unset, so the cache, query and infolet
 * methods need the four-argument one.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.server.access.InfoletRunner;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

public class PushQueries extends PushObj implements DebugInter
{
  private static final String CLASS_ID = "PushQueries";
  private DebugObj          debug_obj;
  private CaptureInter      capturepoint;
  private HashMap           query_storage;
  private Connection        connection;
  /**
   * Passed to every PushResultSet and PushQueriesList this class creates.
   */
  public int                debug_mode;


  PushQueries( Connection connection, CaptureInter capturepoint, HashMap query_storage, int debug_mode )
  {
    this.connection    = connection;
    this.capturepoint  = capturepoint;
    this.query_storage = query_storage;
    this.debug_mode    = debug_mode;
    this.debug_obj     = new DebugObj( CLASS_ID,  "Push Infolet - Querying class", this.debug_mode );
  }


  PushQueries( int debug_mode )
  {
    this.debug_mode = debug_mode;
    this.debug_obj  = new DebugObj( CLASS_ID,  "Push Infolet - Querying class", this.debug_mode );
  }


  /**
   * A key mapped to null counts as not cached.
   */
  boolean isCached( String query )
  {
    if( this.query_storage.get( query ) == null ) return false;
    return true;
  }


  PushResultSet getCachedResults( String query )
  {
    return (PushResultSet) this.query_storage.get( query );
  }


  public void storeInCache( String query, PushResultSet query_results )
  {
    this.query_storage.put( query, query_results );
  }


  void storeInfoletRun( long pm_infolet_id, Object[] infolet_parameter_values, long instance_id )
  {
    // Infolet id - instance id
    String ct = getInfoletRunKey( pm_infolet_id, infolet_parameter_values );
    // Stored as a String, so the shared map holds PushResultSet values under SQL keys and these id
    // strings under infolet keys.
    this.query_storage.put( ct, "" + instance_id );
  }


  long getCachedInfoletRun( long pm_infolet_id, Object[] infolet_parameter_values )
  {
    // Infolet id - instance id
    String ct = getInfoletRunKey( pm_infolet_id, infolet_parameter_values );
    // runInfolet treats -1 from here as no cached run.
    return toLong ( ((String) this.query_storage.get( ct )) );
  }


  /**
   * Example: id 12 with values {"A", null, "B"} gives "12,,0:A,2:B". Null and empty values are
   * skipped, so {"A"} and {"A", ""} share a key. A null array gives "12,". Every value must be a
   * String, or the cast throws.
   */
  String getInfoletRunKey( long pm_infolet_id, Object[] infolet_parameter_values )
  {
    String pm_key = "" + pm_infolet_id + ",";
    String p_key = null;

    if ( infolet_parameter_values != null ) {
          for (int j = 0; j < infolet_parameter_values.length; j++) {
                      p_key             = (String)infolet_parameter_values[j];
                if( p_key != null && !("").equals( p_key ) ) {
                      pm_key = pm_key + "," + j + ":" + p_key;
                }
          }
          return pm_key;
    }
    else {
          return pm_key;
    }
  }


  /**
   * Runs the infolet only on a cache miss. The instance id is stored only after the run returns,
   * so a run that throws caches nothing, returns -1 and is retried on the next call. Example: two
   * calls with id 12 and {"A"} run once, and both return the same instance id.
   */
  long runInfolet( long pm_infolet_id, long owner_id, Object[] infolet_parameter_values )
  {
    long instance_id = getCachedInfoletRun( pm_infolet_id, infolet_parameter_values );
    this.debug_obj.setInfo( "infolet_parameter_values:" + infolet_parameter_values );
    try {
    if( instance_id ==  -1 ) {
        // A fresh instance id comes from the query under key 4.
        instance_id = getInstanceId( 4 );
        InfoletRunner.run(connection, pm_infolet_id, instance_id , owner_id, -1,
                    infolet_parameter_values, null, true, Controller.getThis(), null, false, null, false, true);
        storeInfoletRun( pm_infolet_id, infolet_parameter_values, instance_id );
    }
    }
    catch(Exception e) {
      debug_obj.setException( "Exception while running Infolet:" + pm_infolet_id, e );
      return -1;
    }

    return instance_id;
  }


  public PushResultSet getResultList( int QRY_KEY_NAME, Object[] query_parameter_values )
  {
    return this.getResultList( QRY_KEY_NAME, query_parameter_values, false );
  }


  /**
   * do_not_cache only keeps empty results out of the cache; non-empty results are always stored.
   * Example: with do_not_cache true, a query giving 0 rows runs again on the next call, while with
   * false the empty set is cached and returned from then on. A hit returns the stored
   * PushResultSet object itself, so callers share it.
   */
  public PushResultSet getResultList( int query_key_name, Object[] query_parameter_values, boolean do_not_cache )
  {
    PushResultSet query_results = null;
    String current_query = null;
    query_results = new PushResultSet( this.debug_mode );

    // When the flag is already set, no SQL text is built and current_query stays null.
    if( !this.debug_obj.getErrorFlag() )
    {
      PushQueriesList queries = new PushQueriesList( this.debug_mode );
      current_query  = queries.getQueryString( query_key_name, query_parameter_values );
      this.debug_obj.storeDebug( queries );
      queries = null;
    }

    if( this.isCached( current_query ) )
    {
      query_results = this.getCachedResults( current_query );
    }
    else
    {
      query_results = this.getExecutedResults( current_query );
      if( (query_results.size() == 0) && do_not_cache) {}
      else
      {
        this.storeInCache( current_query, query_results );
      }
    }
    return query_results;
  }


  /**
   * Any Throwable, SQLException included, leaves unchanged through sneakyThrow, so this method
   * declares no checked exceptions.
   */
  public PushResultSet getExecutedResults( final String current_query )
  {
    try {
    final PushResultSet push_results = new PushResultSet( this.debug_mode );
    this.debug_obj.setInfo( "Executing DB-Query:" + current_query );

    com.fendatix.systemi.sql.SQLHelper.executeQuery(this.connection, current_query, new com.fendatix.systemi.sql.ResultHandler() {
    public void handle(ResultSet results) throws java.sql.SQLException {

    java.sql.ResultSetMetaData meta_data = results.getMetaData();
    int    num_cols   = meta_data.getColumnCount();
    String[] cls_data = new String[ num_cols ];
    int[]    cls_type = new int[ num_cols ];
    for( int j = 0; j < num_cols; j++ )
    {
      // JDBC column indexes start at 1, so array slot j maps to column j + 1.
      cls_data[ j ] = meta_data.getColumnName( j + 1 );
      cls_type[ j ] = meta_data.getColumnType( j + 1 );
    }

    push_results.setColumnInfo( cls_data, cls_type );

    while( results.next() )
    {
      Object[] row_array = new Object[ num_cols ];
      for( int j = 0; j<num_cols; j++ )
      {
        switch( cls_type[ j ] )
        {
          // DATE, TIME and TIMESTAMP columns are all read as Timestamp objects; apart from CLOB,
          // other types go through getString.
          case java.sql.Types.DATE:      row_array[ j ] = results.getTimestamp( j + 1 );
                                         break;

          case java.sql.Types.TIME:
          case java.sql.Types.TIMESTAMP: row_array[ j ] = results.getTimestamp( j + 1 );
                                         break;

          // A CLOB is read whole into a String, from position 1 (CLOB positions are 1-based) for
          // its full length converted through toInt. A SQL NULL CLOB gives null.
          default:         if( cls_type[ j ] == java.sql.Types.CLOB ) {
                            if(results.getClob( j + 1 ) != null)
                            row_array[ j ] = "" + results.getClob( j + 1 ).getSubString( 1, toInt( ""+results.getClob( j + 1 ).length())  );
                            else
                            row_array[ j ] = null;
                           }
                           else row_array[ j ] = results.getString( j + 1 );
                           break;
        }
      }
      push_results.setRow( row_array );
    }

    } } );

    return push_results;
    }
    catch(Throwable t) {
      // sneakyThrow never returns normally; the outer throw just lets the method end without a
      // return value.
      throw sneakyThrow( t );
    }
  }


  /**
   * Builds the SQL for the key with no parameters and lets SQLHelper read the id from it.
   */
  long getInstanceId( int query_key_name )
  {
    String current_query = null;
    if( !this.debug_obj.getErrorFlag() )
    {
      PushQueriesList queries = new PushQueriesList( this.debug_mode );
      current_query = queries.getQueryString( query_key_name, null );
      this.debug_obj.storeDebug( queries );
      queries = null;
    }
    return SQLHelper.getInstanceId( this.connection, current_query );
  }

  /**
   * Calls the stored routine under key 27 and returns only its first output, a timestamp formatted
   * with JDBC_STRING_DATE_FORMAT. Any exception is recorded in debug_obj and gives null, and the
   * statement is closed in every case.
   */
  public String getSysDate()
  {
      CallableStatement callable_stmt = null;
      String             current_query  = null;
      String  sysdate = null;

      try {
        PushQueriesList queries = new PushQueriesList( this.debug_mode );
        current_query = queries.getQueryString( 27, null );
        debug_obj.storeDebug( queries );
        callable_stmt = this.connection.prepareCall( current_query );
        // Each of the nine parameters gets an input value and is also registered as an output, so
        // each is passed as INOUT.
        callable_stmt.setTimestamp( 1 , new Timestamp(0) );
        callable_stmt.registerOutParameter(1,java.sql.Types.TIMESTAMP);
        callable_stmt.setInt( 2 , 0 );
        callable_stmt.registerOutParameter(2,java.sql.Types.INTEGER);
        callable_stmt.setInt( 3 , 0 );
        callable_stmt.registerOutParameter(3,java.sql.Types.INTEGER);
        callable_stmt.setInt( 4 , 0 );
        callable_stmt.registerOutParameter(4,java.sql.Types.INTEGER);
        callable_stmt.setInt( 5 , 0 );
        callable_stmt.registerOutParameter(5,java.sql.Types.INTEGER);
        callable_stmt.setInt( 6 , 0 );
        callable_stmt.registerOutParameter(6,java.sql.Types.INTEGER);
        callable_stmt.setString( 7, "" );
        callable_stmt.registerOutParameter(7,java.sql.Types.VARCHAR);
        callable_stmt.setInt( 8 , 0 );
        callable_stmt.registerOutParameter(8,java.sql.Types.INTEGER);
        callable_stmt.setString( 9, "" );
        callable_stmt.registerOutParameter(9,java.sql.Types.VARCHAR);

        callable_stmt.execute();
        callable_stmt.getInt( 8 );
        sysdate =   PushObj.JDBC_STRING_DATE_FORMAT.format(callable_stmt.getTimestamp( 1 ));

      }

        catch(SQLException e) {
            debug_obj.setException( "SQLException while reading sysdate:" + current_query, e );
            }
        catch(Exception e) {
            debug_obj.setException( "Exception while reading sysdate:" + current_query, e );
        }

      finally{
        SQLHelper.closeStatement( callable_stmt );
      }

      return sysdate;
  }

  public DebugObj getDebugObj()
  {
    return this.debug_obj;
  }

  // Rethrows any throwable unchanged without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
  {
    // The cast to T is erased and checks nothing at run time. T is inferred as an unchecked type
    // at the call site, so a checked exception escapes without a throws clause.
    throw (T) thrown;
  }
}
