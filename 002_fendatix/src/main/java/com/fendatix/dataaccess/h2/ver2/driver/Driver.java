package com.fendatix.dataaccess.h2.ver2.driver;

import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;
import com.fendatix.dataaccess.h2.ver2.util.H2Blob;
import com.fendatix.dataaccess.h2.ver2.util.H2Clob;
import com.fendatix.systemi.sql.DataAccessException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * H2 Data Access driver. H2 runs in MODE=Oracle as the stand-in for the Oracle server, so this is
 * the Oracle driver with only what H2 needs changed: the URL test, the names, the broken
 * connection codes, no Oracle session set up, LOB put/get through standard JDBC, writable
 * oracle.sql LOBs handed out for the LOBs of a result set (lob), calls of
 * the SI_*_SV packages answered by the Java stored procedures (dataaccess/derby/ver10/sp), and
 * the Oracle forms of the given SQL that H2 lacks rewritten (nativeSQL).
 */

public class Driver extends com.fendatix.dataaccess.oracle.ver9205.driver.Driver
{
	/**
	 * Answers a call of a package procedure with its Java stored procedure when one exists,
	 * otherwise with the connection's own callable statement.
	 *
	 * @param p_Connection Connection to db
	 * @param p_strCall String to Call
	 * @return CallableStatement
	 */
	public CallableStatement prepareCall( Connection p_Connection, String p_strCall) throws SQLException, DataAccessException
	{
		Class proc = com.fendatix.dataaccess.derby.ver10.driver.Driver.findJavaStoredProcedure( p_strCall);
		if( proc != null)
			return new JavaCallableStatement( p_Connection, p_strCall, proc);
		return p_Connection.prepareCall( nativeSQL( p_strCall));
	}

	/**
	 * The statement as H2 takes it: the Oracle forms that H2 refuses or answers differently are
	 * rewritten (see OracleSql); any other statement is returned as it is.
	 *
	 * @param p_strSql a statement as the code gives it
	 * @return String the statement for H2
	 */
	public String nativeSQL( String p_strSql)
	{
		return com.fendatix.dataaccess.h2.ver2.util.OracleSql.toH2( p_strSql);
	}

	/**
	 * The LOB of a result set row as Oracle hands it out: an oracle.sql.CLOB or BLOB that can be
	 * written. When the row's ROWID is among the columns (OracleSql adds it to a SELECT ... FOR
	 * UPDATE of one table), the writes reach the row at once; otherwise the LOB is written into
	 * the row by binding it to an UPDATE, as the callers do (so is the LOB of an OUT parameter).
	 *
	 * @param p_Connection the H2 connection of the result set
	 * @param p_rs the result set, on the row, or null for an OUT parameter
	 * @param p_iColumn the column of the LOB
	 * @param p_lob the value H2 gave
	 * @return Object the LOB to hand out
	 */
	public Object lob( Connection p_Connection, ResultSet p_rs, int p_iColumn, Object p_lob) throws SQLException
	{
		if( !( p_lob instanceof Clob || p_lob instanceof Blob) || p_lob instanceof H2Clob || p_lob instanceof H2Blob)
			return p_lob;
		H2Clob.Row row = null;
		if( p_rs != null)
		try
		{
			Object rowid = p_rs.getObject( p_rs.findColumn( "ROWID"));
			ResultSetMetaData md = p_rs.getMetaData();
			if( md.getTableName( p_iColumn) != null && md.getTableName( p_iColumn).length() > 0)
				row = new H2Clob.Row( p_Connection, md.getSchemaName( p_iColumn), md.getTableName( p_iColumn), md.getColumnName( p_iColumn), rowid);
		}
		catch( SQLException e)
		{
			// no ROWID selected: the LOB reaches its row when it is bound
		}
		if( p_lob instanceof Clob)
			return new H2Clob( row, get( (Clob)p_lob, Integer.MAX_VALUE));
		return new H2Blob( row, get( (Blob)p_lob, Integer.MAX_VALUE));
	}

