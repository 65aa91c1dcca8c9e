/*
 * Tests three conversions the infolet importer makes from parsed XML. It builds a
 * METRIC_SCHEDULE_DETAILS element from the spec's schedule sections, picks the infolet's type from
 * its tags, and pulls profile names out of a filter expression. setUp sets web installation to "N"
 * and points the static log file at a temporary folder before creating the importer. The two
 * helpers parse a string to its root element and read the text of the first descendant with a
 * given tag.
 */
package com.fendatix.systemi.migrate.iup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Rules the infolet importer applies to the XML of an infolet before it writes anything. */
public class IupXMLInfoletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IupXMLInfolet infolet;

	@Before
	public void setUp() throws Exception {
		// A static field shared by all tests, so it is set on every run instead of relying on what
		// another test left.
		IupXMLlayer.installThroughWeb = "N";
		IupInstallerMain.logfilename = new File(tmp.getRoot(), "import_log.txt").getPath();
		infolet = new IupXMLInfolet();
	}

	private static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private static String child(Element e, String tag) {
		// item(0) is null when the tag is absent, so this throws and the asserts that use it also
		// prove the tag exists.
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}

	@Test
	public void scheduleSectionTakesTypeAndIntervalFromTheScheduleTags() throws Exception {
		// Three sections, three forms. The first has a VAL_TYPE attribute and a VAL child plus
		// START_DATE and METRIC_INTERVAL, the second carries the interval as its text, and the
		// third is empty.
		Element spec = parse("<INFOLET_SPEC>"
				+ "<METRIC_SCHEDULES><FIXED_FROM_START_TIME VAL_TYPE=\"MINUTES\"><VAL>15</VAL></FIXED_FROM_START_TIME>"
				+ "<START_DATE>01/02/2024</START_DATE><METRIC_INTERVAL>5</METRIC_INTERVAL></METRIC_SCHEDULES>"
				+ "<METRIC_SCHEDULES><HOURLY>3</HOURLY></METRIC_SCHEDULES>"
				+ "<METRIC_SCHEDULES><DAILY/></METRIC_SCHEDULES>"
				+ "</INFOLET_SPEC>");
		// The details are built in this new document, separate from the spec's own.
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		Element details = infolet.preapreMetricScheduleDetails(spec, out);

		assertEquals("METRIC_SCHEDULE_DETAILS", details.getTagName());
		assertEquals(3, details.getElementsByTagName("METRIC_SCHEDULES").getLength());
		Element fixed = (Element) details.getElementsByTagName("METRIC_SCHEDULES").item(0);
		// In the first section the type comes from the tag name, the display interval type from
		// VAL_TYPE and the interval from VAL, giving MINUTES and 15.
		assertEquals("FIXED_FROM_START_TIME", child(fixed, "INFOLET_SCHEDULE_TYPE"));
		assertEquals("MINUTES", child(fixed, "INFOLET_DISPLAY_INTERVAL_TYPE"));
		assertEquals("15", child(fixed, "INFOLET_DISPLAY_INTERVAL"));
		assertEquals("01/02/2024", child(fixed, "START_DATE"));
		assertEquals("5", child(fixed, "METRIC_INTERVAL"));
		// VALUE comes out as 0 though the spec has no such tag.
		assertEquals("0", child(fixed, "VALUE"));
		Element hourly = (Element) details.getElementsByTagName("METRIC_SCHEDULES").item(1);
		assertEquals("HOURLY", child(hourly, "INFOLET_SCHEDULE_TYPE"));
		// For HOURLY the tag's own text, 3, becomes the display interval.
		assertEquals("3", child(hourly, "INFOLET_DISPLAY_INTERVAL"));
		Element daily = (Element) details.getElementsByTagName("METRIC_SCHEDULES").item(2);
		assertEquals("DAILY", child(daily, "INFOLET_SCHEDULE_TYPE"));
		// An empty DAILY tag gives a display interval of 0.
		assertEquals("0", child(daily, "INFOLET_DISPLAY_INTERVAL"));

		// the schedule type written above is what the import later turns into the procedure's interval type
		assertEquals(1, infolet.getMetricIntervalType(child(fixed, "INFOLET_SCHEDULE_TYPE")));
		assertEquals(7, infolet.getMetricIntervalType(child(hourly, "INFOLET_SCHEDULE_TYPE")));
		assertEquals(3, infolet.getMetricIntervalType(child(daily, "INFOLET_SCHEDULE_TYPE")));
		// The string "null", not a null reference, maps to 0.
		assertEquals(0, infolet.getMetricIntervalType("null"));
	}

	@Test
	public void infoletTypeIsTheFirstKnownTypeTagInTheSpec() throws Exception {
		// COMPOSITE_INFOLET comes first in document order yet is not the answer, and SQL_INFOLET
		// is still found when nested inside X.
		assertEquals("SQL_INFOLET", infolet.getInfolettype(
				parse("<INFOLET_SPEC><COMPOSITE_INFOLET/><X><SQL_INFOLET/></X></INFOLET_SPEC>")));
		assertEquals("STORED_PROCEDURE", infolet.getInfolettype(
				parse("<INFOLET_SPEC><STORED_PROCEDURE/></INFOLET_SPEC>")));
		// With no type tag at all the result is ADVANCED_COMPOSITE_INFOLET.
		assertEquals("ADVANCED_COMPOSITE_INFOLET", infolet.getInfolettype(parse("<INFOLET_SPEC/>")));
	}

	@Test
	public void profilesAreTheNamesBetweenAtSignsOfAFilterExpression() {
		// Each @NAME@ pair yields NAME in order of appearance: REGION, then PLANT.
		assertArrayEquals(new Object[] { "REGION", "PLANT" },
				infolet.getProfileNames("region = '@REGION@' and plant = '@PLANT@'").toArray());
		// With no @ signs the result is an empty list.
		assertEquals(0, infolet.getProfileNames("status = 'OPEN'").size());
	}
}
