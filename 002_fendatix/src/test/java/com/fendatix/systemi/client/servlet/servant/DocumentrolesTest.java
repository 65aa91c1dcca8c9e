/*
 * Drives the document-management set-up pages through a signed-on WebSession and checks each
 * outcome both in the returned HTML and directly in the database. Three static helpers post the
 * create form for a role, an access group or a category, assert the 302 redirect that a successful
 * create gives, then read the new row's id back by its name. The tests feed those ids into later
 * forms, such as a category and a role into an access group's link, so each helper must run before
 * the page that needs its result.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 52, document management set-up: document roles, access groups with their users and
 * categories, categories and subcategories, categories with values, and the categories of a life
 * cycle.
 */
public class DocumentrolesTest {

	/** Creates a document role with the rights given by their codes; gives its id. */
	static String role(WebSession b, String name, int... rights) throws Exception {
		// The name is URL-encoded in ISO-8859-1 so spaces and reserved characters survive the form
		// body; each right code becomes one more repeated rights parameter, e.g. codes 2 and 6
		// append &rights=2&rights=6, and with no codes the form has no rights at all.
		String form = "page=1&rownum=0&submit=Create&rolename=" + java.net.URLEncoder.encode(name, "ISO-8859-1");
		for (int i = 0; i < rights.length; i++)
			form += "&rights=" + rights[i];
		// The form page is fetched first, as a browser would, before its create form is posted.
		b.page("Documentroleeditnr?page=1");
		b.post("Documentroleeditnr", form);
		// b.body is the assertion message, so a refused create shows the returned page with its
		// error instead of a bare status mismatch.
		assertEquals(b.body, 302, b.status);
		// The id is looked up by name, which relies on role names being unique; the first test
		// checks that the page refuses a name differing only in case.
		return WebSession.queryOne("SELECT ROLE_ID FROM SI_DMS_ROLES WHERE ROLE_NAME = ?", name);
	}

