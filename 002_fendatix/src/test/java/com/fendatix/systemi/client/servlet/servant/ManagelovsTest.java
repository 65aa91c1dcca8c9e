/*
 * Tests the list-of-values pages by posting forms and checking the stored rows with queries. The
 * first test posts hand-written query strings and follows one list from creation, through a value,
 * to a rename. The second builds its forms from the fetched pages and edits each value through its
 * link on the value list. A 302 answer marks a stored save, and a 200 with a message marks a
 * refusal.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 49, lists of values: a new list of values is stored and listed (one without a name is
 * refused), takes a value, shown on its edit page, and is renamed by an application developer;
 * its values are changed on their edit page (an end date before the start refused).
 */
public class ManagelovsTest {

	@Test
	public void createdListOfValuesIsListedAndADeveloperEditsIt() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Createlovnames"), "name=\"lov_name\"", "name=\"start_DAY\"");

		// These shared date fields give a start of 1 January 2026 and an empty end date. They are
		// appended to every post in this test.
		String dates = "&start_DAY=1&start_MONTH=1&start_YEAR=2026&end_DAY=&end_MONTH=&end_YEAR=";
		// The list name is left empty, so the answer is 200 with the refusal text.
		b.post("Createlovnames", "lov_name=&lov_desc=&lov_type=1&lov_editable=Y" + dates + "&submit=Create");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Enter a name.");

		b.post("Createlovnames", "lov_name=Regions&lov_desc=Sales+regions&lov_type=1&lov_editable=Y" + dates + "&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Managelovs"));
		// The id read back by name is used in every later URL and query.
		String id = WebSession.queryOne("SELECT LOV_ID FROM MS_QS_LOV_NAMES WHERE LOV_NAME = ?", "Regions");
		assertEquals("Sales regions", WebSession.queryOne("SELECT DESCRIPTION FROM MS_QS_LOV_NAMES WHERE LOV_ID = ?", id));

		// Searching for lowercase "regions" must still find the list named Regions, together with
		// its edit link.
		WebSession.contains(b.page("Managelovs?search1=regions"), ">Regions</a>", "Editlovnames?lov_id=" + id + "&");

		// The value-list URL is kept, so the same page can be checked before and after a value is
		// added.
		String values = "Managelovdetails?lov_id=" + id + "&search_name=&page_lov=1&init=Y";
		WebSession.contains(b.page(values), "Enterprise level LOV");
		WebSession.contains(b.page("Createlovvalues?lov_id=" + id + "&lov_name=Regions&lov_type=1&org_id=1"), "name=\"lov_svalue\"");
		b.post("Createlovvalues", "lov_id=" + id + "&lov_name=Regions&lov_type=1&org_id=1&org_name=&lov_svalue=EMEA&default_dvalue=Europe"
			+ dates + "&submit=Create");
		assertEquals(b.body, 302, b.status);
		// After a value is created, the redirect goes back to the list's values for org 1.
		assertTrue(b.location, b.location.endsWith("Managelovdetails?lov_id=" + id + "&init=Y&org_id=1"));
		assertEquals("Europe", WebSession.queryOne("SELECT DISPLAYED_VALUE FROM MS_QS_LIST_OF_VALUES_T WHERE LOV_ID = ? AND STORED_VALUE = ?", id, "EMEA"));
		WebSession.contains(b.page(values), ">EMEA</a>", "<td>Europe</td>");

		// The edit page must show the stored name and description before the rename is posted.
		WebSession.contains(b.page("Editlovnames?lov_id=" + id + "&search_name=&page=1&edit=Y"), "value=\"Regions\"", "Sales regions");
		b.post("Editlovnames", "lov_id=" + id + "&search_name=&page=1&canedit=Y&lov_name=Areas&lov_desc=Sales+areas&lov_type=1&lov_editable=Y"
			+ dates + "&submit=Save");
		// SYSTEMI holds the seeded 'MS QS Application Developer' org role: the change is stored.
		assertEquals(b.body, 302, b.status);
		// The new name is stored on the same id.
		assertEquals("Areas", WebSession.queryOne("SELECT LOV_NAME FROM MS_QS_LOV_NAMES WHERE LOV_ID = ?", id));
	}

	@Test
	public void valuesAreEditedFromTheirList() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Createlovnames");
		// The form is built from the fetched page, so fields not named here keep the values the
		// page renders.
		b.post("Createlovnames", b.form("Createlovnames", "lov_name=Grades", "lov_type=1", "start_DAY=1", "start_MONTH=1", "start_YEAR=2026",
			"submit=Create"));
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT LOV_ID FROM MS_QS_LOV_NAMES WHERE LOV_NAME = ?", "Grades");
		for (String value : new String[] { "A", "B" }) {
			b.page("Createlovvalues?lov_id=" + id + "&lov_name=Grades&lov_type=1&org_id=1");
			b.post("Createlovvalues", b.form("Createlovvalues", "lov_svalue=" + value, "default_dvalue=Grade " + value, "submit=Create"));
			assertEquals(b.body, 302, b.status);
		}
		// The value list is fetched once, and its edit links serve both values.
		String list = b.page("Managelovdetails?lov_id=" + id + "&search_name=&page_lov=1&init=Y");
		for (String value : new String[] { "A", "B" }) {
			// Each edit link is found by the text of its value. Its &amp; is unescaped before the
			// link is requested.
			java.util.regex.Matcher edit = java.util.regex.Pattern.compile("href=\"(Editlovvalues\\?[^\"]*)\">" + value + "</a>").matcher(list);
			assertTrue(list, edit.find());
			WebSession.contains(b.page(edit.group(1).replace("&amp;", "&")), "name=\"locale_count\" value=\"0\"");
			// An end date of 1 January 2025 comes before the start of 1 January 2026, so the save
			// is refused with 200.
			b.post("Editlovvalues", b.form("Editlovvalues", "default_dvalue=Level " + value, "end_DAY=1", "end_MONTH=1", "end_YEAR=2025", "submit=Save"));
			assertEquals(b.body, 200, b.status);
			WebSession.contains(b.body, "The end date is before the start date.");
			// This form is built from the refused page, which still holds the new displayed value.
			// Only the end date is cleared, and the value shows up as stored.
			b.post("Editlovvalues", b.form("Editlovvalues", "end_DAY=", "end_MONTH=", "end_YEAR=", "submit=Save"));
			assertEquals(b.body, 302, b.status);
			assertEquals("Level " + value, WebSession.queryOne("SELECT DISPLAYED_VALUE FROM MS_QS_LIST_OF_VALUES_T WHERE LOV_ID = ? AND STORED_VALUE = ?", id, value));
		}
	}
}
