/*
 * Pins down AroundString's parsing helpers: splitting on a set of delimiter characters, name=value
 * lists, CSV records and locale strings. Each test states the exact result that callers index into
 * or look up.
 */
package com.fendatix.systemi.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** The parsing rules that the installer, the Controller's settings and the CSV import rest on. */
public class AroundStringTest {

	@Test
	public void splitKeepsEmptyTokensSoProfileNamesStayAtOddIndexes() {
		// IupXMLInfolet.getProfileNames reads every second token
		assertArrayEquals(new String[] { "", "REGION", " = x AND ", "DEPT", "" }, AroundString.split("@REGION@ = x AND @DEPT@", "@"));
		// The delimiter argument is a set of characters, so any of blank, tab, CR or LF splits the
		// text.
		assertArrayEquals(new String[] { "-ORBInitialPort", "1050" }, AroundString.split("-ORBInitialPort 1050", " \t\n\r"));
	}

	@Test
	public void pairsToMapReadsCommaSeparatedPairsAndRejectsOthers() throws Exception {
		Map m = new HashMap();
		// Only the first = splits a pair, blanks around keys and values are trimmed, and a
		// trailing comma adds nothing.
		AroundString.pairsToMap(m, "a=1, b = x=y ,");
		assertEquals("1", m.get("a"));
		assertEquals("x=y", m.get("b"));
		try {
			AroundString.pairsToMap(m, "a=1,broken");
			fail();
		} catch (ParseException e) {
			// The offset 4 points at the pair without an = sign: in "a=1,broken" the b is at index
			// 4.
			assertEquals(4, e.getErrorOffset());
		}
	}

	@Test
	public void parseCsvRecordHandlesQuotedFields() throws Exception {
		// A doubled quote inside a quoted field gives one quote, a quoted comma stays in its
		// field, and a trailing comma gives a last empty field.
		assertEquals(Arrays.asList("a", "b,c", "say \"hi\"", ""), AroundString.parseCsvRecord("a,\"b,c\",\"say \"\"hi\"\"\","));
		try {
			// A quote that is never closed is a ParseException.
			AroundString.parseCsvRecord("\"open");
			fail();
		} catch (ParseException e) {
		}
	}

	@Test
	public void localeFromString() {
		assertEquals(new Locale("de", "CH"), AroundString.localeFromString("de_CH"));
		// A dash is accepted as well as an underscore, and a null string gives the JVM's default
		// locale.
		assertEquals(new Locale("en", "US"), AroundString.localeFromString("en-US"));
		assertEquals(Locale.getDefault(), AroundString.localeFromString(null));
	}
}
