package com.fendatix.dataaccess.oracle.ver9205.driver;

import com.fendatix.dataaccess.generic.ver00.util.QueryAccessHelper;
import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.DataAccessException;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sql.BLOB;

/**
 * This is Oracle Data Access driver.
 */

public class Driver implements DataAccess
{
	private static String CLASS_ID="Oracle 9205 DA Driver";


	/**
	 * QueryAccessHelper
	 */
	protected QueryAccessHelper qah = new QueryAccessHelper( this);

	/**
	 * Returns query string by it's Id.
	 *
	 * @param queryId - query Id
	 * @return query string
	 */
	public String getQueryString( String queryId) throws DataAccessException
	{
		return qah.getQueryString( "queries", queryId);
	}

	/**
	 * Returns query string by it's Id.
	 *
	 * @param file - queries file name
	 * @param queryId - query Id
	 * @return query string
	 */
	public String getQueryString( String file, String queryId) throws DataAccessException
	{
		return qah.getQueryString( file, queryId);
	}

	/**
	 * Returns query descriptor.
	 *
	 * @param file - queries file name.
	 * @param queryId - query Id, must not be null.
	 * @return query descriptor.
	 */
	public DataAccess.QueryDescriptor getQueryDescriptor( String file, String queryId) throws DataAccessException
	{
		DataAccess.QueryDescriptor qd = new DataAccess.QueryDescriptor();
		qd.queryId = queryId;
		qd.query = getQueryString( file, queryId);
		return qd;
	}


	/**
	 * Returns given function unchanged.
	 *
	 * @param function - function to process.
	 * @return - the same function.
	 */
	public String getFunctionString( String function) throws DataAccessException
	{
		return function;
	}

	/**
	 * Returns SQL string to get system date.
	 */
	public String getSysdateString()
	{
		return "SYSDATE";
	}


	/**
	 * Returns system date for give data source, or the local date if it can't be read.
	 *
	 */
	public Date getSysdate()
	{
		Connection conn = null;
		try
		{
			// Any failure here, including getting the connection, falls through to the local
			// clock.
			conn = Controller.getConnectionPool().getConnection( CLASS_ID);
			return SQLHelper.getSysdate( conn);
		}
		catch( Exception e)
		{
		}
		finally
		{
			// The connection goes back to the pool on every path.
			Controller.getConnectionPool().returnConnection( conn);
		}
		return new java.util.Date();
	}

	/**
	 * Returns transaction feature support. This DA has transaction support.
	 */
	public boolean supportTransaction()
	{
		return true;
	}

	/**
	 * This method return proper NLS set up for Oracle connection. If a database is given, it
     * sets the client info to the user ID (or the database name if there is no user ID), and
     * if a locale is given, it sets NLS_LANGUAGE for the session.
	 *
	 * @param userID
	 * @param dataBase
	 * @param locale
	 * @return the set up string, or null if dataBase is null
	 */
	public String getConnectionNLSSetup( int userID, String dataBase, String locale)
	{
		// Example: userID 42, a database name and locale AMERICAN give "call=call
		// dbms_application_info.set_client_info (42)&call=ALTER SESSION SET NLS_LANGUAGE =
		// 'AMERICAN'". A userID of 0 or less puts the quoted database name there instead. When
		// dataBase is null, the locale is ignored.
		String dbURL = null;
		if( dataBase != null)
		{
			if( userID > 0)
			{
				dbURL = new StringBuffer()
					.append( "call=call dbms_application_info.set_client_info (")
					.append( userID)
					.append( ")")
					.toString();
			}
			else
			{
				dbURL = new StringBuffer()
					.append( "call=call dbms_application_info.set_client_info ('")
					.append( dataBase)
					.append( "')")
					.toString();
			}

			if( locale != null)
			{
				dbURL = new StringBuffer()
					.append( dbURL)
					.append( "&call=ALTER SESSION SET NLS_LANGUAGE = '")
					.append( locale)
					.append( '\'').toString();
			}

			Logger.debug( CLASS_ID, new StringBuffer()
				.append( "DBURL: ")
				.append( dbURL)
				.toString(), null);
		}
		return dbURL;
	}

