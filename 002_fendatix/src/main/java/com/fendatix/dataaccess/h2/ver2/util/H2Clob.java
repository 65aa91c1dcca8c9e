package com.fendatix.dataaccess.h2.ver2.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The CLOB that the H2 stand-in of the Oracle server hands out for a CLOB of a result set row,
 * of the type the callers cast to (oracle.sql.CLOB). As an Oracle LOB locator it can be written:
 * H2's own LOBs are read-only, so this one keeps the text, and when the row is known (its ROWID
 * was selected, see OracleSql for SELECT ... FOR UPDATE) every write goes to the row's column at
 * once, in the connection's transaction. Bound to a statement, it gives the text it holds.
 */
public class H2Clob extends oracle.sql.CLOB
{
	private final Row row;
	private StringBuffer text;

	/**
	 * @param row where the writes go, or null
	 * @param text the value read
	 */
	public H2Clob(Row row, String text)
	{
		this.row = row;
		this.text = new StringBuffer(text);
	}

	public long length()
	{
		return text.length();
	}

	public String getSubString(long pos, int length)
	{
		int from = (int)Math.min(pos - 1, text.length());
		return text.substring(from, (int)Math.min(from + (long)length, text.length()));
	}

	public Reader getCharacterStream()
	{
		return new StringReader(text.toString());
	}

	public InputStream getAsciiStream()
	{
		return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	public int setString(long pos, String str) throws SQLException
	{
		int at = (int)pos - 1;
		if (at > text.length())
			text.setLength(at);
		text.replace(at, Math.min(at + str.length(), text.length()), str);
		store();
		return str.length();
	}

	public int setString(long pos, String str, int offset, int len) throws SQLException
	{
		return setString(pos, str.substring(offset, offset + len));
	}

	public void truncate(long len) throws SQLException
	{
		text.setLength((int)len);
		store();
	}

	public OutputStream getAsciiOutputStream()
	{
		return getAsciiOutputStream(1L);
	}

	public OutputStream getAsciiOutputStream(final long pos)
	{
		return new ByteArrayOutputStream()
		{
			public void close() throws IOException
			{
				try
				{
					setString(pos, new String(toByteArray(), StandardCharsets.ISO_8859_1));
				}
				catch (SQLException e)
				{
					throw new IOException(e.toString());
				}
			}
		};
	}

	public OutputStream setAsciiStream(long pos)
	{
		return getAsciiOutputStream(pos);
	}

	public Writer getCharacterOutputStream()
	{
		return getCharacterOutputStream(1L);
	}

	public Writer getCharacterOutputStream(final long pos)
	{
		return new CharArrayWriter()
		{
			public void close()
			{
				try
				{
					setString(pos, toString());
				}
				catch (SQLException e)
				{
					throw new IllegalStateException(e.toString());
				}
			}
		};
	}

	public Writer setCharacterStream(long pos)
	{
		return getCharacterOutputStream(pos);
	}

	public boolean isEmptyLob()
	{
		return text.length() == 0;
	}

	public void free()
	{
	}

	private void store() throws SQLException
	{
		if (row != null)
			row.store(text.toString());
	}

	/**
	 * The column of a row that a LOB was read from: the table, the column and the row's _ROWID_.
	 */
	public static class Row
	{
		private final Connection connection;
		private final String update;
		private final Object rowid;

		public Row(Connection connection, String schema, String table, String column, Object rowid)
		{
			this.connection = connection;
			this.update = "UPDATE " + (schema == null || schema.length() == 0 ? "" : '"' + schema + "\".") + '"' + table + "\" SET \""
				+ column + "\" = ? WHERE _ROWID_ = ?";
			this.rowid = rowid;
		}

		void store(Object value) throws SQLException
		{
			PreparedStatement ps = connection.prepareStatement(update);
			try
			{
				ps.setObject(1, value);
				ps.setObject(2, rowid);
				ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}
	}
}
