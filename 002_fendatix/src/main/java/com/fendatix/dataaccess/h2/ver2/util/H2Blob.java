package com.fendatix.dataaccess.h2.ver2.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * The BLOB that the H2 stand-in of the Oracle server hands out for a BLOB of a result set row,
 * of the type the callers cast to (oracle.sql.BLOB); written as H2Clob is (see there).
 */
public class H2Blob extends oracle.sql.BLOB
{
	private final H2Clob.Row row;
	private byte[] bytes;

	/**
	 * @param row where the writes go, or null
	 * @param bytes the value read
	 */
	public H2Blob(H2Clob.Row row, byte[] bytes)
	{
		this.row = row;
		this.bytes = bytes;
	}

	public long length()
	{
		return bytes.length;
	}

	public byte[] getBytes(long pos, int length)
	{
		int from = (int)Math.min(pos - 1, bytes.length);
		return Arrays.copyOfRange(bytes, from, (int)Math.min(from + (long)length, bytes.length));
	}

	public InputStream getBinaryStream()
	{
		return new ByteArrayInputStream(bytes);
	}

	public int setBytes(long pos, byte[] value) throws SQLException
	{
		return setBytes(pos, value, 0, value.length);
	}

	public int setBytes(long pos, byte[] value, int offset, int len) throws SQLException
	{
		int at = (int)pos - 1;
		if (at + len > bytes.length)
			bytes = Arrays.copyOf(bytes, at + len);
		System.arraycopy(value, offset, bytes, at, len);
		store();
		return len;
	}

	public void truncate(long len) throws SQLException
	{
		bytes = Arrays.copyOf(bytes, (int)len);
		store();
	}

	public OutputStream getBinaryOutputStream()
	{
		return getBinaryOutputStream(1L);
	}

	public OutputStream getBinaryOutputStream(final long pos)
	{
		return new ByteArrayOutputStream()
		{
			public void close() throws IOException
			{
				try
				{
					setBytes(pos, toByteArray());
				}
				catch (SQLException e)
				{
					throw new IOException(e.toString());
				}
			}
		};
	}

	public OutputStream setBinaryStream(long pos)
	{
		return getBinaryOutputStream(pos);
	}

	public boolean isEmptyLob()
	{
		return bytes.length == 0;
	}

	public void free()
	{
	}

	private void store() throws SQLException
	{
		if (row != null)
			row.store(bytes);
	}
}