	/** Creates a document access group; gives its id. */
	static String accessGroup(WebSession b, String name) throws Exception {
		b.page("Documentaccessgroupedit?page=1&SEARCH_NAME=");
		// START and NO_END come from DocumentmanagerTest and supply the start date fields and an
		// open end, which the group form needs on every create.
		b.post("Documentaccessgroupedit", "page=1&SEARCH_NAME=&description=&submit=Create" + DocumentmanagerTest.START
			+ DocumentmanagerTest.NO_END + "&usergroupname=" + java.net.URLEncoder.encode(name, "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT USER_GROUP_ID FROM SI_DMS_USER_GROUPS WHERE USER_GROUP_NAME = ?", name);
	}

	/** Creates a top category (parent null) or a subcategory through the category form; gives its id. */
	static String category(WebSession b, String name, String parent) throws Exception {
		// A null parent leaves par_catg_id out of the page request and empty in the post, giving a
		// top category; otherwise the parent id goes into both.
		b.page("Doccatgedit?searchm=&pagem=1" + (parent == null ? "" : "&par_catg_id=" + parent));
		b.post("Doccatgedit", "searchm=&pagem=1&desc=&submit=Save&par_catg_id=" + (parent == null ? "" : parent) + "&catg_name="
			+ java.net.URLEncoder.encode(name, "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		// MAX picks a single id where the name occurs in several rows, as a category with values
		// has one row per value under one id.
		return WebSession.queryOne("SELECT MAX(CATEGORY_ID) FROM SI_DMS_CATEGORIES WHERE CATEGORY_NAME = ?", name);
	}

	@Test
	public void rolesAreCreatedEditedAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		// Before anything is created the role page must list the right labels and a checkbox for
		// right code 9.
		WebSession.contains(b.page("Documentroleeditnr?page=1"), "<td>View Document</td>", "name=\"rights\" value=\"9\"");
		String approver = role(b, "Approver", 2, 6);
		String author = role(b, "Author", 1, 2, 4);
		// No rights parameter is sent, so the page must answer with its own error instead of
		// creating a role.
		b.post("Documentroleedit", "page=1&rolename=Controller&submit=Create");
		WebSession.contains(b.body, "Check at least one right.");
		// approver in lower case clashes with the existing Approver, so the name check ignores
		// case.
		b.post("Documentroleeditnr", "page=1&rownum=0&rolename=approver&rights=2&submit=Create");
		WebSession.contains(b.body, "A role of this name already exists.");

		// Author was created with codes 1, 2 and 4, so its edit page shows box 4 ticked.
		WebSession.contains(b.page("Documentroleedit?roleid=" + author + "&page=1"), "name=\"rights\" value=\"4\" checked");
		b.post("Documentroleedit", "roleid=" + author + "&page=1&rolename=Author&rights=1&rights=2&rights=5&submit=Edit");
		// Rights are stored as a string of 0 and 1 flags, position n for code n; after the edit to
		// codes 1, 2 and 5 the string reads 1,1,0,0,1 and zeros, and code 4 is cleared.
		assertEquals("1100100000000000000000000000000", WebSession.queryOne("SELECT ACCESS_RIGHTS FROM SI_DMS_ROLES WHERE ROLE_ID = ?", author));
		// A%25 is A% URL-encoded, a pattern matching both roles; the edit link keeps the search so
		// the list can be restored.
		WebSession.contains(b.page("Documentroles?SEARCH_NAME=A%25"), "Documentroleeditnr?roleid=" + approver + "&page=1&SEARCH_NAME=A%25\">Approver</a>",
			">Author</a>");

		// initnum, finalnum and total describe the rows shown, and delete1 carries the id of the
		// first row to delete.
		b.post("Documentroles", "SEARCH_NAME=A%25&initnum=1&finalnum=2&total=2&delete1=" + approver + "&submit=Delete");
		WebSession.contains(b.body, "The selected roles were deleted.");
		// null from queryOne means no row is left under that name.
		assertEquals(null, WebSession.queryOne("SELECT ROLE_ID FROM SI_DMS_ROLES WHERE ROLE_NAME = 'Approver'"));
	}

	@Test
	public void accessGroupsGetTheirUsersAndCategories() throws Exception {
		WebSession b = WebSession.signOn();
		String engineering = accessGroup(b, "Engineering");
		String quality = accessGroup(b, "Quality");
		// quality in lower case clashes with Quality, so the group name check also ignores case.
		b.post("Documentaccessgroupedit", "page=1&SEARCH_NAME=&usergroupname=quality&submit=Create" + DocumentmanagerTest.START + DocumentmanagerTest.NO_END);
		WebSession.contains(b.body, "An access group of this name already exists.");
		// Each listed group links to the page that assigns it categories, keyed by the group id.
		WebSession.contains(b.page("Documentaccessgroups"), ">Engineering</a>", "Documentlinkcattogroup?init=1&groupid=" + quality);
		// a group starting at noon shows 12 PM again
		b.post("Documentaccessgroupedit", "page=1&SEARCH_NAME=&usergroupname=Noon+shift&submit=Create"
			+ DocumentmanagerTest.START.replace("HOUR=10", "HOUR=12").replace("AMPM=AM", "AMPM=PM") + DocumentmanagerTest.NO_END);
		String noon = WebSession.queryOne("SELECT USER_GROUP_ID FROM SI_DMS_USER_GROUPS WHERE USER_GROUP_NAME = 'Noon shift'");
		// The group started at 12 PM must reopen with PM selected, so noon is not turned into 12
		// AM.
		WebSession.contains(b.page("Documentaccessgroupedit?usergroupid=" + noon + "&page=1&SEARCH_NAME="), "<option value=\"PM\" selected>PM</option>");

		b.page("Documentassignusers?init=1&groupid=" + engineering + "&groupname=Engineering&fpage=1&fsearch=");
		// Adding and saving are separate posts: the add carries the chosen user name and id, and
		// the assertion only follows the save.
		b.post("Documentassignusers", "groupid=" + engineering + "&source=add&submit_flag=produce&usernames=SYSTEMI&userids=1&submit=Add");
		b.post("Documentassignusers", "groupid=" + engineering + "&source=save&fpage=1&fsearch=&submit=Save");
		// User id 1 is the SYSTEMI user named in the add post.
		assertEquals("1", WebSession.queryOne("SELECT USER_ID FROM SI_DMS_USER_GROUP_USERS WHERE USER_GROUP_ID = ?", engineering));
		b.page("Documentassignusers?init=1&groupid=" + engineering + "&groupname=Engineering&fpage=1&fsearch=");
		// Removal takes the same two steps, through the assigned user lists instead of the
		// available ones.
		b.post("Documentassignusers", "groupid=" + engineering + "&source=remove&submit_flag=produce&assignedusernames=SYSTEMI"
			+ "&assigneduserids=1&submit=Remove");
		b.post("Documentassignusers", "groupid=" + engineering + "&source=save&fpage=1&fsearch=&submit=Save");
		// After the save no row is left for the group.
		assertEquals(null, WebSession.queryOne("SELECT USER_ID FROM SI_DMS_USER_GROUP_USERS WHERE USER_GROUP_ID = ?", engineering));

		String procedures = category(b, "Work procedures", null);
		category(b, "Safety", procedures);
		String role = role(b, "Engineer", 1, 2);
		// A subcategory is offered under the combined name parent.child, here Work
		// procedures.Safety.
		WebSession.contains(b.page("Documentlinkcattogroup?init=1&groupid=" + engineering + "&groupname=Engineering&fpage=1&fsearch="),
			"value=\"Work procedures.Safety\"");
		// The role chosen in assignedrole goes with the category being added, as the next page row
		// shows.
		b.post("Documentlinkcattogroup", "groupid=" + engineering + "&source=add&submit_flag=produce&concatnames=Work+procedures.Safety"
			+ "&categories=Work+procedures.Safety&assignedrole=" + role + "&submit=Add");
		WebSession.contains(b.body, "<td>Work procedures.Safety</td><td>Engineer</td>");
		b.post("Documentlinkcattogroup", "groupid=" + engineering + "&source=save&fpage=1&fsearch=&submit=Save");
		// The saved row holds the top category id, the subcategory by name and the role id, joined
		// with spaces by SQL ||, e.g. 12 Safety 7 for ids 12 and 7.
		assertEquals(procedures + " Safety " + role, WebSession.queryOne("SELECT CATEGORY_ID || ' ' || SUBCATEGORY1 || ' ' || ROLE_ID"
			+ " FROM SI_DMS_ACCESS_GRP_CATS WHERE ACCESS_GROUP_ID = ?", engineering));
	}

	@Test
	public void categoriesSubcategoriesValuesAndTheCategoriesOfALifeCycle() throws Exception {
		WebSession b = WebSession.signOn();
		String manuals = category(b, "Manuals", null);
		// The variable drawings holds the id of the Plans category.
		String drawings = category(b, "Plans", null);
		WebSession.contains(b.page("Doccatgedit?catg_id=" + manuals + "&searchm=&pagem=1"), "<title>Edit a document category", "value=\"Manuals\"");
		// A second top category named manuals clashes with Manuals regardless of case.
		b.post("Doccatgedit", "searchm=&pagem=1&par_catg_id=&catg_name=manuals&desc=&submit=Save");
		WebSession.contains(b.body, "A category named manuals already exists.");
		String repair = category(b, "Repair", manuals);
		// The same holds for subcategories of one parent: repair clashes with Repair under
		// Manuals.
		b.post("Doccatgedit", "par_catg_id=" + manuals + "&catg_name=repair&desc=&submit=Save");
		WebSession.contains(b.body, "The category already has a subcategory named repair.");
		WebSession.contains(b.page("Docassignsubcatg?par_catg_id=" + manuals), "Subcategories of Manuals", ">Repair</a>");

		// a category with two values
		b.page("Documentcatedit?init=1&source=bottom");
		// Fields shared by every post of this form; each step appends the value rows and its
		// action.
		String edit = "categoryid=-1&source=bottom&lifecycleid=-1&doctypeid=-1&catorder=-1&page=1&SEARCH_NAME=&comment=&catname=Plant";
		// Each op=Add round adds one more value row; prevvaluenum gives the number of rows the
		// previous page had and addN=Y ticks row N.
		b.post("Documentcatedit", edit + "&prevvaluenum=0&op=Add");
		b.post("Documentcatedit", edit + "&prevvaluenum=0&add1=Y&value1=North&op=Add");
		// Create sends both rows ticked, so North and South are both stored.
		b.post("Documentcatedit", edit + "&prevvaluenum=1&add1=Y&value1=North&add2=Y&value2=South&submit=Create");
		assertEquals(b.body, 302, b.status);
		// One distinct category id with the values North,South sorted by LISTAGG shows that the
		// values are rows sharing a single category id.
		assertEquals("1 North,South", WebSession.queryOne("SELECT COUNT(DISTINCT CATEGORY_ID) || ' ' || LISTAGG(\"VALUE\", ',') WITHIN GROUP"
			+ " (ORDER BY \"VALUE\") FROM SI_DMS_CATEGORIES WHERE CATEGORY_NAME = 'Plant'"));
		WebSession.contains(b.page("Documentcats?search_name1=Plant"), ">Plant</a></td><td><span title=\"North\">North</span> <span");
		// the first value unchecked: the values kept still go under one category
		b.page("Documentcatedit?init=1&source=bottom");
		edit = edit.replace("catname=Plant", "catname=Site");
		b.post("Documentcatedit", edit + "&prevvaluenum=0&add1=Y&value1=East&op=Add");
		// From here value1 East is sent without add1=Y, so its row is unticked.
		b.post("Documentcatedit", edit + "&prevvaluenum=1&value1=East&add2=Y&value2=West&op=Add");
		b.post("Documentcatedit", edit + "&prevvaluenum=2&value1=East&add2=Y&value2=West&add3=Y&value3=Central&submit=Create");
		assertEquals(b.body, 302, b.status);
		// East is dropped and the ticked West and Central share one category id, sorted as
		// Central,West.
		assertEquals("1 Central,West", WebSession.queryOne("SELECT COUNT(DISTINCT CATEGORY_ID) || ' ' || LISTAGG(\"VALUE\", ',') WITHIN GROUP"
			+ " (ORDER BY \"VALUE\") FROM SI_DMS_CATEGORIES WHERE CATEGORY_NAME = 'Site'"));

		// the categories of a life cycle, in their order, and a subcategory linked too
		String lc = DocumentmanagerTest.lifeCycle(b, "Manual release");
		b.page("Documentassigncats?init=1&lifecycleid=" + lc + "&fpage=1&SEARCH_NAME=");
		// Plans is posted before Manuals, yet the added list numbers Manuals 1 and Plans 2.
		b.post("Documentassigncats", "lifecycleid=" + lc + "&source=add&submit_flag=produce&catnames=Plans&catids=" + drawings
			+ "&catnames=Manuals&catids=" + manuals + "&submit=Add");
		WebSession.contains(b.body, "<td>1</td><td>Manuals</td>", "<td>2</td><td>Plans</td>");
		b.post("Documentassigncats", "lifecycleid=" + lc + "&source=save&fpage=1&fsearch_name=&submit=Save");
		// After the save, order 2 of the life cycle holds Plans.
		assertEquals(drawings, WebSession.queryOne("SELECT CATEGORY_ID FROM SI_DMS_LIFECYCLE_CATEGORIES WHERE LIFECYCLE_ID = ? AND CATEGORY_ORDER = 2", lc));
		// The link page offers Repair, a subcategory of Manuals, by its id with a checkbox.
		WebSession.contains(b.page("Documentlinkcattolifecycle?lifecycleid=" + lc + "&lifecyclename=Manual+release"),
			"value=\"" + repair + "\"><input type=\"checkbox\" name=\"catid_add_");
		b.post("Documentlinkcattolifecycle", "lifecycleid=" + lc + "&act=save&assigned_cats=" + manuals + "&assigned_cats=" + repair + "&submit=Save");
		// Saving Manuals and Repair as the assigned list puts Repair at order 2 in place of Plans.
		assertEquals(repair, WebSession.queryOne("SELECT CATEGORY_ID FROM SI_DMS_LIFECYCLE_CATEGORIES WHERE LIFECYCLE_ID = ? AND CATEGORY_ORDER = 2", lc));
	}
}
