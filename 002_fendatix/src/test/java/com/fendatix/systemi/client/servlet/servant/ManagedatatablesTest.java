package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 47, data tables: a new data table is created in the database, registered and listed with
 * its links; its columns page opens.
 */
public class ManagedatatablesTest {

	@Test
	public void createdDataTableIsListed() throws Exception {
		WebRows34to48 b = WebRows34to48.signOn();
		String form = b.page("Getcreatedatatables");
		WebRows34to48.contains(form, "name=\"x_table_name\"", "<select name=\"x_table_space_name\"><option value=\"USERS\" >USERS</option>");

		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=&x_table_space_name=USERS"
			+ "&x_description=&submit=Create");
		assertEquals(b.body, 200, b.status);
		WebRows34to48.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=SUPPLIERS&x_table_space_name=USERS"
			+ "&x_description=Approved+suppliers&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Managedatatables?"));
		String id = WebRows34to48.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = ?", "SUPPLIERS");
		assertNotNull(id);

		String list = b.page("Managedatatables");
		WebRows34to48.contains(list, "<td>SUPPLIERS</td><td>Approved suppliers</td>", "Managedatacolumns?");
		WebRows34to48.contains(b.page("Managedatacolumns?x_table_id=" + id + "&x_table_name=SUPPLIERS&x_table_list_page=1"),
			"Columns - ", "Getcreatedatacolumns?x_table_id=" + id);
	}
}