	/**
	 * This method gets the next value of an Oracle sequence.
	 *
	 * @param conn - connection to retreive sequence
	 * @param sequenceName - sequence name, ".NEXTVAL" is appended if missing.
	 * @return long -  next value of the sequence, or -1 if none was returned
	 */
	public long nextValSequence( Connection conn, String sequenceName) throws DataAccessException
	{
		Statement st = null;
		ResultSet rs = null;

		// The check ignores case: "seq" becomes "seq.NEXTVAL", while "SEQ.nextval" is left as is.
		if( sequenceName.toUpperCase().indexOf( ".NEXTVAL") < 0)
			sequenceName += ".NEXTVAL";

		long result = -1L;
		try
		{
			st = conn.createStatement();
			rs = st.executeQuery( new StringBuffer()
								 .append( "SELECT ")
								 .append( sequenceName)
								 .append( " FROM DUAL").toString());
			// If no row comes back, the result stays -1.
			if( rs.next())
				result = rs.getLong( 1);
		}
		catch( Exception e)
		{
			// The statement and result set are closed in finally, but the connection belongs to
			// the caller and stays open.
			Logger.error( CLASS_ID, "Exception in getting instance Id: " + e, e);
			throw new DataAccessException();
		}
		finally
		{
			SQLHelper.closeResultSet( rs);
			SQLHelper.closeStatement( st);
		}
		return result;
	}

	/**
	 * Not supported; always throws DataAccessException.
	 */
	public void createSequence( Connection conn, String sequenceName) throws DataAccessException
	{
		throw new DataAccessException();
	}

	/**
	 * Not supported; always throws DataAccessException.
	 */
	public void dropSequence( Connection conn, String sequenceName) throws DataAccessException
	{
		throw new DataAccessException();
	}

	/**
	 * Not supported; always throws DataAccessException.
	 */
	public void resetSequence( Connection conn, String sequenceName, long newValue) throws DataAccessException
	{
		throw new DataAccessException();
	}

	/**
	 * Prepares a CallableStatement
	 *
	 * @param p_Connection Connection to db
	 * @param p_strCall String to Call
	 * @return CallableStatement
	 * @throws SQLException Exception
	 */
	public CallableStatement prepareCall( Connection p_Connection, String p_strCall) throws SQLException, DataAccessException
	{
		return p_Connection.prepareCall( p_strCall);
	}

	/**
	 * Empty CLOB Builder. For initialization purpose.
	 *
	 * @return SQL statement that can be used to create EMPTY CLOB.
	 * Just a string.
	 */
	public String getEmptyxLob()
	{
		return "empty_clob()";
	}

	/**
	 * Returns SQL NULL
	 *
	 * @return NULL
	 */
	public String getSQLNull()
	{
		return "NULL";
	}

	/**
	 * Returns SQL NULL for a give col SQL-type
	 *
	 * @param sqlType - col. SQL type
	 * @return NULL
	 */
	public String getSQLNull( int sqlType)
	{
		return getSQLNull();
	}

	/**
	 * Checks if SQL data type is nullable
	 * @param sqlType - col. SQL type
	 * @return true if sqlType is nullable
	 */
	public boolean isNullable( int sqlType)
	{
		return true;
	}

	/**
	 * Is used to retreive corr. "Null" object for a given sqlType.
        *
	 * @param sqlType - col. SQL type
	 * @return null
	 */
	public Object getNull( int sqlType)
	{
		return null;
	}