	/**
	 * A number as Oracle's driver gives a NUMBER. H2 gives a NUMBER column declared without
	 * precision (the metric results' columns) and the arithmetic on it (a division, see OracleSql)
	 * as a DECFLOAT, whose text is "1.2E+3" where Oracle's is "1200", a NUMERIC with the trailing
	 * zeros of its scale ("1.00" where Oracle's is "1"), and rounds the fraction of a value that
	 * getInt or getLong asks for, which Oracle's driver drops.
	 *
	 * @param p_value what getObject of the column or OUT parameter gave
	 * @param p_bText true for the text that getString gives
	 * @return Object the text, or the BigDecimal of Oracle's driver (no trailing zeros, no negative
	 * scale), whose intValue and longValue drop the fraction; null for a value that is no
	 * BigDecimal (the driver's own getter answers it)
	 */
	public static Object number( Object p_value, boolean p_bText)
	{
		if( !( p_value instanceof BigDecimal))
			return null;
		BigDecimal d = ( (BigDecimal)p_value).stripTrailingZeros();
		if( d.scale() < 0)
			d = d.setScale( 0);
		return p_bText ? d.toPlainString() : d;
	}

	/**
	 * Oracle's driver runs an INSERT, UPDATE, DELETE (or DDL) given to executeQuery and hands back
	 * an empty result set; H2 refuses it as no query before it runs. That statement runs then.
	 *
	 * @param p_st the statement, a prepared one when p_strSql is null
	 * @param p_strSql the text executeQuery was given, as H2 takes it
	 * @param p_e what H2's executeQuery threw
	 * @return ResultSet an empty one, once the statement ran
	 */
	public ResultSet notAQuery( Statement p_st, String p_strSql, SQLException p_e) throws SQLException
	{
		if( p_e.getErrorCode() != org.h2.api.ErrorCode.METHOD_ONLY_ALLOWED_FOR_QUERY)
			throw p_e;
		if( p_strSql == null)
			( (PreparedStatement)p_st).executeUpdate();
		else
			p_st.executeUpdate( p_strSql);
		return new org.h2.tools.SimpleResultSet();
	}

	/**
	 * The parameters of a statement that take a value into a DATE column: a value of an INSERT's
	 * VALUES or of an UPDATE's SET (see OracleSql.assignedValues) that H2 types as its DATE, a
	 * TIMESTAMP(0). Oracle's DATE drops the fraction of a second of a time stamp bound to it; H2
	 * rounds it, so that a row made now could start in the next second: the statement proxy and the
	 * package procedures bind whole seconds to these (see date).
	 *
	 * @param p_ps the statement as H2 prepared it, nothing bound yet
	 * @param p_strSql its text
	 * @return boolean[] the flags by parameter index - 1, null when there is none
	 */
	public static boolean[] dateTargets( PreparedStatement p_ps, String p_strSql)
	{
		boolean[] values = com.fendatix.dataaccess.h2.ver2.util.OracleSql.assignedValues( p_strSql);
		if( values == null)
			return null;
		try
		{
			ParameterMetaData md = p_ps.getParameterMetaData();
			boolean any = false;
			for( int i = 0; i < values.length; i++)
				any |= values[i] &= i < md.getParameterCount() && md.getParameterType( i + 1) == Types.TIMESTAMP && md.getScale( i + 1) == 0;
			return any ? values : null;
		}
		catch( SQLException e)
		{
			return null;
		}
	}

	/**
	 * A value as a parameter of dateTargets takes it: a time stamp (or java.util.Date) with the
	 * whole seconds that Oracle's DATE keeps; any other value, or one for another parameter, as it is.
	 *
	 * @param p_dateTargets the flags of dateTargets, or null
	 * @param p_iParameter the parameter's index
	 * @param p_value the value bound to it
	 * @return Object the value to bind
	 */
	public static Object date( boolean[] p_dateTargets, int p_iParameter, Object p_value)
	{
		if( p_dateTargets == null || p_iParameter < 1 || p_iParameter > p_dateTargets.length || !p_dateTargets[p_iParameter - 1]
			|| !( p_value instanceof java.util.Date) || p_value instanceof java.sql.Date || p_value instanceof java.sql.Time)
			return p_value;
		return new java.sql.Timestamp( Math.floorDiv( ( (java.util.Date)p_value).getTime(), 1000L) * 1000L);
	}

