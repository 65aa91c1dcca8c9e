/*
 * Tests the database-type create page with request bodies written out by hand. A missing version
 * must be refused and a full entry stored and listed. The required marker on the name field must
 * follow what was posted.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 48, database types: a new database type is stored and listed; a missing version is refused.
 */
public class ManagedbdriverTest {

	/**
	 * The start and end date-and-time fields of the create form; every post below appends them, so
	 * only the driver fields vary.
	 */
	private static final String DATES = "&start_DAY=1&start_MONTH=1&start_YEAR=2026&start_HOUR=10&start_MINUTE=0&start_SECOND=0"
		+ "&start_AMPM=AM&end_DAY=&end_MONTH=&end_YEAR=&end_HOUR=&end_MINUTE=&end_AMPM=PM";

	@Test
	public void createdDatabaseTypeIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Createdbdriver"), "name=\"db_driver_name\"", "name=\"start_DAY\"");

		b.post("Createdbdriver", "db_driver_name=org.h2.Driver&db_type=H2&db_version=&db_urlpattern=" + DATES + "&submit=Create");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Enter the database version.");

		// The URL pattern is sent encoded, and the query shows it is stored decoded as jdbc:h2:.
		b.post("Createdbdriver", "db_driver_name=org.h2.Driver&db_type=H2&db_version=2.3&db_urlpattern=jdbc%3Ah2%3A" + DATES
			+ "&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.endsWith("Managedbdriver"));
		assertEquals("jdbc:h2:", WebSession.queryOne("SELECT URL_PATTERN FROM SI_DATABASE_DRIVERS WHERE DRIVER_NAME = ? AND DATABASE_VERSION = '2.3'",
			"org.h2.Driver"));

		WebSession.contains(b.page("Managedbdriver"), "org.h2.Driver</a></td><td>H2</td><td>2.3</td>");
	}

	@Test
	public void nameMarkerGoesOnceTheNameIsGiven() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Createdbdriver");
		b.post("Createdbdriver", "db_driver_name=&db_type=H2&db_version=&db_urlpattern=" + DATES + "&submit=Create");
		// With the name empty, its label carries the * marker. Once a name is given, the page
		// still refuses the missing version but shows the label without the marker.
		WebSession.contains(b.body, "Driver name *</td>");
		b.post("Createdbdriver", "db_driver_name=org.h2.Driver&db_type=H2&db_version=&db_urlpattern=" + DATES + "&submit=Create");
		WebSession.contains(b.body, "Enter the database version.", "Driver name </td>");
	}
}
