package com.fendatix.systemi.sql;

import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Codes the field values of a result row (the text of a ROWDATA element) as the agents send
 * them to the server. Each field is the form-encoded value followed by ';', a null value is
 * "~;". The coded text holds only letters, digits and "%+-_.*~;", so it passes through XML
 * and through any 8-bit encoding unchanged. Dates travel as text in DATEDEFORMAT; every use of
 * that shared formatter is synchronized on it.
 */
public class FieldCoder {

	/** Format of date, time and timestamp values in coded rows and agent parameters. */
	public static final SimpleDateFormat DATEDEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	static final char FIELD_END = ';';
	static final char NULL_MARK = '~';

	private FieldCoder() {
	}

	static String encode(String value) {
		return value == null ? "" + NULL_MARK + FIELD_END : HttpUtils.urlEncode(value) + FIELD_END;
	}

	/**
	 * Appends one coded field; <code>type</code> is the java.sql.Types code of the column (dates
	 * are given already formatted with DATEDEFORMAT).
	 */
	public static void encodeField(StringBuffer buf, String value, int type) {
		buf.append(encode(value));
	}

	public static void encodeField(Writer out, String value, int type) throws IOException {
		out.write(encode(value));
	}

	/**
	 * Appends column <code>col</code> of the current row; CLOB and BLOB values are cut to
	 * <code>maxClobSize</code> characters (bytes).
	 */
	public static void encodeField(StringBuffer buf, ResultSet rs, ResultSetMetaData meta, int col, long maxClobSize)
		throws SQLException {
		buf.append(encode(columnValue(rs, meta, col, maxClobSize)));
	}

	public static void encodeField(Writer out, ResultSet rs, ResultSetMetaData meta, int col, long maxClobSize)
		throws SQLException, IOException {
		out.write(encode(columnValue(rs, meta, col, maxClobSize)));
	}

	static String columnValue(ResultSet rs, ResultSetMetaData meta, int col, long maxClobSize)
		throws SQLException {
		int type = meta.getColumnType(col);
		switch (type) {
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			Timestamp ts = rs.getTimestamp(col);
			if (ts == null)
				return null;
			synchronized (DATEDEFORMAT) {
				return DATEDEFORMAT.format(ts);
			}
		case Types.CLOB:
			Clob clob = rs.getClob(col);
			return clob == null ? null : SQLHelper.putCLOBInString(clob, maxClobSize);
		case Types.BLOB:
			Blob blob = rs.getBlob(col);
			if (blob == null)
				return null;
			byte[] b = blob.getBytes(1, (int) Math.min(blob.length(), maxClobSize));
			return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
		default:
			return rs.getString(col);
		}
	}

	/**
	 * Reads the field at <code>pos</code> and moves <code>pos</code> past it. Returns the value
	 * (null for a null field); at the end of the row it returns null and sets pos to -1. Line
	 * ends and tabs between fields are skipped.
	 */
	public static String decodeField(char[] data, DecodePos pos) {
		int i = pos.pos < 0 ? data.length : pos.pos;
		while (i < data.length && (data[i] == '\n' || data[i] == '\r' || data[i] == '\t'))
			i++;
		if (i >= data.length) {
			pos.pos = -1;
			return null;
		}
		int end = i;
		while (end < data.length && data[end] != FIELD_END)
			end++;
		pos.pos = end < data.length ? end + 1 : end;
		if (end - i == 1 && data[i] == NULL_MARK)
			return null;
		return HttpUtils.urlDecode(new String(data, i, end - i));
	}
}
