/*
 * Wraps a driver ResultSet so that each JDBC call on it goes through one shape: reject the call
 * with CLOSED once close has cleared rs, run the driver method inside a try, and on SQLException
 * hand the error to the owning StatementProxy before rethrowing it unchanged. Cursor moves and row
 * writes first call stamp on that statement, while getters and column updates do not. Numeric,
 * string and plain object getters first ask number(), which reads the raw value and lets the h2
 * driver helper replace it when the connection's oracleNumbers() is on. Blob and Clob getters pass
 * the driver's object through the connection's lob method. The statement, connection and result
 * set are shared state that close tears down.
 */
package com.fendatix.systemi.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.sql.RowId;
import java.sql.NClob;
import java.sql.SQLXML;

/**
 * Holds at most one driver result set, and close on this proxy closes it. The constructor is
 * package-private, so only code in this package makes instances, and a null statement is allowed:
 * it turns off stamping, reporting, the number conversion and the lob path.
 */
public class ResultSetProxy implements ResultSet
{

   /**
    * Message of the SQLException that each forwarding method throws once close has set rs to null.
    * isClosed and close never throw it, and getUnderlyingResultSet never checks it.
    */
   public static final String CLOSED = "ResultSet is closed.";

   /**
    * Message used only by getStatement, when the proxy was built with a null statement or close
    * has since cleared it.
    */
   public static final String INVALID =
      "ResultSet does not have Statement reference.";

   /**
    * Driver result set that every call is forwarded to. Null means closed, and close is the only
    * method that sets it to null.
    */
   private ResultSet rs;

   /**
    * Owning statement proxy. Its stamp and reportError receive this proxy's events, and its con
    * field supplies the oracleNumbers setting and the lob method. close clears it even when rs was
    * already null.
    */
   private StatementProxy stmt;

   /**
    * Package-private. rs is stored as given and becomes this proxy's to close. stmt may be null,
    * in which case getStatement fails with INVALID and the stamp, report, number and lob paths
    * fall back to plain driver behaviour.
    */
   ResultSetProxy(ResultSet rs, StatementProxy stmt)
   {
      this.rs = rs;
      this.stmt = stmt;
   }

   /**
    * Forwards to the owning statement's stamp and does nothing without one. Callers run it after
    * the closed check and before the driver call, outside the try, so the stamp is recorded even
    * when the driver call then fails.
    */
   public void stamp()
   {
      if (stmt != null)
      {
         stmt.stamp();
      }
   }

   /**
    * Passes a driver failure to the owning statement just before the caller rethrows it. The catch
    * blocks hand over only SQLException, so runtime exceptions from the driver or from a failed
    * cast go up without being reported. After close this is a no-op, because close clears stmt.
    */
   public void reportError(Exception e)
   {
      if (stmt != null)
      {
         stmt.reportError(e);
      }
   }

   /**
    * Shape shared by almost every method below. A closed proxy is refused before rs is touched, so
    * a null rs is never dereferenced. A driver failure is reported and then the same exception
    * object is rethrown, so callers still see the driver's own SQLState and error code.
    */
   public void setFetchDirection(int direction) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.setFetchDirection(direction);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Passes the hint to the driver unchanged. Per JDBC, zero leaves the choice to the driver and a
    * negative value makes the driver throw, which is reported like any other failure.
    */
   public void setFetchSize(int rows) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.setFetchSize(rows);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Returns the raw driver result set and skips the closed check, reporting and number
    * conversion. After close it returns null. If a caller closes the returned object directly, rs
    * stays set here: the forwarding methods then pass the CLOSED check and get the driver's own
    * error, while isClosed reports true by asking the driver.
    */
   public ResultSet getUnderlyingResultSet()
   {
      return rs;
   }

