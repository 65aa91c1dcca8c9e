/*
 * Runs one stored procedure call to record a metric-relation change. Form values come from a
 * name-keyed map and are bound to the positional parameters described by the parallel arrays
 * SI_PARAMS and SI_TYPES. Both serve overloads reset the status map and go through doDatabase,
 * which builds the call text, binds arguments via prepareCallableStatement, executes, and reads
 * the procedure's error code and message back. The pool-based overload commits or rolls back on
 * the outcome, while the connection overload leaves that to its caller. The outcome is read
 * afterwards through getDatabaseStatus.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletException;

public class Editmetricrelationsdb
{
  /**
   * Replaced with a new map at the start of each serve, so getDatabaseStatus reflects only the
   * latest call and returns null if serve has never run on this instance.
   */
  private HashMap databaseStatus = null;
  static final String CLASS_ID = "Editmetricrelationsdb";

  /*****************************************************
   *  Create a transaction
   */

  public void serve( HashMap paramvals, BaseFormProcessor bfp ) throws IOException, ServletException, SQLException, Exception
  {
    databaseStatus = new HashMap();

    Connection conn = null;
    boolean b = false;

    try
    {
      // Get a Connection
      conn = bfp.getDefaultConnection( CLASS_ID, false );

      // Do the database work, commit or rollback depending on results
      b = doDatabase( paramvals, conn );
      // Commit happens only when the procedure set its error code to 0; any other code rolls back
      // the work on this connection, and postCreation runs only after a commit.
      if ( b )
      {
        conn.commit();
        postCreation();
      }
      else
        conn.rollback();
    }
    catch ( SQLException sqle )
    {
      // Exceptions are rethrown with neither commit nor rollback here; the finally block still
      // hands the connection back to bfp.
      throw sqle;
    }
    catch ( Exception e )
    {
      throw e;
    }
    finally
    {
      // Return the connection even if an exception was thrown
      bfp.returnConnection( conn );
    }
    return;
  }

  /**
   * The caller keeps ownership of the connection: nothing here commits, rolls back or returns it,
   * so the caller must act on the returned flag, which is true only for error code 0.
   */
  public boolean serve( HashMap paramvals, Connection conn ) throws IOException, ServletException, SQLException, Exception
  {
    boolean b = false;

    databaseStatus = new HashMap();
    try
    {
      // Do the database work, exceptions are propagated to the calling class
      b = doDatabase( paramvals, conn );
      Logger.debug( CLASS_ID, "doDatabase returned success... " + b, null );

    }
    catch ( SQLException sqle )
    {
      throw sqle;
    }
    catch ( Exception e )
    {
      throw e;
    }
    finally
    {}
    return b;
  } /* END of serve(w/ conn) */

  /**
   * Joins one placeholder per metadata entry with commas; the nine entries of SI_PARAMS give "call
   * si_metric_sv.process_metric_rel_metrics (?,?,?,?,?,?,?,?,?)", and an empty array gives "call
   * name ()".
   */
  private String prepareSQLQuery( String[] paramMetadata, String procName )
  {
    String query = "call " + procName + " (";

    for ( int i = 0; i < paramMetadata.length; i++ )
    {
      query += "?";
      if ( i < paramMetadata.length - 1 )
        query += ",";

    }
    query += ")";

    return query;
  }

  /**
   * A nonzero procedure error code returns false without an exception, while driver or binding
   * failures are logged, recorded with code 9 and rethrown.
   */
  private boolean doDatabase( HashMap paramvals, Connection conn ) throws SQLException, Exception
  {
    CallableStatement cs = null;
    String stmt = "";
    boolean b = false;
    int error_code_out = 0;
    String error_msg_out = "";
    int dontcountforparams = -1;

    try
    {
      // Prepare the stored procedure call
      stmt = prepareSQLQuery( SI_PARAMS, PROC_NAME );

      // Prepare / Register Arguments
      cs = prepareCallableStatement( SI_PARAMS, SI_TYPES, stmt, paramvals, conn );

      // Execute
      cs.execute();
      // The outputs are found by name in SI_PARAMS and converted to 1-based JDBC positions, so
      // "x_error_code" at index 7 is read from position 8; those names must stay in the array.
      error_code_out = cs.getInt( findPos( SI_PARAMS, "x_error_code" ) );
      error_msg_out = cs.getString( findPos( SI_PARAMS, "x_error_message" ) );
      if ( error_msg_out == null )
      {
        error_msg_out = "";
      }

      // Check the returned code/message
      if ( error_code_out == 0 )
      {
        b = true;
      }

      // Close it
      cs.close();
    }
    catch ( SQLException sqle )
    {
      error_code_out = 9;
      error_msg_out = sqle.getMessage();
      Logger.error( CLASS_ID, "-doDatabase- SQLException... ", sqle );
      throw sqle;
    }
    catch ( Exception e )
    {
      error_code_out = 9;
      error_msg_out = e.getMessage();
      Logger.error( CLASS_ID, "-doDatabase- Exception... ", e );
      throw e;
    }
    finally
    {
      // Status is written in finally so it is set on both the return and the exception paths; on
      // an exception it carries code 9 and the exception text, replacing any status
      // prepareCallableStatement recorded.
      if ( cs != null )
      {
        cs.close();
      }
      // Set the status here
      setDatabaseStatus( b, error_code_out, error_msg_out );
    }
    // return status flag here
    return b;
  }

  /*****************************************************
   *  Status information about this modification
   */

  private void setDatabaseStatus( boolean b, int error_code_out, String error_msg_out )
  {
    // These attributes are always valid
    databaseStatus.put( "success", b ? "true" : "false" );
    databaseStatus.put( "errorCodeOut", ( new Integer( error_code_out ) ).toString() );
    databaseStatus.put( "errorMsgOut", error_msg_out );
  }

  public HashMap getDatabaseStatus()
  {
    return databaseStatus;
  }

  /**
   * Takes the first exact, case-sensitive match and adds one to turn the array index into a JDBC
   * parameter position.
   */
  private int findPos( String[] siparams, String findString )
  {
    int pos = 0;
    int index;
    for ( index = 0; index < siparams.length; index++ )
    {
      if ( siparams[index].equals( findString ) )
      {
        pos = index;
        break;
      }
    }
    return pos + 1;
  }

  /**
   * Binds each entry of sip at position index + 1 from the matching row of sit, where row[0] is a
   * java.sql.Types code and row[1] is 0 for input only or 1 or 2 for a slot that is also
   * registered as output. Types other than INTEGER, VARCHAR and DATE are neither bound nor
   * registered. On success the caller owns and must close the returned statement.
   */
  private CallableStatement prepareCallableStatement( String[] sip, int[][] sit, String stmt, HashMap paramvals, Connection conn ) throws SQLException, Exception
  {
    CallableStatement cs = null;
    Object pv = null;
    String vc = null;
    int in = 0;
    Date da = null;

    try
    {
      cs = conn.prepareCall( stmt );

      for ( int index = 0; index < sip.length; index++ )
      {
        Logger.debug( CLASS_ID, "index/Param/type/IN-OUT... " + index + "  " + sip[index] + " " + sit[index][0] + " " + sit[index][1], null );

        switch ( sit[index][0] )
        {
          // A missing value is bound as 0; a present one must parse as a decimal int, so "42"
          // binds 42.
          case Types.INTEGER:
            pv = paramvals.get( sip[index] );
            vc = ( pv == null ) ? null : pv.toString();
            if ( vc != null )
            {
              in = 0;
              try
              {
                in = Integer.parseInt( vc );
              }
              catch ( NumberFormatException nfe )
              {
                in = 0;
                setDatabaseStatus( false, 1, "NumberFormatException error where INTEGER expected -prepareCallableStatement- ... " + nfe );
                // an output slot (callers send "" there) is still bound as 0
                if ( sit[index][1] != 1 && sit[index][1] != 2 )
                  throw nfe;
              }
              // An unparseable input value stops the call before the procedure runs.
              cs.setInt( index + 1, in );
            }
            else
            {
              cs.setInt( index + 1, 0 );
            }

            switch ( sit[index][1] )
            {
              case 1:
                cs.registerOutParameter( index + 1, sit[index][0] );
                break;
              case 2:
                cs.registerOutParameter( index + 1, sit[index][0] );
                break;
              default:
                break;
            }
            vc = null;
            break;
          // A missing value is bound as an empty string rather than SQL NULL.
          case Types.VARCHAR:
            pv = paramvals.get( sip[index] );
            vc = ( pv == null ) ? null : pv.toString();
            if ( vc != null )
            {
              cs.setString( index + 1, vc );
            }
            else
            {
              cs.setString( index + 1, "" );
            }

            switch ( sit[index][1] )
            {
              case 1:
                cs.registerOutParameter( index + 1, sit[index][0] );
                break;
              case 2:
                cs.registerOutParameter( index + 1, sit[index][0] );
                break;
              default:
                break;
            }
            vc = null;
            break;
          case Types.DATE:
            vc = paramvals.get( sip[index] ).toString();
            da = null;
            try
            {
              String sourcestring = new String( vc );
              // Parsing with a ParsePosition returns null instead of throwing when the text does
              // not fit "MM dd yyyy HH:mm", so the null dereference on the next line is what
              // routes a bad date to the NULL binding in finally.
              da = ( new SimpleDateFormat( "MM dd yyyy HH:mm" ) ).parse( sourcestring, new ParsePosition( 0 ) );
              cs.setTimestamp( index + 1, new Timestamp( da.getTime() ) );
            }
            catch ( NullPointerException npe )
            {
              Logger.debug( CLASS_ID, "-prepareCallableStatement- null date object... ", null );
            }
            catch ( Exception de )
            {
              Logger.debug( CLASS_ID, "-prepareCallableStatement- Exception at date... ", null );
            }
            finally
            {
              if ( da == null )
              {
                cs.setTimestamp( index + 1, null );
                Logger.debug( CLASS_ID, "Date is NULL!!!... ", null );
              }
              else
              {
                Logger.debug( CLASS_ID, "Date... " + da.toString(), null );
              }
              // Output registration sits in finally so a date slot marked as output is registered
              // whether or not its value parsed.
              switch ( sit[index][1] )
              {
                case 1:
                  cs.registerOutParameter( index + 1, sit[index][0] );
                  break;
                case 2:
                  cs.registerOutParameter( index + 1, sit[index][0] );
                  break;
                default:
                  break;
              }
              vc = null;
              da = null;
            }
            break;
          default:
            break;
        } // switch

      } // for
    } /* END of TRY */
    catch ( SQLException sqle )
    {
      Logger.error( CLASS_ID, "-prepareCallableStatement- SQLException... ", sqle );
      throw sqle;
    }
    catch ( Exception e )
    {
      Logger.error( CLASS_ID, "-prepareCallableStatement- Exception... ", e );
      if ( cs != null )
      {
        cs.close();
      }
      throw e;
    }

    return cs;
  }

  /*****************************************************
   * Hook run after a successful commit
   */

  private void postCreation()
  {
    return;
  }

  /*****************************************************
   *  St Proc Metadata 
   */

  private static String PROC_NAME = "si_metric_sv.process_metric_rel_metrics";

  /**
   * Order is the positional parameter order of the call; SI_TYPES must hold one row per name at
   * the same index.
   */
  private String[] SI_PARAMS = { "x_mode", "x_parent_metric_id", "x_metric_id", "x_created_by", "x_last_updated_by", "x_comments", "x_xml",
      "x_error_code", "x_error_message" };

  /**
   * Each row is {JDBC type, mode}; mode 2 on the last two rows makes them outputs that doDatabase
   * reads after execution.
   */
  private int[][] SI_TYPES = { { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

}
