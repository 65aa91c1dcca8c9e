/*
 * Wraps a driver CallableStatement so that every forwarded call goes through the connection
 * proxy's error handling, and a statement closed through close() surfaces as an SQLException. Each
 * delegating method forwards to the held statement. A SQLException is handed to the inherited
 * reportError and rethrown unchanged. A NullPointerException becomes a new SQLException with the
 * text "Statement is closed."; after close() clears the reference, that is what any delegating
 * call raises. When the connection's oracleNumbers() is true, five index-based getters read the
 * value through getObject and let Driver.number convert it, and index-based getObject, getBlob and
 * getClob also pass driver values through the connection's lob method.
 */
package com.fendatix.systemi.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.sql.RowId;
import java.sql.NClob;
import java.sql.SQLXML;

/**
 * Uses con and reportError from PreparedStatementProxy. The con answers to oracleNumbers() and
 * lob(...) decide the number and LOB handling in the getters below, and reportError receives every
 * SQLException the driver throws from a delegating method.
 */
public class CallableStatementProxy extends PreparedStatementProxy implements CallableStatement 
{
    /**
     * The same object that was handed to super, kept with its CallableStatement type so the
     * OUT-parameter and name-based calls need no cast. The close() method sets it to null, and
     * that null is what turns later calls into "Statement is closed.".
     */
    private CallableStatement cstmt = null;

    /**
     * Package-private, so only code in this package creates these proxies. The statement goes both
     * to super and to cstmt, so the two refer to the same object until close() runs.
     */
    CallableStatementProxy(CallableStatement cstmt, ConnectionProxy proxy, String sql)
    {
        super(cstmt, proxy, sql);
        this.cstmt = cstmt;
    }