	/**
	 * No session set up is sent to H2 (it knows no dbms_application_info nor NLS_LANGUAGE).
	 *
	 * @return always null
	 */
	public String getConnectionNLSSetup( int userID, String dataBase, String locale)
	{
		return null;
	}

	/**
	 * Checks driver support of the given JDBC URL.
	 */
	public boolean isURLSupported( String url)
	{
		return isURLSupportedS( url);
	}

	/**
	 * Static method to check if given JDBC driver url can be supported by this driver.
	 *
	 * @param url - URL to check.
	 * @return true, if it is an H2 URL.
	 */
	public static boolean isURLSupportedS( String url)
	{
		if( url == null)
			return false;
		return url.startsWith( "jdbc:h2:");
	}

	/**
	 * Writes string to CLOB.
	 */
	public void put( Clob clob, String value) throws SQLException
	{
		clob.setString( 1, value);
	}

	/**
	 * Writes byte array to BLOB.
	 */
	public void put( Blob blob, byte[] value) throws SQLException
	{
		blob.setBytes( 1, value);
	}

	/**
	 * Writes a stream in the given encoding to CLOB.
	 */
	public void put( Clob clob, InputStream stream, String encoding) throws SQLException
	{
		try
		{
			put( clob, new String( readAll( stream), encoding));
		}
		catch( IOException e)
		{
			throw new SQLException( "Can't write clob " + e);
		}
	}

	/**
	 * Writes a stream to BLOB.
	 */
	public void put( Blob blob, InputStream stream) throws SQLException
	{
		try
		{
			put( blob, readAll( stream));
		}
		catch( IOException e)
		{
			throw new SQLException( "Can't write blob " + e);
		}
	}

	/**
	 * Reads at most size characters of the CLOB.
	 */
	public String get( Clob clob, int size) throws SQLException
	{
		return clob.getSubString( 1, (int)Math.min( size, clob.length()));
	}

	/**
	 * Reads at most size bytes of the BLOB.
	 */
	public byte[] get( Blob blob, int size) throws SQLException
	{
		return blob.getBytes( 1, (int)Math.min( size, blob.length()));
	}

	/**
	 * Writes the CLOB to the stream in the given encoding.
	 */
	public void read( Clob clob, OutputStream os, String encoding) throws IOException
	{
		try
		{
			Reader r = clob.getCharacterStream();
			try
			{
				Writer w = new java.io.OutputStreamWriter( os, encoding);
				char[] buf = new char[4096];
				for( int n; ( n = r.read( buf)) > 0;)
					w.write( buf, 0, n);
				w.flush();
			}
			finally
			{
				r.close();
			}
		}
		catch( SQLException e)
		{
			throw new IOException( "Can't read clob " + e);
		}
	}

	/**
	 * Writes the BLOB to the stream.
	 */
	public void read( Blob blob, OutputStream os) throws IOException
	{
		try
		{
			InputStream is = blob.getBinaryStream();
			try
			{
				byte[] buf = new byte[4096];
				for( int n; ( n = is.read( buf)) > 0;)
					os.write( buf, 0, n);
				os.flush();
			}
			finally
			{
				is.close();
			}
		}
		catch( SQLException e)
		{
			throw new IOException( "Can't read blob " + e);
		}
	}

	static byte[] readAll( InputStream stream) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for( int n; ( n = stream.read( buf)) > 0;)
			bytes.write( buf, 0, n);
		return bytes.toByteArray();
	}

	/**
	 * Only H2's codes of a broken or closed connection or database mark the connection as bad.
	 */
	public boolean isConnectionBad( SQLException sqlE)
	{
		int errorCode = sqlE.getErrorCode();
		return errorCode == 90067	// connection broken
			|| errorCode == 90098	// database is closed
			|| errorCode == 90121	// database called at shutdown
			|| errorCode == 90007	// object closed
			|| errorCode == 90028;	// IO exception
	}

	public String getDriverName()
	{
		return "org.h2.Driver";
	}

	public String getConnectionName()
	{
		return "org.h2.jdbc.JdbcConnection";
	}

	public String getName()
	{
		return "H2";
	}

	public float getVersion()
	{
		return 2.3f;
	}

	public String getTargetDBVersion()
	{
		return "H2 Version 2 (MODE=Oracle)";
	}
}
