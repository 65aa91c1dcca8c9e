/*
 * Drives the application-type pages over HTTP as a signed-on user, then reads the stored rows back
 * with queryOne to check what a save wrote. Each step fetches a form with page, posts it and
 * checks the status: 200 means the form came back with an error, and 302 means it was saved and
 * redirected to a list. Types, tables and columns are chained: the type id from the database goes
 * into the table pages' query, and the table id into the column pages. Each test uses its own type
 * name, and its lookups are by that name.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 46, application types: a new application type is stored and listed (one without a version
 * is refused); a table of it is created and listed, a column of it created, and both deleted on their lists;
 * tables and columns without a description are listed; a table the database refuses shows why;
 * a table of a type whose name holds an ampersand goes back to its list.
 */
public class ManageapptypesTest {

	@Test
	public void createdApplicationTypeIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Getcreateapptype?search_name=&page=1"), "name=\"x_application_name\"");

		// The version is left empty, so the post is refused and the form is shown again rather
		// than redirected.
		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Audit&x_version=&x_description=&submit=Create");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		// This is the same post with a version, so it is stored and redirected to the type list.
		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Audit&x_version=1.0"
			+ "&x_description=Internal+audit&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Manageapptypes?"));
		// Reading the version from the table checks the stored value itself, not just the page the
		// redirect leads to.
		assertEquals("1.0", WebSession.queryOne("SELECT VERSION FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", "Audit"));

		// a searched list's Create link carries the search
		WebSession.contains(b.page("Manageapptypes?search_name=Au%25"), ">Audit</a>", "href=\"Getcreateapptype?search_name=Au%25&page=");

		// The table pages identify the type by both its generated id and its name, so both are
		// passed along from here on.
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", "Audit");
		String tables = "Manageapptables?x_vendor_application_id=" + type + "&x_vendor_application_name=Audit";
		WebSession.contains(b.page("Getcreateapptable?x_vendor_application_id=" + type + "&x_vendor_application_name=Audit&page=1&search_name=&parent_page=1&parent_search_name="),
			"name=\"x_table_name\"");
		// The create page was loaded just before because this post continues from it; the empty
		// parent paging fields must still be accepted.
		b.post("Getcreateapptable", "x_vendor_application_id=" + type + "&x_vendor_application_name=Audit&x_created_by=1&x_updated_by=1"
			+ "&page=1&search_name=&parent_page=&parent_search_name=&x_table_name=FINDINGS&x_description=Audit+findings&submit=Create");
		assertEquals(b.body, 302, b.status);
		// A table's row links to its columns, and that link is the way into the column pages used
		// below.
		WebSession.contains(b.page(tables), ">FINDINGS</a>", "Managecolumns?x_table_id=");

		// a column of the table, then the column and the table ticked and deleted on their lists
		String table = WebSession.queryOne("SELECT TABLE_ID FROM SI_TABLES WHERE TABLE_NAME = ?", "FINDINGS");
		String columns = "Managecolumns?x_table_id=" + table + "&x_vendor_application_id=" + type;
		// The form is fetched first because b.form fills the post from the page last loaded,
		// setting only the fields named.
		b.page("Getcreatecolumns?x_table_id=" + table + "&x_vendor_application_id=" + type + "&table_page=");
		b.post("Getcreatecolumns", b.form("Getcreatecolumns", "x_column_name=SEVERITY", "x_description=Severity", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(columns), "value=\"SEVERITY\"");
		// checknamer1 ticks the first listed row by the column's name, and a count of zero proves
		// the delete reached the database.
		b.post("Managecolumns", b.form("Managecolumns", "checknamer1=SEVERITY", "submit=Delete"));
		assertEquals(b.body, 302, b.status);
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_COLUMNS WHERE TABLE_ID = ?", table));
		// The table list is loaded again so b.form builds the delete from that list and not from
		// the column list.
		b.page(tables);
		b.post("Manageapptables", b.form("Manageapptables", "checknamer1=FINDINGS", "submit=Delete"));
		assertEquals(b.body, 302, b.status);
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_TABLES WHERE TABLE_NAME = ?", "FINDINGS"));
	}

	@Test
	public void aTableOfATypeWhoseNameHoldsAnAmpersandGoesBackToItsList() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Getcreateapptype?search_name=&page=1");
		b.post("Getcreateapptype", b.form("Getcreateapptype", "x_application_name=R&D lab", "x_version=1.0", "submit=Create"));
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", "R&D lab");
		// The name is sent as R%26D+lab, because a bare ampersand would end the parameter and
		// leave only "R" as the name.
		b.page("Getcreateapptable?x_vendor_application_id=" + type + "&x_vendor_application_name=R%26D+lab&page=1&search_name=&parent_page=1&parent_search_name=");
		b.post("Getcreateapptable", b.form("Getcreateapptable", "x_table_name=SAMPLES", "x_description=Lab samples", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		// The redirect must carry the name still encoded, or the list would receive a name cut
		// short at the ampersand.
		assertTrue(b.location, b.location.contains("&x_vendor_application_name=R%26D+lab&"));
		// The heading shows the full name HTML-escaped, which proves the whole name came through.
		WebSession.contains(b.page(b.location), ": R&amp;D lab</h2>", ">SAMPLES</a>");
	}

	@Test
	public void aTableTheDatabaseRefusesShowsWhy() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Getcreateapptype?search_name=&page=1");
		b.post("Getcreateapptype", b.form("Getcreateapptype", "x_application_name=Lab", "x_version=1.0", "submit=Create"));
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", "Lab");
		b.page("Getcreateapptable?x_vendor_application_id=" + type + "&x_vendor_application_name=Lab&page=1&search_name=&parent_page=1&parent_search_name=");
		// a description longer than its column (4000 characters)
		b.post("Getcreateapptable", b.form("Getcreateapptable", "x_table_name=NOTES", "x_description=" + "x".repeat(4001), "submit=Create"));
		// The refused table comes back with the database's reason after the prefix, and its name
		// stays in the field so the entry is not lost.
		WebSession.contains(b.body, "The table could not be created: ", "name=\"x_table_name\" value=\"NOTES\"");
	}

	@Test
	public void columnsWithoutADescriptionAreListed() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Getcreateapptype?search_name=&page=1");
		b.post("Getcreateapptype", b.form("Getcreateapptype", "x_application_name=Fleet", "x_version=2.0", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", "Fleet");
		b.page("Getcreateapptable?x_vendor_application_id=" + type + "&x_vendor_application_name=Fleet&page=1&search_name=&parent_page=1&parent_search_name=");
		// No description field is set, so the table is stored without one and must still appear in
		// its list.
		b.post("Getcreateapptable", b.form("Getcreateapptable", "x_table_name=VEHICLES", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(b.location), ">VEHICLES</a>");
		String table = WebSession.queryOne("SELECT TABLE_ID FROM SI_TABLES WHERE TABLE_NAME = ?", "VEHICLES");
		String create = "Getcreatecolumns?x_table_id=" + table + "&x_vendor_application_id=" + type + "&table_page=";

		b.page(create);
		// An empty column name is refused on the form before anything is stored.
		b.post("Getcreatecolumns", b.form("Getcreatecolumns", "x_column_name=", "submit=Create"));
		WebSession.contains(b.body, "Fill in the fields marked with *.");
		for (String column : new String[] { "PLATE", "MILEAGE" }) {
			// The create page is loaded before each post because b.form needs a fresh copy of the
			// form.
			b.page(create);
			b.post("Getcreatecolumns", b.form("Getcreatecolumns", "x_column_name=" + column, "x_description=", "submit=Create"));
			assertEquals(b.body, 302, b.status);
		}
		WebSession.contains(b.page("Managecolumns?x_table_id=" + table + "&x_vendor_application_id=" + type), "value=\"PLATE\"", "value=\"MILEAGE\"");

		// a column without a description edited from its list's link: shown, then saved with its new size
		java.util.regex.Matcher edit = java.util.regex.Pattern.compile("href=\"(Editcolumns\\?[^\"]*)\">PLATE<").matcher(b.body);
		assertTrue(b.body, edit.find());
		// The link is taken from the HTML, where its ampersands are escaped as &amp;, so they are
		// restored before the link is requested.
		WebSession.contains(b.page(edit.group(1).replace("&amp;", "&")), "name=\"x_column_name\" value=\"PLATE\"");
		// Only the size changes; the other fields, including the empty description, are posted as
		// the edit page shows them.
		b.post("Editcolumns", b.form("Editcolumns", "x_size=12", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("12", WebSession.queryOne("SELECT COLUMN_SIZE FROM SI_COLUMNS WHERE TABLE_ID = ? AND COLUMN_NAME = 'PLATE'", table));
	}
}
