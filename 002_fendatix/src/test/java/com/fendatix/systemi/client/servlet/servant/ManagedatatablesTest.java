/*
 * Tests the data-table pages through a signed-on WebSession. The create form is posted first empty
 * and then filled, and the new row is looked up in SI_DATA_TABLES. The list, columns and edit
 * pages must then show it and change it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 47, data tables: a new data table is created in the database, registered and listed with
 * its links; its columns page opens; its description is changed on its edit page (an unknown table refused).
 */
public class ManagedatatablesTest {

	@Test
	public void createdDataTableIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		String form = b.page("Getcreatedatatables");
		WebSession.contains(form, "name=\"x_table_name\"", "<select name=\"x_table_space_name\"><option value=\"USERS\" >USERS</option>");

		// The body is written out by hand; an empty x_table_name must bring the form back with
		// status 200 and the required-fields message.
		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=&x_table_space_name=USERS"
			+ "&x_description=&submit=Create");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=SUPPLIERS&x_table_space_name=USERS"
			+ "&x_description=Approved+suppliers&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Managedatatables?"));
		// The test checks the redirect only for the list page, so the new table's id is read
		// straight from the database.
		String id = WebSession.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = ?", "SUPPLIERS");
		assertNotNull(id);

		String list = b.page("Managedatatables");
		WebSession.contains(list, "<td>SUPPLIERS</td><td>Approved suppliers</td>", "Managedatacolumns?");
		WebSession.contains(b.page("Managedatacolumns?x_table_id=" + id + "&x_table_name=SUPPLIERS&x_table_list_page=1"),
			"Columns - ", "Getcreatedatacolumns?x_table_id=" + id);
	}

	@Test
	public void dataTableIsEditedFromItsList() throws Exception {
		WebSession b = WebSession.signOn();
		for (String table : new String[] { "CARRIERS", "DEPOTS" }) {
			b.page("Getcreatedatatables");
			b.post("Getcreatedatatables", b.form("Getcreatedatatables", "x_table_name=" + table, "submit=Create"));
			assertEquals(b.body, 302, b.status);
		}
		String id = WebSession.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = ?", "DEPOTS");
		// The edit link is taken from the DEPOTS row of the list; the empty second cell is its
		// blank description.
		java.util.regex.Matcher edit = java.util.regex.Pattern.compile("<td>DEPOTS</td><td></td>\\s*<td><a href=\"(Editdatatables\\?[^\"]*)\"")
			.matcher(b.page("Managedatatables"));
		assertTrue(b.body, edit.find());
		// The href is HTML-escaped on the page, so &amp; is turned back into & before the link is
		// requested.
		WebSession.contains(b.page(edit.group(1).replace("&amp;", "&")), "name=\"x_table_id\" value=\"" + id + "\"");
		String form = b.form("Editdatatables", "x_description=Regional depots", "submit=Save");

		// The same form with an id that matches no row gets status 200 and the no-row message; the
		// real form posted next is saved.
		b.post("Editdatatables", form.replace("x_table_id=" + id, "x_table_id=999999"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "No row of SI_DATA_TABLES to update");
		b.post("Editdatatables", form);
		assertEquals(b.body, 302, b.status);
		assertEquals("Regional depots", WebSession.queryOne("SELECT DESCRIPTION FROM SI_DATA_TABLES WHERE TABLE_ID = ?", id));
	}
}
