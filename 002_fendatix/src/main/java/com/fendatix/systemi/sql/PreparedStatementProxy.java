/*
 * Wraps a driver PreparedStatement so its parameter setters and executions run through one proxy.
 * The proxy checks for closure, reports driver errors through reportError before rethrowing them,
 * and wraps query results in ResultSetProxy. At construction the connection proxy decides which
 * parameters feed DATE columns, and timestamp and setObject values pass through date() first.
 * executeQuery adds two bridges: a call that repeats the prepared text runs the prepared
 * statement, and a failed query is handed to the connection's notAQuery. close() drops the driver
 * statement, after which guarded calls fail with "Statement is closed."
 */
package com.fendatix.systemi.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.sql.RowId;
import java.sql.NClob;
import java.sql.SQLXML;

public class PreparedStatementProxy extends StatementProxy implements PreparedStatement 
{
	/**
	 * The driver statement that each delegated call reaches; close() sets it to null, and the
	 * guard at the top of each method treats null as a closed statement.
	 */
	private PreparedStatement pstmt = null;
	/**
	 * The text the statement was prepared from, kept for getSql and for executeQuery(String),
	 * which runs the prepared statement when it is given this same text.
	 */
	protected String sql = null;
	/** The parameters that take a value into a DATE column, by index - 1 (see ConnectionProxy.dateTargets); null for none. */
	private boolean[] dateTargets;

	public PreparedStatementProxy(PreparedStatement pstmt, ConnectionProxy con, String sql)
	{
		super(pstmt, con);	
		this.pstmt = pstmt;
		this.con = con;
		this.sql = sql;
		// Computed once from the driver statement and its SQL; close() does not reset it, and a
		// null result makes date() return every value untouched.
		this.dateTargets = con.dateTargets(pstmt, sql);
	}

	/**
	 * The value as the parameter takes it: a time stamp (or java.util.Date) into a DATE column
	 * keeps its whole seconds, as Oracle's DATE does; any other value as it is.
	 */
	private Object date(int parameterIndex, Object x)
	{
		// Only the two setTimestamp methods and the three setObject overloads route values through
		// here; setDate, setTime and the other setters reach the driver unchanged.
		return dateTargets == null ? x : com.fendatix.dataaccess.h2.ver2.driver.Driver.date(dateTargets, parameterIndex, x);
	}