   /**
    * The driver's Array is returned as is, with no conversion or wrapping, and the same holds for
    * the label form below.
    */
   public Array getArray(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getArray(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Array getArray(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getArray(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The stream belongs to the driver. Per JDBC it is only good until the next getter or cursor
    * move on the same result set, and moves through this proxy reach that same rs, so the same
    * limit holds.
    */
   public InputStream getAsciiStream(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getAsciiStream(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public InputStream getAsciiStream(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getAsciiStream(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * A number of the column as Oracle's driver gives it, on a connection of the H2 stand-in (see
    * the H2 driver's number): the text of getString, else a BigDecimal; null when the driver's own
    * getter answers (any other value or driver).
    */
   private Object number(int columnIndex, boolean text) throws SQLException
   {
      // Conversion needs all three: a statement, a connection on it, and that connection's
      // oracleNumbers() returning true. Otherwise this returns null at once and the caller uses
      // the driver's own getter. rs is not checked here because every caller has already refused a
      // closed proxy. The call runs inside the callers' try blocks, so a failing getObject is
      // reported. Callers cast a non-null result to String when text is true and to BigDecimal
      // when it is false. When the helper answers null, the caller's fallback reads the column a
      // second time.
      return stmt != null && stmt.con != null && stmt.con.oracleNumbers()
         ? com.fendatix.dataaccess.h2.ver2.driver.Driver.number(rs.getObject(columnIndex), text) : null;
   }

   /**
    * Worked case: with oracleNumbers on and the helper returning a BigDecimal for column 3, that
    * object is returned and rs.getBigDecimal(3) is never called. With oracleNumbers off, number()
    * returns null without reading anything and the driver's getter runs alone.
    */
   public BigDecimal getBigDecimal(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(columnIndex, false);
         return n != null ? (BigDecimal)n : rs.getBigDecimal(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The scale overload goes straight to the driver, so no number conversion applies to it, and
    * the same is true of the label form with scale.
    */
   public BigDecimal getBigDecimal(int columnIndex, int scale)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getBigDecimal(columnIndex, scale);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * findColumn turns the label into the index that number() needs. An unknown label fails there,
    * inside the try, and is reported. On the fallback path the driver resolves the label again
    * itself.
    */
   public BigDecimal getBigDecimal(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(rs.findColumn(columnLabel), false);
         return n != null ? (BigDecimal)n : rs.getBigDecimal(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public BigDecimal getBigDecimal(String columnLabel, int scale)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getBigDecimal(columnLabel, scale);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public InputStream getBinaryStream(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getBinaryStream(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public InputStream getBinaryStream(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getBinaryStream(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * With a statement, the driver's Blob, the raw rs and the column index go to the connection's
    * lob method, and its answer is cast back to Blob. Without a statement the driver's Blob is
    * returned unchanged. rs.getBlob runs before lob is called, because Java evaluates arguments
    * from left to right.
    */
   public Blob getBlob(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return stmt != null ? (Blob)stmt.con.lob(rs, columnIndex, rs.getBlob(columnIndex))
            : rs.getBlob(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Blob getBlob(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         // findColumn is evaluated before rs.getBlob here, so an unknown label fails before any
         // value is read. Note that lob receives the driver's rs, not this proxy.
         return stmt != null ? (Blob)stmt.con.lob(rs, rs.findColumn(columnLabel), rs.getBlob(columnLabel))
            : rs.getBlob(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Not routed through number(). Per JDBC a SQL NULL reads as false, so callers need wasNull to
    * tell the two apart.
    */
   public boolean getBoolean(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getBoolean(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public boolean getBoolean(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getBoolean(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Bypasses number(), unlike getInt and getLong, so byte reads always use the driver's own
    * conversion even when oracleNumbers is on.
    */
   public byte getByte(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getByte(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public byte getByte(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getByte(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The array comes straight from the driver, and the label form below does the same.
    */
   public byte[] getBytes(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getBytes(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public byte[] getBytes(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getBytes(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Reader getCharacterStream(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getCharacterStream(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Reader getCharacterStream(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getCharacterStream(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Clob getClob(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         // Same lob path as getBlob, with the connection's answer cast to Clob. A non-Clob answer
         // would fail the cast with a ClassCastException, which is not reported.
         return stmt != null ? (Clob)stmt.con.lob(rs, columnIndex, rs.getClob(columnIndex))
            : rs.getClob(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Clob getClob(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return stmt != null ? (Clob)stmt.con.lob(rs, rs.findColumn(columnLabel), rs.getClob(columnLabel))
            : rs.getClob(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public int getConcurrency() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getConcurrency();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public String getCursorName() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getCursorName();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Date, time and timestamp getters are all plain forwards. The Calendar overloads pass the
    * caller's calendar to the driver unchanged, and none of them use number().
    */
   public Date getDate(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getDate(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Date getDate(int columnIndex, Calendar calendar) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getDate(columnIndex, calendar);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Date getDate(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getDate(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Date getDate(String columnLabel, Calendar calendar)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getDate(columnLabel, calendar);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Not routed through number(), so doubles and floats come from the driver's own conversion even
    * when the integer and BigDecimal getters use the helper.
    */
   public double getDouble(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getDouble(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public double getDouble(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getDouble(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public int getFetchDirection() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getFetchDirection();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public int getFetchSize() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getFetchSize();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public float getFloat(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getFloat(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public float getFloat(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getFloat(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * When number() gives a BigDecimal, intValue narrows it. The fraction is dropped, so 12.7 gives
    * 12, and for a value outside int range only the low 32 bits are kept.
    */
   public int getInt(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(columnIndex, false);
         return n != null ? ((BigDecimal)n).intValue() : rs.getInt(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public int getInt(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         // The index from findColumn feeds number(), while the fallback passes the original label
         // to the driver.
         Object n = number(rs.findColumn(columnLabel), false);
         return n != null ? ((BigDecimal)n).intValue() : rs.getInt(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Narrows through longValue. A fraction is dropped, so -3.9 gives -3, and only the low 64 bits
    * of a larger value remain.
    */
   public long getLong(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(columnIndex, false);
         return n != null ? ((BigDecimal)n).longValue() : rs.getLong(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public long getLong(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(rs.findColumn(columnLabel), false);
         return n != null ? ((BigDecimal)n).longValue() : rs.getLong(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Metadata comes from the driver and is not adjusted for the number conversion, so the column
    * types it reports describe the driver's values, not the helper's.
    */
   public ResultSetMetaData getMetaData() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getMetaData();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * With conversion on and a non-null helper answer, callers get the helper's object in place of
    * what rs.getObject would have returned. text is false here, the same as for getBigDecimal.
    */
   public Object getObject(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(columnIndex, false);
         return n != null ? n : rs.getObject(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The type-map overload skips number(), so it always returns the driver's own mapping of the
    * value.
    */
   public Object getObject(int columnIndex, Map map) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getObject(columnIndex, map);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Object getObject(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(rs.findColumn(columnLabel), false);
         return n != null ? n : rs.getObject(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Object getObject(String columnLabel, Map map) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getObject(columnLabel, map);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Ref getRef(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getRef(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Ref getRef(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getRef(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Per JDBC this returns 0 when there is no current row. It is a read and does not stamp.
    */
   public int getRow() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getRow();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Bypasses number(), like getByte.
    */
   public short getShort(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getShort(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public short getShort(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getShort(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Returns the proxy statement rather than the driver's, so code that walks back from a result
    * set stays inside the proxies. There is no try block here, because neither check calls the
    * driver.
    */
   public Statement getStatement() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      if (stmt == null)
         throw new SQLException(INVALID);

      return stmt;
   }

   /**
    * text is true, so a non-null helper answer is cast to String. Any other type would fail that
    * cast with a ClassCastException, which is not reported, since only SQLException is caught.
    */
   public String getString(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(columnIndex, true);
         return n != null ? (String)n : rs.getString(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public String getString(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         Object n = number(rs.findColumn(columnLabel), true);
         return n != null ? (String)n : rs.getString(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Time getTime(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getTime(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Time getTime(int columnIndex, Calendar calendar) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getTime(columnIndex, calendar);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Time getTime(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getTime(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Time getTime(String columnLabel, Calendar calendar)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getTime(columnLabel, calendar);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Timestamp getTimestamp(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getTimestamp(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Timestamp getTimestamp(int columnIndex, Calendar calendar)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getTimestamp(columnIndex, calendar);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Timestamp getTimestamp(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getTimestamp(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Timestamp getTimestamp(String columnLabel, Calendar calendar)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getTimestamp(columnLabel, calendar);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public int getType() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getType();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public InputStream getUnicodeStream(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getUnicodeStream(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public InputStream getUnicodeStream(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getUnicodeStream(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Returns the driver's warning chain. clearWarnings below clears that same chain.
    */
   public SQLWarning getWarnings() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getWarnings();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The position checks only read the cursor state, so none of them call stamp, unlike the moves
    * further down.
    */
   public boolean isAfterLast() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.isAfterLast();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public boolean isBeforeFirst() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.isBeforeFirst();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public boolean isFirst() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.isFirst();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public boolean isLast() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.isLast();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Cursor moves stamp first. Per JDBC, absolute(0) puts the cursor before the first row and
    * returns false, and that call still stamps here.
    */
   public boolean absolute(int row) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      // Runs after the closed check, so a closed proxy never stamps its statement.
      this.stamp();

      try
      {
         return rs.absolute(row);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps even though moving after the last row reads no data.
    */
   public void afterLast() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         rs.afterLast();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps in the same way, so rewinding counts as activity on the statement.
    */
   public void beforeFirst() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         rs.beforeFirst();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Discards the pending column updates in the driver without stamping, unlike updateRow, which
    * writes them.
    */
   public void cancelRowUpdates() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.cancelRowUpdates();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Clears only the result set's warnings in the driver. The statement's own warnings are left
    * alone.
    */
   public void clearWarnings() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.clearWarnings();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Closing twice is allowed: the second call finds rs null and only clears stmt again.
    */
   public void close() throws SQLException
   {
      if (rs != null)
      {
         try
         {
            rs.close();
         }
         catch (SQLException e)
         {
            // If the driver's close fails, the error is reported while stmt is still set and is
            // rethrown before rs is cleared. The proxy therefore stays open and close can be tried
            // again.
            this.reportError(e);
            throw e;
         }
         // Cleared only after a successful driver close. From here on every forwarding method
         // throws CLOSED.
         rs = null;
      }
      // Dropping the statement stops stamp and reportError and makes getStatement fail with
      // INVALID. Because the CLOSED check comes first, number() and the lob path are no longer
      // reached after close.
      stmt = null;
   }

   /**
    * Row writes stamp like cursor moves before the driver deletes the current row.
    */
   public void deleteRow() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         rs.deleteRow();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Public lookup with reporting. The number and lob paths call rs.findColumn directly instead,
    * so one failure inside them is reported only once and not twice.
    */
   public int findColumn(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.findColumn(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps even if the result set is empty, in which case the driver returns false.
    */
   public boolean first() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         return rs.first();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps before the driver inserts the row built by the updateX calls, and those updateX calls
    * do not stamp themselves.
    */
   public void insertRow() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         rs.insertRow();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps before moving to the last row, as first does.
    */
   public boolean last() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         return rs.last();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps when leaving the insert row and going back to the remembered cursor position.
    */
   public void moveToCurrentRow() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         rs.moveToCurrentRow();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps on entry to the insert row, even though nothing is written until insertRow.
    */
   public void moveToInsertRow() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         rs.moveToInsertRow();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Drives the usual read loop, and each call stamps the statement before the driver advances.
    * Returning false at the end is a normal result, not an error, so nothing is reported.
    */
   public boolean next() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         return rs.next();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public boolean previous() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         return rs.previous();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps, then lets the driver reload the current row from the database.
    */
   public void refreshRow() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         rs.refreshRow();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Per JDBC, relative(0) is valid and leaves the cursor where it is, yet it still stamps here.
    */
   public boolean relative(int rows) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         return rs.relative(rows);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The row status queries (deleted, inserted, updated) neither stamp nor convert.
    */
   public boolean rowDeleted() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.rowDeleted();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public boolean rowInserted() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.rowInserted();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public boolean rowUpdated() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.rowUpdated();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Column updates only change the driver's current row or insert row. Nothing reaches the
    * database until updateRow or insertRow, which are the calls that stamp.
    */
   public void updateAsciiStream(int columnIndex, InputStream stream, int length)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateAsciiStream(columnIndex, stream, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateAsciiStream(String columnLabel, InputStream stream,
      int length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateAsciiStream(columnLabel, stream, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Writes go to the driver unchanged. number() applies only to reads, so a value written here
    * and read back with oracleNumbers on passes through the helper.
    */
   public void updateBigDecimal(int columnIndex, BigDecimal x)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBigDecimal(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBigDecimal(String columnLabel, BigDecimal x)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBigDecimal(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBinaryStream(int columnIndex, InputStream stream,
      int length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBinaryStream(columnIndex, stream, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBinaryStream(String columnLabel, InputStream stream,
      int length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBinaryStream(columnLabel, stream, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBoolean(int columnIndex, boolean x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBoolean(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBoolean(String columnLabel, boolean x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBoolean(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateByte(int columnIndex, byte x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateByte(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateByte(String columnLabel, byte x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateByte(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBytes(int columnIndex, byte[] x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBytes(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBytes(String columnLabel, byte[] x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBytes(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateCharacterStream(int columnIndex, Reader reader, int length)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateCharacterStream(columnIndex, reader, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateCharacterStream(String columnLabel, Reader reader,
      int length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateCharacterStream(columnLabel, reader, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateDate(int columnIndex, Date x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateDate(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateDate(String columnLabel, Date x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateDate(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateDouble(int columnIndex, double x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateDouble(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateDouble(String columnLabel, double x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateDouble(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateFloat(int columnIndex, float x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateFloat(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateFloat(String columnLabel, float x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateFloat(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateInt(int columnIndex, int x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateInt(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateInt(String columnLabel, int x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateInt(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateLong(int columnIndex, long x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateLong(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateLong(String columnLabel, long x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateLong(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNull(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNull(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNull(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNull(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The value goes to the driver with no conversion. scaleOrLength in the next overload is passed
    * along unchanged too.
    */
   public void updateObject(int columnIndex, Object x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateObject(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateObject(int columnIndex, Object x, int scaleOrLength)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateObject(columnIndex, x, scaleOrLength);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateObject(String columnLabel, Object x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateObject(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateObject(String columnLabel, Object x, int scaleOrLength)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateObject(columnLabel, x, scaleOrLength);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Stamps before the driver writes the current row's pending updates to the database.
    */
   public void updateRow() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);
      this.stamp();

      try
      {
         rs.updateRow();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateShort(int columnIndex, short x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateShort(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateShort(String columnLabel, short x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateShort(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateString(int columnIndex, String x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateString(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateString(String columnLabel, String x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateString(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateTime(int columnIndex, Time x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateTime(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateTime(String columnLabel, Time x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateTime(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateTimestamp(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateTimestamp(String columnLabel, Timestamp x)
      throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateTimestamp(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Reports on the last column read through rs. When a getter took the number() path, that last
    * read was either the getObject inside number() or the fallback getter, and both read the
    * requested column, so the answer still fits.
    */
   public boolean wasNull() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.wasNull();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   // TODO - implement
   public URL getURL(int columnIndex) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method getURL() not yet rsemented.");
   }

   // TODO - implement
   public URL getURL(String columnLabel) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method getURL() not yet rsemented.");
   }

   // TODO - implement
   public void updateArray(int columnIndex, Array array) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method updateArray() not yet rsemented.");
   }

   // TODO - implement
   public void updateArray(String columnLabel, Array array) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method updateArray() not yet rsemented.");
   }

   // TODO - implement
   public void updateBlob(int columnIndex, Blob blob) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method updateBlob() not yet rsemented.");
   }

   // TODO - implement
   public void updateBlob(String columnLabel, Blob blob) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method updateBlob() not yet rsemented.");
   }

   // TODO - implement
   public void updateClob(int columnIndex, Clob clob) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method updateClob() not yet rsemented.");
   }

   // TODO - implement
   public void updateClob(String columnLabel, Clob clob) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method updateClob() not yet rsemented.");
   }

   // TODO - implement
   public void updateRef(int columnIndex, Ref ref) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method updateRef() not yet rsemented.");
   }

   // TODO - implement
   public void updateRef(String columnLabel, Ref ref) throws SQLException
   {
      throw new UnsupportedOperationException(
         "Method updateRef() not yet rsemented.");
   }

   /**
    * The typed overloads bypass number(), so the driver's own conversion to type is used.
    */
   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getObject(columnLabel, type);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getObject(columnIndex, type);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Asking for ResultSet or ResultSetProxy returns this proxy itself, because that check comes
    * first. Any other interface goes to the driver's unwrap, and the object it returns skips this
    * proxy's checks, stamping and reporting.
    */
   public <T> T unwrap(Class<T> iface) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         if (iface.isInstance(this))
            return iface.cast(this);
         return rs.unwrap(iface);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Unlike getClob, NClob values do not go through the connection's lob method and come from the
    * driver as is.
    */
   public NClob getNClob(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getNClob(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public NClob getNClob(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getNClob(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Reader getNCharacterStream(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getNCharacterStream(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public Reader getNCharacterStream(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getNCharacterStream(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public RowId getRowId(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getRowId(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public RowId getRowId(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getRowId(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The SQLXML object is the driver's own, returned without wrapping.
    */
   public SQLXML getSQLXML(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getSQLXML(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public SQLXML getSQLXML(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getSQLXML(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Does not pass through number(), so it reads the driver's text even where getString would use
    * the helper's text.
    */
   public String getNString(String columnLabel) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getNString(columnLabel);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public String getNString(int columnIndex) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getNString(columnIndex);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Never throws CLOSED. It is true once close has cleared rs, and otherwise it gives the
    * driver's answer, which also covers an rs closed directly or, per JDBC, by closing its
    * statement.
    */
   public boolean isClosed() throws SQLException
   {
      return rs == null || rs.isClosed();
   }

   /**
    * Mirrors unwrap: true for any type this proxy itself implements, without asking the driver.
    */
   public boolean isWrapperFor(Class<?> iface) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return iface.isInstance(this) || rs.isWrapperFor(iface);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public int getHoldability() throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         return rs.getHoldability();
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The JDBC 4 stream forms, with no length or a long length, forward the same way as the
    * int-length ones above.
    */
   public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateAsciiStream(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateAsciiStream(columnLabel, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateAsciiStream(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateAsciiStream(columnIndex, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBinaryStream(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBinaryStream(columnLabel, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBinaryStream(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBinaryStream(columnIndex, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The driver reads the stream. In the length form that follows, the length tells the driver how
    * many bytes to take.
    */
   public void updateBlob(String columnLabel, InputStream x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBlob(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBlob(columnLabel, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBlob(int columnIndex, InputStream x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBlob(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateBlob(columnIndex, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateCharacterStream(String columnLabel, Reader x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateCharacterStream(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateCharacterStream(columnLabel, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateCharacterStream(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateCharacterStream(columnIndex, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The Reader is consumed by the driver when it needs it, so the caller should keep it open
    * until the row is written.
    */
   public void updateClob(String columnLabel, Reader x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateClob(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateClob(String columnLabel, Reader x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateClob(columnLabel, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateClob(int columnIndex, Reader x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateClob(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateClob(int columnIndex, Reader x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateClob(columnIndex, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNCharacterStream(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNCharacterStream(columnLabel, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNCharacterStream(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNCharacterStream(columnIndex, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * The NClob object is passed to the driver exactly as given.
    */
   public void updateNClob(String columnLabel, NClob x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNClob(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNClob(String columnLabel, Reader x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNClob(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNClob(String columnLabel, Reader x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNClob(columnLabel, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNClob(int columnIndex, NClob x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNClob(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNClob(int columnIndex, Reader x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNClob(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNClob(int columnIndex, Reader x, long length) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNClob(columnIndex, x, length);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNString(String columnLabel, String x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNString(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateNString(int columnIndex, String x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateNString(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * RowId values are specific to the driver, and they are handed over unchanged.
    */
   public void updateRowId(String columnLabel, RowId x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateRowId(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateRowId(int columnIndex, RowId x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateRowId(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   /**
    * Like every column update here, this neither stamps nor converts.
    */
   public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateSQLXML(columnLabel, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

   public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException
   {
      if (rs == null)
         throw new SQLException(CLOSED);

      try
      {
         rs.updateSQLXML(columnIndex, x);
      }
      catch (SQLException e)
      {
         this.reportError(e);
         throw e;
      }
   }

}
