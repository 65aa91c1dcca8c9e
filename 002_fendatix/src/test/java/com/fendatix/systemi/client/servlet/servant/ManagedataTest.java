/*
 * Drives the Managedata page through signed-on WebSession objects. Each test first makes a data
 * table and its columns on the create pages and reads the table's id back from SI_DATA_TABLES. It
 * then posts row edits and checks each effect on the returned page and in the database. The second
 * test puts two sessions on one row, and the later save is refused.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 47, a data table's rows (Managedata): rows added, changed, found and deleted (by ROWID) on the page,
 * a non-number in a number column refused.
 */
public class ManagedataTest {

	@Test
	public void rowsAreAddedChangedFoundAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Getcreatedatatables");
		b.post("Getcreatedatatables", b.form("Getcreatedatatables", "x_table_name=CARRIERS", "submit=Create"));
		// The id exists only after the create above, so it is read from the database and kept in
		// the query string that opens each later page of this table.
		String id = WebSession.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = ?", "CARRIERS");
		String table = "x_table_id=" + id + "&x_table_name=CARRIERS&x_table_list_page=1";
		b.page("Getcreatedatacolumns?" + table);
		b.post("Getcreatedatacolumns", b.form("Getcreatedatacolumns", "x_column_name=NAME", "x_title=Name", "x_column_type=Text",
			"x_size=30", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		b.page("Getcreatedatacolumns?" + table);
		b.post("Getcreatedatacolumns", b.form("Getcreatedatacolumns", "x_column_name=RATING", "x_title=Rating", "x_column_type=Number",
			"x_size=5", "submit=Create"));
		WebSession.contains(b.page("Managedatatables"), "Managedata?x_table_name=CARRIERS");

		b.page("Managedata?" + table);
		// x_insert_flagN=Y turns on insert slot N and x_insertC_rowN fills column C of that slot,
		// so both NAME and RATING go in for two rows.
		b.post("Managedata", b.form("Managedata", "x_insert_flag0=Y", "x_insert0_row0=Acme", "x_insert1_row0=4", "x_insert_flag1=Y",
			"x_insert0_row1=Globex", "x_insert1_row1=3"));
		WebSession.contains(b.body, "name=\"x_row0column0\" value=\"Acme\"", "name=\"x_row1column0\" value=\"Globex\"");

		b.post("Managedata", b.form("Managedata", "x_row1column1=many", "x_update_flag=Y"));
		WebSession.contains(b.body, "Column RATING: enter a number.");
		// The message alone does not prove that nothing was written; this query shows the second
		// row's rating is still 3.
		assertEquals("3", WebSession.queryOne("SELECT RATING FROM CARRIERS WHERE NAME = 'Globex'"));

		b.page("Managedata?" + table);
		b.post("Managedata", b.form("Managedata", "x_row1column0=Globex Ltd", "x_row1column1=5", "x_update_flag=Y"));
		assertEquals("5", WebSession.queryOne("SELECT RATING FROM CARRIERS WHERE NAME = 'Globex Ltd'"));

		// A lower-case pattern ending in % still finds the renamed row, and the other row drops
		// off the page.
		b.post("Managedata", b.form("Managedata", "x_search0=glob%"));
		WebSession.contains(b.body, "name=\"x_row0column0\" value=\"Globex Ltd\"");
		assertEquals(false, b.body.contains("value=\"Acme\""));

		b.page("Managedata?" + table);
		// the box of Acme's row, as the page renders it
		java.util.regex.Matcher box = java.util.regex.Pattern.compile("name=\"(check\\d+)\" value=\"([^\"]*)\">[^\n]*value=\"Acme\"").matcher(b.body);
		// The pattern above reads the checkbox's name and value off the page, and the delete posts
		// that exact pair.
		assertTrue(b.body, box.find());
		b.post("Managedata", b.form("Managedata", box.group(1) + "=" + box.group(2), "x_delete=Y"));
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM CARRIERS"));
		assertEquals(false, b.body.contains("value=\"Acme\""));
	}

	/** A row that another user changed after the page was shown is not overwritten, and the page says why. */
	@Test
	public void aRowChangedByAnotherUserIsKeptWithAMessage() throws Exception {
		WebSession a = WebSession.signOn();
		a.page("Getcreatedatatables");
		a.post("Getcreatedatatables", a.form("Getcreatedatatables", "x_table_name=SHIPPERS", "submit=Create"));
		String table = "x_table_id=" + WebSession.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = ?", "SHIPPERS")
			+ "&x_table_name=SHIPPERS&x_table_list_page=1";
		a.page("Getcreatedatacolumns?" + table);
		a.post("Getcreatedatacolumns", a.form("Getcreatedatacolumns", "x_column_name=NAME", "x_title=Name", "x_column_type=Text",
			"x_size=30", "submit=Create"));
		a.page("Managedata?" + table);
		a.post("Managedata", a.form("Managedata", "x_insert_flag0=Y", "x_insert0_row0=Acme"));

		WebSession b = WebSession.signOn();
		b.page("Managedata?" + table);
		b.post("Managedata", b.form("Managedata", "x_row0column0=Acme Ltd", "x_update_flag=Y"));
		// a's form was shown before b saved, so a's update is refused with a message and the
		// database keeps b's name.
		a.post("Managedata", a.form("Managedata", "x_row0column0=Acme Inc", "x_update_flag=Y"));
		WebSession.contains(a.body, "The row is used elsewhere.");
		assertEquals("Acme Ltd", WebSession.queryOne("SELECT NAME FROM SHIPPERS"));
	}
}