	/**
	 * Returns String representation of a timestamp for a given field.
	 *
	 * @param date - date to present as TIMESTAMP, not null!
	 * @return - timestamp string.
	 */
	public String getTimeStampAsString( Date date)
	{
		// Quoted parts of the pattern are copied literally, and each doubled quote becomes one
		// quote. The output looks like TO_DATE('yyyy-MM-dd HH:mm:ss','yyyy-mm-dd hh24:mi:ss') with
		// the date filled in. HH (0-23) matches hh24, so a time of five past one in the afternoon
		// prints as 13:05:00. The value is formatted in the JVM default time zone.
		return new SimpleDateFormat( "'TO_DATE('''yyyy-MM-dd HH:mm:ss''',''yyyy-mm-dd hh24:mi:ss'')'").format( date);
	}


	/**
	 * Checks driver support of the given JDBC URL.
	 *
	 * @param url - JDBC URL
	 * @return true if this driver can support this URL.
	 */
	public boolean isURLSupported( String url)
	{
		return isURLSupportedS( url);
	}


	/**
	 * Static method to check if given JDBC driver url can be supported by this driver.
	 *
	 * @param url - URL to check.
	 * @return true, if can be supported.
	 */
	public static boolean isURLSupportedS( String url)
	{
		if( url == null)
			return false;
		// The prefix test is case sensitive, so "JDBC:ORACLE:" is rejected. A null URL returns
		// false.
		return url.startsWith( "jdbc:oracle:");
	}

	/**
	 * Writes string to CLOB.
	 *
	  * @param clob CLOG to write to
	 * @param value String to place to CLOB
	 * @throws SQLExseption on failure
	 */
	public void put( Clob clob, String value) throws SQLException
	{
		Writer os = null;
		try
		{
			// The method is looked up on the runtime class, so any Clob with a public no-arg
			// getCharacterOutputStream works. A missing method, a failed call or a null value all end
			// up as SQLException carrying the cause text.
			os = (Writer)clob.getClass()
							.getMethod( "getCharacterOutputStream")
							.invoke( clob);

			os.write( value);
		}
		catch( Throwable e)
		{
			throw new SQLException( "Can't write clob " + e);
		}
		finally
		{
			// A failing close is ignored, so it never replaces the exception already thrown.
			if( os != null)
			{
				try
				{
					os.close();
				}
				catch( Exception e)
				{
				}
			}

		}
	}

	/**
	 * Writes byte array to BLOB.
	 *
	 * @param blob BLOG to write to
	 * @param value byte array to place to BLOB
	 * @throws SQLExseption on failure
	 */
	public void put( Blob blob, byte[] value) throws SQLException
	{
		OutputStream os = null;

		// An oracle.sql.BLOB is used directly. Other classes are used only when their class name
		// matches this exact string. Any other Blob leaves os null and ends in the SQLException
		// below.
		if( blob instanceof BLOB)
		{
			os = ((BLOB)blob).getBinaryOutputStream();
		}
		else if( "weblogic.jdbc.wrapper.Blob_oracle_sql_BLOB".equals( blob.getClass().getName()))
		{//Weblogic uses wrapper here so the method is called reflectively
			// Reflection failures, including Errors, are only logged. The null stream then
			// surfaces as an IOException at the next check.
			try
			{
				os = (OutputStream)blob.getClass()
								.getMethod( "getBinaryOutputStream")
								.invoke( blob);
			}
			catch( Exception e)
			{
				Logger.error( CLASS_ID, "Can't find or call 'getAsciiOutputStream()'", e);
			}
			catch( Error e)
			{
				Logger.error( CLASS_ID, "Can't call 'getAsciiOutputStream()'", e);
			}
		}
		try
		{
			// A missing stream becomes an IOException so that one catch turns every failure into
			// SQLException.
			if( os == null)
				throw new IOException( "Can't obtain out stream to write in BLOB");
			os.write( value);
			os.flush();
			os.close();
		}
		catch( IOException e)
		{
			if( os != null)
			{
				try
				{
					os.close();
				}
				catch( IOException ce)
				{
				}
			}
			Logger.error( CLASS_ID, "Exception when trying to update BLOB ", e);
			throw new SQLException( "Cannot write to Oracle BLOB (" + e);
		}
	}

