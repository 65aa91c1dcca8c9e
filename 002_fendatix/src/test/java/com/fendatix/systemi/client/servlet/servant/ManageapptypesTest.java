package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 46, application types: a new application type is stored and listed; one without a version
 * is refused.
 */
public class ManageapptypesTest {

	@Test
	public void createdApplicationTypeIsListed() throws Exception {
		WebRows34to48 b = WebRows34to48.signOn();
		WebRows34to48.contains(b.page("Getcreateapptype?search_name=&page=1"), "name=\"x_application_name\"");

		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Audit&x_version=&x_description=&submit=Create");
		assertEquals(b.body, 200, b.status);
		WebRows34to48.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Audit&x_version=1.0"
			+ "&x_description=Internal+audit&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Manageapptypes?"));
		assertEquals("1.0", WebRows34to48.queryOne("SELECT VERSION FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", "Audit"));

		WebRows34to48.contains(b.page("Manageapptypes"), ">Audit</a>");
	}
}