    /**
     * JDBC requires each OUT parameter to be registered before the statement executes. The sqlType
     * is a java.sql.Types code and is forwarded unchanged, as is the 1-based index.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException 
    {
        try
        {
            cstmt.registerOutParameter(parameterIndex, sqlType);
        }
        catch (SQLException e)
        {
            // reportError sees the failure before the rethrow, so it is recorded even when the
            // caller swallows the exception. The same exception object is rethrown, which keeps
            // its SQLState, vendor code and chain intact.
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            // Reached when cstmt is null after close(), and also for a NullPointerException raised
            // inside the driver call itself. The new SQLException carries no cause and does not go
            // through reportError.
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The scale is the number of digits after the decimal point that the driver should keep for a
     * DECIMAL or NUMERIC OUT parameter; for example, 2 suits values like 12.34.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException 
    {
        try
        {
            cstmt.registerOutParameter(parameterIndex, sqlType, scale);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Answers for the last OUT value the driver read. On the oracleNumbers path, getString,
     * getInt, getLong, getBigDecimal and getObject read through cstmt.getObject on the same index,
     * so the flag still refers to that parameter.
     */
    public boolean wasNull() throws SQLException 
    {
        try
        {
            return cstmt.wasNull();
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * A number of the OUT parameter as Oracle's driver gives it, on a connection of the H2
     * stand-in (see the H2 driver's number): the text of getString, else a BigDecimal; null when
     * the statement's own getter answers (any other value or driver).
     */
    private Object number(int parameterIndex, boolean text) throws SQLException
    {
        // cstmt.getObject runs only when oracleNumbers() is true. Otherwise null comes back
        // without touching the driver, and the caller falls back to its own typed getter. A null
        // cstmt here throws NullPointerException inside the caller's try block, which yields
        // "Statement is closed.".
        return con.oracleNumbers() ? com.fendatix.dataaccess.h2.ver2.driver.Driver.number(cstmt.getObject(parameterIndex), text) : null;
    }

    /**
     * With text set to true, the Driver.number result is cast to String, so for that flag it must
     * be a String or null. A null result sends the read to the driver's own getString.
     */
    public String getString(int parameterIndex) throws SQLException 
    {
        try
        {
            Object n = number(parameterIndex, true);
            return n != null ? (String)n : cstmt.getString(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Not routed through number(), so even on an oracleNumbers connection the driver's own
     * conversion to boolean applies.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getBoolean(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Read straight from the driver. Of the index-based getters, only getString, getInt, getLong,
     * getObject and getBigDecimal(int) consult number().
     */
    public byte getByte(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getByte(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }


    /**
     * Like getByte, this bypasses number(), so a narrowing from a larger number is left to the
     * driver's getShort.
     */
    public short getShort(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getShort(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * On the number path, the BigDecimal is narrowed with intValue, which drops any fraction and
     * keeps only the low 32 bits. So 12.9 gives 12, and 3000000000 gives -1294967296 (3000000000 -
     * 4294967296) rather than an error.
     */
    public int getInt(int parameterIndex) throws SQLException 
    {
        try
        {
            Object n = number(parameterIndex, false);
            return n != null ? ((BigDecimal)n).intValue() : cstmt.getInt(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * longValue narrows the same way at 64 bits: 7.99 gives 7, and a value above Long.MAX_VALUE
     * wraps instead of failing. A null from number() falls back to the driver's getLong.
     */
    public long getLong(int parameterIndex) throws SQLException 
    {
        try
        {
            Object n = number(parameterIndex, false);
            return n != null ? ((BigDecimal)n).longValue() : cstmt.getLong(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }


    /**
     * Reads directly even when oracleNumbers() is true, so a numeric OUT parameter read as float
     * never goes through Driver.number.
     */
    public float getFloat(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getFloat(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Same direct read as getFloat; the double conversion is entirely the driver's.
     */
    public double getDouble(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getDouble(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * This scale form bypasses number(), unlike getBigDecimal(int) further down. The rounding to
     * the given scale is done by the driver.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
    {
        try
        {
            return cstmt.getBigDecimal(parameterIndex, scale);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The driver's byte array is returned as it is; no lob step applies, unlike getBlob.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException
    {
        try
        {
            return cstmt.getBytes(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Without a Calendar, the driver builds the Date using the JVM's default time zone; the
     * Calendar overloads further down let the caller choose it.
     */
    public Date getDate(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getDate(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public Time getTime(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getTime(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getTimestamp(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }


    /**
     * Works in two stages. A converted number wins when number() yields one. Otherwise, the raw
     * driver value goes to con.lob together with a null first argument and the parameter index,
     * and lob's result is returned. A converted number therefore never reaches lob.
     */
    public Object getObject(int parameterIndex) throws SQLException
    {
        try
        {
            Object n = number(parameterIndex, false);
            return n != null ? n : con.lob(null, parameterIndex, cstmt.getObject(parameterIndex));
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The BigDecimal from Driver.number is returned without rescaling. When number() gives null,
     * because oracleNumbers() is false or the conversion declined, the driver's getBigDecimal
     * answers.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException 
    {
        try
        {
            Object n = number(parameterIndex, false);
            return n != null ? (BigDecimal)n : cstmt.getBigDecimal(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Bypasses both number() and lob. The driver maps user-defined types with the supplied raw
     * type map, and its value is returned untouched.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException 
    {
        try
        {
            return cstmt.getObject(parameterIndex, map);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The Ref comes straight from the driver, with no lob step.
     */
    public Ref getRef(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getRef(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The driver's Blob goes through con.lob, and the result is cast back to Blob. If lob returned
     * another type, the cast would throw ClassCastException, which neither catch block here
     * handles.
     */
    public Blob getBlob(int parameterIndex) throws SQLException 
    {
        try
        {
            return (Blob)con.lob(null, parameterIndex, cstmt.getBlob(parameterIndex));
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Same lob routing as getBlob. The NClob reads further down skip lob and come straight from
     * the driver.
     */
    public Clob getClob(int parameterIndex) throws SQLException 
    {
        try
        {
            return (Clob)con.lob(null, parameterIndex, cstmt.getClob(parameterIndex));
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }


    /**
     * The Array is the driver's own object, returned without any lob or number processing.
     */
    public Array getArray(int parameterIndex) throws SQLException 
    {
        try
        {
            return cstmt.getArray(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The Calendar supplies the time zone the driver uses to build the Date when the database
     * value carries none. It is passed on unchanged, and the same holds for the Time and Timestamp
     * overloads that follow.
     */
    public Date getDate(int parameterIndex, Calendar calendar) throws SQLException
    {
        try
        {
            return cstmt.getDate(parameterIndex, calendar);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public Time getTime(int parameterIndex, Calendar calendar) throws SQLException 
    {
        try
        {
            return cstmt.getTime(parameterIndex, calendar);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar calendar) throws SQLException 
    {
        try
        {
            return cstmt.getTimestamp(parameterIndex, calendar);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The typeName is the SQL type name for a user-defined or REF OUT parameter, and is forwarded
     * to the driver as given.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        try
        {
            cstmt.registerOutParameter(parameterIndex, sqlType, typeName);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * super.close() runs first; if it throws, cstmt keeps its reference and the callable-specific
     * methods still reach the driver. Once cstmt is cleared, each delegating method in this class
     * hits a NullPointerException and reports "Statement is closed." instead.
     */
    public void close() throws SQLException
    {
        super.close();
        cstmt = null;
    }
    
    /**
     * Every method from here through getURL(String) throws UnsupportedOperationException. It is
     * unchecked, so reportError is not called, the closed-statement mapping does not apply, and a
     * caller that catches only SQLException will not catch it.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException 
    {
		throw new UnsupportedOperationException("Method registerOutParameter(String, int) not yet implemented.");		
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException 
	{	    
		throw new UnsupportedOperationException("Method registerOutParameter(String, int,  int) not yet implemented.");
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method registerOutParameter(String, int, String) not yet implemented.");		
	}

	/**
	 * Although it takes an index, this method throws as well, so a URL OUT value can be read
	 * neither by index nor by name.
	 */
	public URL getURL(int parameterIndex) throws SQLException 
	{
		throw new UnsupportedOperationException("Method URL getURL(String) not yet implemented.");
	}

	public void setURL(String parameterName, URL url) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setURL(String, URl) not yet implemented.");
	}

	public void setNull(String parameterName, int sqlType) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setNull(String, int) not yet implemented.");
	}

	public void setBoolean(String parameterName, boolean value) throws SQLException 
    {
		throw new UnsupportedOperationException("Method setBoolean(String, boolean) not yet implemented.");
    }

    public void setByte(String parameterName, byte value) throws SQLException 
    {
		throw new UnsupportedOperationException("Method setByte(String, byte) not yet implemented.");
     }

	public void setShort(String parameterName, short value) throws SQLException 
    {
		throw new UnsupportedOperationException("Method setShort(String, short) not yet implemented.");
     }

    public void setInt(String parameterName, int value) throws SQLException 
    {
		throw new UnsupportedOperationException("Method setInt(String, int) not yet implemented.");
     }

	public void setLong(String parameterName, long value) throws SQLException 
    {
		throw new UnsupportedOperationException("Method setLong(String, long) not yet implemented.");
     }

	public void setFloat(String parameterName, float value) throws SQLException 
    {
		throw new UnsupportedOperationException("Method setFloat(String, float) not yet implemented.");
     }

	public void setDouble(String parameterName, double value) throws SQLException 
    {
		throw new UnsupportedOperationException("Method setDouble(String, double) not yet implemented.");
     }

	public void setBigDecimal(String parameterName, BigDecimal value) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setBigDecimal(String, BigDecimal) not yet implemented.");
	}

	public void setString(String parameterName, String value) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setString(String, String) not yet implemented.");
	}

	public void setBytes(String parameterName, byte[] value) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setBytes(String, byte[]) not yet implemented.");
	}

	public void setDate(String parameterName, Date value) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setDate(String, Date) not yet implemented.");		
	}

	public void setTime(String parameterName, Time value) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setTime(String, Time) not yet implemented.");
	}

	public void setTimestamp(String parameterName, Timestamp value) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setTimestamp(String, Timestamp) not yet implemented.");		
	}

	/**
	 * The int-length stream setters by name throw, while the long-length and length-less forms
	 * further down delegate to the driver.
	 */
	public void setAsciiStream(String parameterName, InputStream inputStream, int length) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setAsciiStream(String, InputStream, int) not yet implemented.");
	}

	public void setBinaryStream(String parameterName, InputStream inputStream, int length) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setBinaryStream(String, InputStream, int) not yet implemented.");
	}

	public void setObject(String parameterName, Object value, int targetSqlType, int scale) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setObject(String, Object, int, int) not yet implemented.");
	}

	public void setObject(String parameterName, Object value, int targetSqlType) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setObject(String, Object, int) not yet implemented.");			
	}

	public void setObject(String parameterName, Object value) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setObject(String, Object) not yet implemented.");
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setCharacterStream(String, Reader, int) not yet implemented.");
	}

	public void setDate(String parameterName, Date value, Calendar calendar) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setDate(String, Timestamp, Calendar) not yet implemented.");
	}

	public void setTime(String parameterName, Time value, Calendar calendar) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setTime(String, Timestamp, Calendar) not yet implemented.");	
	}

	public void setTimestamp(String parameterName, Timestamp value, Calendar calendar) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setTimestamp(String, Timestamp, Calendar) not yet implemented.");
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method setNull(String, int, String) not yet implemented.");
	}

	/**
	 * Name-based String reads never reach number(), so the converted-number behaviour exists only
	 * for index-based reads.
	 */
	public String getString(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getString(String) not yet implemented.");
	}

	public boolean getBoolean(String parameterName) throws SQLException 
    {
		throw new UnsupportedOperationException("Method getBoolean(String) not yet implemented.");
    }

    public byte getByte(String parameterName) throws SQLException 
    {
		throw new UnsupportedOperationException("Method getByte(String) not yet implemented.");
     }

	public short getShort(String parameterName) throws SQLException 
    {
		throw new UnsupportedOperationException("Method getShort(String) not yet implemented.");
     }

    public int getInt(String parameterName) throws SQLException 
    {
		throw new UnsupportedOperationException("Method getInt(String) not yet implemented.");
     }

	public long getLong(String parameterName) throws SQLException 
    {
		throw new UnsupportedOperationException("Method getLong(String) not yet implemented.");
     }

	public float getFloat(String parameterName) throws SQLException 
    {
		throw new UnsupportedOperationException("Method getFloat(String) not yet implemented.");
     }

	public double getDouble(String parameterName) throws SQLException 
    {
		throw new UnsupportedOperationException("Method getDouble(String) not yet implemented.");
     }

	public byte[] getBytes(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getBytes(String) not yet implemented.");
	}

	public Date getDate(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getDate(String) not yet implemented.");
	}

	public Time getTime(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getTime(String) not yet implemented.");
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getTimestamp(String) not yet implemented.");
	}

	public Object getObject(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException("Method getObject(String) not yet implemented.");
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method registerOutParameter(String, int) not yet implemented.");
	}

	public Object getObject(String parameterName, Map map) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getObject(String, Map) not yet implemented.");
	}

	public Ref getRef(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException("Method getRef(String) not yet implemented.");
	}

	/**
	 * The name-based Blob and Clob reads throw, so the lob routing used by getBlob(int) and
	 * getClob(int) has no name-based counterpart.
	 */
	public Blob getBlob(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getBlob(String) not yet implemented.");
	}

	public Clob getClob(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getClob(String) not yet implemented.");
	}

	public Array getArray(String parameterName) throws SQLException
	{
		throw new UnsupportedOperationException("Method getArray(String) not yet implemented.");
	}

	public Date getDate(String parameterName, Calendar calendar) throws SQLException
	{
		throw new UnsupportedOperationException("Method getDate(String, Calendar) not yet implemented.");
	}

	public Time getTime(String parameterName, Calendar calendar) throws SQLException
	{
		throw new UnsupportedOperationException("Method getTime(String, Calendar) not yet implemented.");
	}	

	public Timestamp getTimestamp(String parameterName, Calendar calendar) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getTimestamp(String, Calendar) not yet implemented.");
	}

	public URL getURL(String parameterName) throws SQLException 
	{
		throw new UnsupportedOperationException("Method getURL(String) not yet implemented.");
	}

    /**
     * Unlike getObject(String), this typed form delegates. The driver converts to the requested
     * type, and neither number() nor lob is applied.
     */
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        try
        {
            return cstmt.getObject(parameterName, type);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The index-based typed read also goes straight to the driver, so getObject(i,
     * BigDecimal.class) does not use Driver.number even when getBigDecimal(i) would.
     */
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
    {
        try
        {
            return cstmt.getObject(parameterIndex, type);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The name-based NClob read delegates, whereas getClob(String) throws. Neither NClob form
     * passes through con.lob.
     */
    public NClob getNClob(String parameterName) throws SQLException
    {
        try
        {
            return cstmt.getNClob(parameterName);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The index-based NClob comes straight from the driver, unlike getClob(int), which goes
     * through con.lob.
     */
    public NClob getNClob(int parameterIndex) throws SQLException
    {
        try
        {
            return cstmt.getNClob(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The Reader is the driver's own, with no lob step. It is obtained by parameter name, which
     * the driver resolves.
     */
    public Reader getCharacterStream(String parameterName) throws SQLException
    {
        try
        {
            return cstmt.getCharacterStream(parameterName);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Same as the name form but by 1-based index, again without con.lob.
     */
    public Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        try
        {
            return cstmt.getCharacterStream(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Returns the driver's Reader for a national-character OUT parameter; nothing in this class
     * wraps or buffers it.
     */
    public Reader getNCharacterStream(String parameterName) throws SQLException
    {
        try
        {
            return cstmt.getNCharacterStream(parameterName);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        try
        {
            return cstmt.getNCharacterStream(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The RowId is taken directly from the driver by name.
     */
    public RowId getRowId(String parameterName) throws SQLException
    {
        try
        {
            return cstmt.getRowId(parameterName);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public RowId getRowId(int parameterIndex) throws SQLException
    {
        try
        {
            return cstmt.getRowId(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The SQLXML object is the driver's own and is returned unwrapped.
     */
    public SQLXML getSQLXML(String parameterName) throws SQLException
    {
        try
        {
            return cstmt.getSQLXML(parameterName);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        try
        {
            return cstmt.getSQLXML(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The name-based NString read delegates, even though getString(String) throws.
     */
    public String getNString(String parameterName) throws SQLException
    {
        try
        {
            return cstmt.getNString(parameterName);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Not routed through number(), unlike getString(int), so on an oracleNumbers connection an
     * NString read of a number gives the driver's own text.
     */
    public String getNString(int parameterIndex) throws SQLException
    {
        try
        {
            return cstmt.getNString(parameterIndex);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * In this length-less form, the driver reads the stream to its end as needed, so the caller's
     * stream must remain readable until the statement has used it.
     */
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        try
        {
            cstmt.setAsciiStream(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * A long length allows sizes above Integer.MAX_VALUE. The int-length overload of this method
     * throws instead of delegating.
     */
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        try
        {
            cstmt.setAsciiStream(parameterName, x, length);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Binary counterpart of the length-less ASCII setter; the bytes go to the driver unchanged.
     */
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        try
        {
            cstmt.setBinaryStream(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        try
        {
            cstmt.setBinaryStream(parameterName, x, length);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Passes the caller's Blob as it is; incoming values are not run through con.lob.
     */
    public void setBlob(String parameterName, Blob x) throws SQLException
    {
        try
        {
            cstmt.setBlob(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * In this stream form, the driver builds the BLOB value from the stream's bytes when it needs
     * them.
     */
    public void setBlob(String parameterName, InputStream x) throws SQLException
    {
        try
        {
            cstmt.setBlob(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The length is the byte count the driver expects from the stream. A driver SQLException about
     * a mismatch or a negative length goes through reportError like any other.
     */
    public void setBlob(String parameterName, InputStream x, long length) throws SQLException
    {
        try
        {
            cstmt.setBlob(parameterName, x, length);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The Reader is passed through; the driver reads the characters until the stream ends.
     */
    public void setCharacterStream(String parameterName, Reader x) throws SQLException
    {
        try
        {
            cstmt.setCharacterStream(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public void setCharacterStream(String parameterName, Reader x, long length) throws SQLException
    {
        try
        {
            cstmt.setCharacterStream(parameterName, x, length);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The caller's Clob is handed to the driver without any lob processing.
     */
    public void setClob(String parameterName, Clob x) throws SQLException
    {
        try
        {
            cstmt.setClob(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public void setClob(String parameterName, Reader x) throws SQLException
    {
        try
        {
            cstmt.setClob(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * Here, length counts characters, not bytes, and is forwarded as a long.
     */
    public void setClob(String parameterName, Reader x, long length) throws SQLException
    {
        try
        {
            cstmt.setClob(parameterName, x, length);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * National-character variant of setCharacterStream; the Reader goes to the driver unchanged.
     */
    public void setNCharacterStream(String parameterName, Reader x) throws SQLException
    {
        try
        {
            cstmt.setNCharacterStream(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public void setNCharacterStream(String parameterName, Reader x, long length) throws SQLException
    {
        try
        {
            cstmt.setNCharacterStream(parameterName, x, length);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The NClob is passed as the caller supplied it, matching getNClob, which also skips con.lob.
     */
    public void setNClob(String parameterName, NClob x) throws SQLException
    {
        try
        {
            cstmt.setNClob(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public void setNClob(String parameterName, Reader x) throws SQLException
    {
        try
        {
            cstmt.setNClob(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    public void setNClob(String parameterName, Reader x, long length) throws SQLException
    {
        try
        {
            cstmt.setNClob(parameterName, x, length);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The name-based NString setter delegates, while setString(String, String) throws.
     */
    public void setNString(String parameterName, String x) throws SQLException
    {
        try
        {
            cstmt.setNString(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The RowId is forwarded as is to the named parameter.
     */
    public void setRowId(String parameterName, RowId x) throws SQLException
    {
        try
        {
            cstmt.setRowId(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

    /**
     * The caller's SQLXML object is forwarded to the driver unchanged.
     */
    public void setSQLXML(String parameterName, SQLXML x) throws SQLException
    {
        try
        {
            cstmt.setSQLXML(parameterName, x);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
        catch (NullPointerException e)
        {
            throw new SQLException("Statement is closed.");
        }
    }

}
