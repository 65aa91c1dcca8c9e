/*
 * Checks the text format of FieldCoder. encodeField appends one field to a StringBuffer or a
 * Writer. decodeField reads the fields back one at a time from a char array, carrying the read
 * position between calls in a DecodePos. The round trip covers markup characters, null, the empty
 * string and a multi-line non-ASCII CLOB. columnValue is checked separately on a long CLOB read
 * from a result set.
 */
package com.fendatix.systemi.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.dataaccess.h2.ver2.util.H2Clob;

import java.io.StringWriter;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.junit.Test;

/** The row coding between the agents (MetricProducer, RowFilter, Connector) and MetricListener/InfoletResultSet. */
public class FieldCoderTest {

	@Test
	public void fieldsSurviveCodingInOrderWithNullsAndEmptyValues() throws Exception {
		StringBuffer row = new StringBuffer();
		FieldCoder.encodeField(row, "a;b <c> & \"d\"", Types.VARCHAR);
		FieldCoder.encodeField(row, null, Types.NUMERIC);
		FieldCoder.encodeField(row, "", Types.VARCHAR);
		StringWriter w = new StringWriter();
		// The Writer overload codes the same way as the StringBuffer one, so its output can be
		// appended to the row.
		FieldCoder.encodeField(w, "line1\r\nline2 \u20ac ~", Types.CLOB);
		row.append(w);

		// the coded text needs no XML escaping and no more than ASCII
		assertTrue(row.toString(), row.toString().matches("[A-Za-z0-9%+*._~;-]*"));

		// a line end between fields, as a pretty printer would add, is skipped
		char[] data = row.toString().replace(";~;", ";\n~;").toCharArray();
		// pos starts at the front of the array, and each decodeField call moves it past the field
		// it read.
		DecodePos pos = new DecodePos();
		assertEquals("a;b <c> & \"d\"", FieldCoder.decodeField(data, pos));
		assertTrue(pos.pos > 0);
		// A null field decodes to null, which stays distinct from the empty string decoded next.
		assertNull(FieldCoder.decodeField(data, pos));
		assertTrue(pos.pos > 0);
		assertEquals("", FieldCoder.decodeField(data, pos));
		assertEquals("line1\r\nline2 \u20ac ~", FieldCoder.decodeField(data, pos));
		assertTrue(pos.pos > 0);
		// Past the last field, decodeField gives null and sets pos to -1, which tells the end of
		// the row apart from a null field.
		assertNull(FieldCoder.decodeField(data, pos));
		assertEquals(-1, pos.pos);
	}

	@Test
	public void aLongClobKeepsItsNonAsciiText() throws Exception {
		StringBuilder text = new StringBuilder();
		while (text.length() < 5000)
			text.append("Pr\u00fcfung 20 \u20ac\n");
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("NOTES", Types.CLOB, 0, 0);
		rs.addRow(new H2Clob(null, text.toString()));
		rs.next();
		// The limit of 100000 is far above the text's length of a little over 5000 characters, so
		// the whole text must come back unchanged.
		assertEquals(text.toString(), FieldCoder.columnValue(rs, rs.getMetaData(), 1, 100000));
	}

	@Test
	public void anEmptyRowHasNoField() {
		DecodePos pos = new DecodePos();
		assertNull(FieldCoder.decodeField(new char[0], pos));
		// An empty array gives null, and the position does not move past zero.
		assertTrue(pos.pos <= 0);
	}
}