	/**
	 * Not supported; always throws SQLException.
	 *
	 * @param clob       CLOG to write to
	 * @param stream   binary stream
	 * @param encoding   stream encoding
	 * @throws SQLExseption always
	 */
	public void put( Clob clob, InputStream stream, String encoding) throws java.sql.SQLException
	{
		throw new SQLException();
	}

	/**
	 * Not supported; always throws SQLException.
	 *
	 * @param blob BLOG to write to
	 * @param stream byte stream
	 * @throws SQLExseption always
	 */
	public void put( Blob blob, InputStream stream) throws SQLException
	{
		throw new SQLException();
	}

	/**
	 * Not supported; always throws SQLException.
	 *
	  * @param clob CLOG to retrieve form
	 * @param size maximum size of the retrived string
	 * @return never returns
	 * @throws SQLExseption always
	 */
	public String get( Clob clob, int size) throws java.sql.SQLException
	{
		throw new SQLException();
	}

	/**
	 * Not supported; always throws SQLException.
	 *
	 * @param blob BLOG to read from
	 * @param size maximum size of the retrived array
	 * @return never returns
	 * @throws SQLExseption always
	 */
	public byte[] get( Blob blob, int size) throws java.sql.SQLException
	{
		throw new SQLException();
	}

	/**
	 * Not supported; always throws IOException.
	 *
	 * @param clob CLOG to read from
	 * @param os binary stream
	 * @param encoding stream encoding
	 * @throws IOException always
	 */
	public void read( Clob clob, OutputStream os, String encoding) throws java.io.IOException
	{
		throw new IOException();
	}

	/**
	 * Not supported; always throws IOException.
	 *
	 * @param blob BLOG to read from
	 * @param os stream for write result of read
	 * @throws IOException always
	 */
	public void read( Blob blob, OutputStream os) throws java.io.IOException
	{
		throw new IOException();
	}


	/**
	 * Checks if the provided SQLException marks connection as broken.
	 *
	 * @param sqlE - provided SQLEcveption
	 */
	public boolean isConnectionBad( SQLException sqlE)
	{
		// Only the vendor error code is checked, not the SQL state or message. Codes 900-999
		// (bounds included), 17006, 1722 and 1 return false. Every other code returns true,
		// including 0.
		int errorCode = sqlE.getErrorCode();

		//These error codes don't mark the connection as broken; all others do.
		return !( errorCode >= 900 && errorCode <= 999
			  ||errorCode==17006
			  || errorCode==1722	// invalid number
			  || errorCode==1	// duplicate values
			) ;

	}

	/**
	 * Getter for driver name
	 */
	public String getDriverName()
	{
		return "oracle.jdbc.driver.OracleDriver";
	}

	/**
	 * Getter for connection name
	 */
	public String getConnectionName()
	{
		return "oracle.jdbc.driver.OracleConnection";
	}


	public String getName()
	{
		return "Oracle";
	}

	public float getVersion()
	{
		return 9.205f;
	}

	/**
	 * @return Description
	 */
	public String getDescription()
	{
		try
		{
			// If the lookup fails, the description falls back to "no description".
			return getQueryString( "driver", "description");
		}
		catch( DataAccessException dae1){}
		return "no description";
	}


	/**
	 * Returns target database version.
	 * @return target database version
	 */
	public String getTargetDBVersion()
	{
		return "Oracle Version 9205";
	}


	public String toString()
	{
		return new StringBuffer()
			.append( "DA ")
			.append( getName())
			.append( " v ")
			.append( getVersion())
			.append( " database ")
			.append( getTargetDBVersion())
			.append( " (")
			.append( getDescription())
			.append( ")").toString();
	}
}
