package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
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
		WebSession b = WebSession.signOn();
		String form = b.page("Getcreatedatatables");
		WebSession.contains(form, "name=\"x_table_name\"", "<select name=\"x_table_space_name\"><option value=\"USERS\" >USERS</option>");

		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=&x_table_space_name=USERS"
			+ "&x_description=&submit=Create");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=SUPPLIERS&x_table_space_name=USERS"
			+ "&x_description=Approved+suppliers&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Managedatatables?"));
		String id = WebSession.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = ?", "SUPPLIERS");
		assertNotNull(id);

		String list = b.page("Managedatatables");
		WebSession.contains(list, "<td>SUPPLIERS</td><td>Approved suppliers</td>", "Managedatacolumns?");
		WebSession.contains(b.page("Managedatacolumns?x_table_id=" + id + "&x_table_name=SUPPLIERS&x_table_list_page=1"),
			"Columns - ", "Getcreatedatacolumns?x_table_id=" + id);
	}
}