	/**
	 * Most methods below share this shape: a null pstmt fails before the driver is touched, and a
	 * driver SQLException goes to reportError and is then rethrown as the same object, so callers
	 * see the driver's own error. Here type is a java.sql.Types code, passed through unchanged.
	 */
	public void setNull(int parameterIndex, int type) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setNull(parameterIndex,type);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setBoolean(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setByte(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setShort(int parameterIndex, short x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setShort(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	/**
	 * Unlike its siblings, setInt has no null guard: calling it on a null pstmt raises a
	 * NullPointerException, which is turned into the closed-statement error. Any
	 * NullPointerException from inside the driver call takes the same path, and that path skips
	 * reportError.
	 */
	public void setInt(int parameterIndex, int x) throws SQLException
	{
		try
		{
	      	   pstmt.setInt(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
		catch(NullPointerException npe)
		   { throw new SQLException("Statement is closed."); }
	}

	public void setLong(int parameterIndex, long x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setLong(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setFloat(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setDouble(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setBigDecimal(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setString(int parameterIndex, String x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setString(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBytes(int parameterIndex, byte x[]) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // The array reference goes to the driver as is; the proxy makes no copy.
		   pstmt.setBytes(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setDate(int parameterIndex, java.sql.Date x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // A java.sql.Date is passed as given; the DATE-column adjustment applies only to
		   // timestamps and setObject values.
		   pstmt.setDate(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setTime(int parameterIndex, java.sql.Time x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setTime(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // The value from date() is cast back to Timestamp before the driver sees it, so this
		   // method depends on date() returning a Timestamp when given a Timestamp.
		   pstmt.setTimestamp(parameterIndex,(java.sql.Timestamp)date(parameterIndex,x));
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // The proxy neither reads nor closes the stream; the driver receives it with the int
		   // length as given. The long-length and no-length overloads further down do the same.
		   pstmt.setAsciiStream(parameterIndex,x,length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // JDBC deprecates setUnicodeStream; it is still delegated like the other stream
		   // setters.
		   pstmt.setUnicodeStream(parameterIndex,x,length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setBinaryStream(parameterIndex,x,length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // date() receives only the index and the value, so targetSqlType and scale play no part
		   // in whether the value is adjusted.
		   pstmt.setObject(parameterIndex,date(parameterIndex,x),targetSqlType,scale);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setObject(parameterIndex,date(parameterIndex,x),targetSqlType);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

        public void setObject(int parameterIndex, Object x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // With no target type given, the driver maps the possibly adjusted value by its Java
		   // type.
		   pstmt.setObject(parameterIndex,date(parameterIndex,x));
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setCharacterStream(parameterIndex,x,length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setRef(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setBlob(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setClob(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setArray(parameterIndex,x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setDate(parameterIndex,x,cal);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   pstmt.setTime(parameterIndex,x,cal);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // The driver applies the Calendar after date() has adjusted the value; the adjustment
		   // itself does not see the Calendar.
		   pstmt.setTimestamp(parameterIndex,(java.sql.Timestamp)date(parameterIndex,x),cal);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // In JDBC the typeName form serves user-defined and REF types; both the type code and
		   // the name go to the driver unchanged.
		   pstmt.setNull(parameterIndex,sqlType,typeName);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public PreparedStatement getUnderlyingPreparedStatement()
	{
		// Returns the raw driver statement, bypassing the closed check and reportError; it is null
		// after close().
		return pstmt;
	}

	public String getSql()
	{
		// Returns the prepared text, or null once close() has run.
		return sql;
	}
	
	public ResultSetMetaData getMetaData() throws SQLException
	{
		if(pstmt == null)
			throw new SQLException("Statement is closed.");
		
		try
		{
		   // The driver's ResultSetMetaData is returned as is, not wrapped.
		   return pstmt.getMetaData();
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}
	

	/**
	 * The statement's own text given again (SQLHelper.getRowIds, getArchiveflag) runs it, as
	 * Oracle's driver does; H2 refuses a text on a prepared statement.
	 */
	public ResultSet executeQuery(String sql) throws SQLException
	{
		// The parameter shadows the field, and this.sql is the prepared text. After close() that
		// field is null, so every text then goes to StatementProxy's executeQuery.
		return sql != null && sql.equals(this.sql) ? executeQuery() : super.executeQuery(sql);
	}

	public ResultSet executeQuery() throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // stamp() runs before every execution here, as it does in executeUpdate and execute;
		   // addBatch does not call it.
		   stamp();
		   try
		   {
		      // The driver's result is wrapped with this proxy passed alongside it.
		      return new ResultSetProxy(pstmt.executeQuery(), this);
		   }
		   catch(SQLException notAQuery)
		   {
		      // When the driver refuses executeQuery, the statement and its exception go to
		      // con.notAQuery with a null second argument, and the ResultSet it returns is wrapped
		      // in place of the query result. An SQLException from notAQuery reaches the outer
		      // catch, where that exception, not the driver's first one, is reported and rethrown.
		      return new ResultSetProxy(con.notAQuery(pstmt, null, notAQuery), this);
		   }
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public int executeUpdate() throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   stamp();
		   // Updates have no notAQuery fallback: a driver error is reported and rethrown.
		   return pstmt.executeUpdate();
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void clearParameters() throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // Only the driver's values are cleared; dateTargets depends on parameter positions, not
		   // values, and stays as it was.
		   pstmt.clearParameters();
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public boolean execute() throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   stamp();
		   // Returns the driver's own flag, which is true when the first result is a ResultSet.
		   return pstmt.execute();
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void addBatch() throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }
		 
		try
		{
		   // The parameters set so far go into the driver's batch as they stand, date()
		   // adjustments included.
		   pstmt.addBatch();
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void close() throws SQLException
	{
		// super.close() runs first; if it throws, pstmt and sql keep their values. Once they are
		// cleared, the guarded methods throw "Statement is closed.", and setInt reaches the same
		// message through its NullPointerException catch.
		super.close();
		pstmt = null;
		sql = null;
	}

	/**
	 * Throws the unchecked UnsupportedOperationException rather than SQLException, so handlers
	 * that catch only SQLException do not see it; the same holds for setURL.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException
	{ throw new UnsupportedOperationException("Method getParameterMetaData() not yet implemented."); }

	public void setURL(int parameterIndex, java.net.URL x) throws SQLException
	{ throw new UnsupportedOperationException("Method setURL() not yet implemented."); }

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   // From here down, the overloads that take no length or a long length follow the same
		   // guard and reportError path as the older setters.
		   pstmt.setAsciiStream(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setAsciiStream(parameterIndex, x, length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setBinaryStream(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setBinaryStream(parameterIndex, x, length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setBlob(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setBlob(parameterIndex, x, length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setCharacterStream(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setCharacterStream(parameterIndex, x, length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setClob(int parameterIndex, Reader x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setClob(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setClob(int parameterIndex, Reader x, long length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setClob(parameterIndex, x, length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   // The N-prefixed setters carry national character data, and the proxy passes it through
		   // without conversion.
		   pstmt.setNCharacterStream(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setNCharacterStream(parameterIndex, x, length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setNClob(int parameterIndex, NClob x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setNClob(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setNClob(int parameterIndex, Reader x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setNClob(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setNClob(int parameterIndex, Reader x, long length) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setNClob(parameterIndex, x, length);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setNString(int parameterIndex, String x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setNString(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setRowId(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

	public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException
	{
		if(pstmt == null)
		   { throw new SQLException("Statement is closed."); }

		try
		{
		   pstmt.setSQLXML(parameterIndex, x);
		}
		catch(SQLException sErr)
		   { reportError(sErr); throw sErr; }
	}

}
