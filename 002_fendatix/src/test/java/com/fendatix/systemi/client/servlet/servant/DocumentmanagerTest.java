/*
 * Drives the document life-cycle screens through a signed-on WebSession by posting the fields a
 * browser's form would send, then checking the page or redirect and reading the stored rows back
 * with WebSession.queryOne. The helpers lifeCycle and stage create through the forms and return
 * the new id, found again by name. Other tests, such as the document library's set-up, call them
 * to build their own life cycles and stages. Each test signs on by itself and creates the life
 * cycles it then changes.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 51, document life cycles: the life cycles (list, create, edit, delete), their stages with the
 * next stage, the stage's users and role groups and the print layouts, the document types, the
 * obsolete life cycle, the life cycle's print layout and the roles pop-up.
 */
public class DocumentmanagerTest {

	/**
	 * START fills every start field of the create and edit forms; NO_END sends every end field
	 * empty. Both are appended to a post body as they stand, which is why each begins with an
	 * ampersand.
	 */
	static final String START = "&START_MONTH=1&START_DAY=1&START_YEAR=2026&START_HOUR=10&START_MINUTE=0&START_SECOND=0&START_AMPM=AM";
	static final String NO_END = "&END_MONTH=&END_DAY=&END_YEAR=&END_HOUR=&END_MINUTE=&END_SECOND=&END_AMPM=AM";

	/** Creates a document life cycle through its create form; gives its id. */
	static String lifeCycle(WebSession b, String name) throws Exception {
		// The name alone is URL-encoded in ISO-8859-1 and goes last; the other fields are fixed
		// for every life cycle made here.
		b.post("Lifecycleedit", "obsoleteid=-1&page=1&SEARCH_NAME=&type=1&comment=&submit=Create" + START + NO_END + "&lifecyclename="
			+ java.net.URLEncoder.encode(name, "ISO-8859-1"));
		// Success is a 302 redirect; when the form comes back instead, its body becomes the
		// assertion message.
		assertEquals(b.body, 302, b.status);
		// The id is looked up by exact name, so callers must pass a name not used by another life
		// cycle; the create form refuses a duplicate even in another case.
		return WebSession.queryOne("SELECT LIFECYCLE_ID FROM SI_DMS_LIFECYCLES WHERE LIFECYCLE_NAME = ?", name);
	}

	/** Creates a stage of the life cycle through its create form; gives its id. */
	static String stage(WebSession b, String lc, String name, int maxseq) throws Exception {
		// The create form is opened before it is posted, the order a browser follows.
		b.page("Lifecyclestageedit?init=1&lifecycleid=" + lc + "&maxseq=" + maxseq + "&page=1&SEARCH_NAME=");
		// maxseq comes from the caller; the callers here pass 0 for a life cycle's first stage and
		// 1 for its second.
		b.post("Lifecyclestageedit", "lifecycleid=" + lc + "&maxseq=" + maxseq + "&page=1&SEARCH_NAME=&prevlayoutnum=0&comment="
			+ "&appreq=Any&esignature=Y&submit=Create&stagename=" + java.net.URLEncoder.encode(name, "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		// The lookup is scoped to the life cycle, so two life cycles may each have a stage of the
		// same name.
		return WebSession.queryOne("SELECT STAGE_ID FROM SI_DMS_LIFECYCLE_STAGES WHERE LIFECYCLE_ID = ? AND STAGE_NAME = ?", lc, name);
	}

	@Test
	public void lifeCyclesAreCreatedEditedAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Lifecycleedit?page=1&SEARCH_NAME="), "value=\"New life cycle\"", "name=\"START_MONTH\"",
			"<input type=\"number\" name=\"type\"");
		String sop = lifeCycle(b, "SOP release");
		String drawing = lifeCycle(b, "Drawing release");
		// "sop release" differs from the existing "SOP release" only in case, yet is refused: no
		// redirect, and the form shows the message.
		b.post("Lifecycleedit", "obsoleteid=-1&page=1&SEARCH_NAME=&type=1&comment=&submit=Create&lifecyclename=sop+release" + START + NO_END);
		WebSession.contains(b.body, "A life cycle of this name already exists.");

		b.page("Lifecycleedit?lifecycleid=" + sop + "&page=1&SEARCH_NAME=");
		// The edit renames the life cycle, sets type 2 and a comment; the list below shows these
		// values.
		b.post("Lifecycleedit", "lifecycleid=" + sop + "&obsoleteid=-1&page=1&SEARCH_NAME=&type=2&comment=Standard+procedures&redefine_users=Y"
			+ "&submit=Edit&lifecyclename=SOP+approval" + START + NO_END);
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Documentmanager?SEARCH_NAME=%25release"), ">Drawing release</a>");
		WebSession.contains(b.page("Documentmanager"), ">SOP approval</a>", "<td>Yes</td><td>2</td><td>System Administrator</td>",
			"Lifecyclestages?lifecycleid=" + sop);

		// Both checked boxes carry the same id over the range 1 to 2; the delete still succeeds,
		// and the count of 0 confirms the row is gone.
		b.post("Documentmanager", "SEARCH_NAME=&initnum=1&finalnum=2&total=2&delete1=" + drawing + "&delete2=" + drawing + "&submit=Delete");
		WebSession.contains(b.body, "The selected life cycles were deleted.");
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_DMS_LIFECYCLES WHERE LIFECYCLE_ID = ?", drawing));
	}

	@Test
	public void stagesGetTheirNextStageUsersRoleGroupsAndPrintLayouts() throws Exception {
		WebSession b = WebSession.signOn();
		String lc = lifeCycle(b, "Work instruction release");
		String draft = stage(b, lc, "Draft", 0);
		String review = stage(b, lc, "Review", 1);
		// "draft" matches the existing "Draft" only when case is ignored, and the stage is
		// refused.
		b.post("Lifecyclestageedit", "lifecycleid=" + lc + "&maxseq=2&page=1&SEARCH_NAME=&prevlayoutnum=0&stagename=draft&submit=Create");
		WebSession.contains(b.body, "The life cycle already has a stage of this name.");

		// the next stage of Draft is Review (order 2)
		WebSession.contains(b.page("Lifecyclegetstagepopup?init=1&lifecycleid=" + lc + "&stageid=" + draft),
			"name=\"checkedstages\" value=\"-1\" checked", "<td>Review</td>");
		// checkedstages names the chosen stage by its order, so NEXT stores 2, the order of
		// Review, not its stage id.
		b.post("Lifecyclegetstagepopup", "lifecycleid=" + lc + "&stageid=" + draft + "&selectedseq=-1&checkedstages=2&submit=OK");
		assertEquals("2", WebSession.queryOne("SELECT NEXT FROM SI_DMS_LIFECYCLE_STAGES WHERE STAGE_ID = ?", draft));

		// a role and an access group of row 52, then the stage's users and role groups
		String role = DocumentrolesTest.role(b, "Reviewer", 2, 3);
		String group = DocumentrolesTest.accessGroup(b, "Reviewers");
		WebSession.contains(b.page("Lifecyclestageassignusers?init=1&lifecycleid=" + lc + "&stageid=" + review + "&stagename=Review"),
			"name=\"userids\" value=\"1\"", "<option value=\"" + role + "\">Reviewer</option>");
		// Add only lists the user with the role on the returned page; the Save that follows writes
		// the row checked below.
		b.post("Lifecyclestageassignusers", "lifecycleid=" + lc + "&stageid=" + review + "&source=add&submit_flag=produce&usernames=SYSTEMI"
			+ "&userids=1&assignedrole=" + role + "&submit=Add");
		WebSession.contains(b.body, "name=\"assigneduserids\" value=\"1\"", "<td>Reviewer</td>");
		b.post("Lifecyclestageassignusers", "lifecycleid=" + lc + "&stageid=" + review + "&spage=1&ssearch=&source=save&submit=Save");
		assertEquals(role, WebSession.queryOne("SELECT ROLE_ID FROM SI_DMS_LIFECYCLE_STAGE_USERS WHERE STAGE_ID = ? AND USER_ID = 1", review));

		b.page("Lifecycleassignrolegroup?init=1&lifecycleid=" + lc + "&stageid=" + review + "&stagename=Review");
		String add = "lifecycleid=" + lc + "&stageid=" + review + "&source=add&submit_flag=produce&groupnames=Reviewers&groupids=" + group
			+ "&assignedrole=" + role + "&submit=Add";
		// The same group and role are added twice, with different maxseq; the second Add is
		// refused.
		b.post("Lifecycleassignrolegroup", add + "&maxseq=0");
		b.post("Lifecycleassignrolegroup", add + "&maxseq=1");
		WebSession.contains(b.body, "The group is assigned with this role already.");
		b.post("Lifecycleassignrolegroup", "lifecycleid=" + lc + "&stageid=" + review + "&source=save&submit=Save");
		assertEquals(302, b.status);
		// The role group's id is read back so that its members can be edited next.
		String roleGroup = WebSession.queryOne("SELECT ROLE_GROUP_ID FROM SI_DMS_LIFECYCLE_ROLE_GRPS WHERE STAGE_ID = ?", review);
		WebSession.contains(b.page("Lifecyclestages?lifecycleid=" + lc), "return false;\">Reviewers</a>", "return false;\">2</a>");
		b.page("Lifecyclerolegroupedit?init=1&rolegroupid=" + roleGroup + "&groupid=" + group + "&groupname=Reviewers");
		b.post("Lifecyclerolegroupedit", "rolegroupid=" + roleGroup + "&groupid=" + group + "&source=add&submit_flag=produce&usernames=SYSTEMI"
			+ "&userids=1&submit=Add");
		b.post("Lifecyclerolegroupedit", "rolegroupid=" + roleGroup + "&groupid=" + group + "&source=save&submit=Save");
		assertEquals("1", WebSession.queryOne("SELECT USER_ID FROM SI_DMS_GROUP_DETAILS WHERE ROLE_GROUP_ID = ?", roleGroup));

		// the default print layout and one of a category and type, kept until the stage is saved
		String edit = "lifecycleid=" + lc + "&stageid=" + review + "&maxseq=2&page=1&SEARCH_NAME=&prevlayoutnum=0&stagename=Review&appreq=All";
		b.page("Lifecyclestageedit?init=1&lifecycleid=" + lc + "&stageid=" + review);
		// op=Add adds a second layout row to the form, as the category2 field on the returned page
		// shows.
		b.post("Lifecyclestageedit", edit + "&op=Add");
		WebSession.contains(b.body, "name=\"category2\"");
		// Layout 1 is the default one, stored with no category; layout 2 gets the category and
		// type posted with the stage.
		b.post("Lifecycleprintlayout", "lifecycleid=" + lc + "&stageid=" + review + "&num=1&maxcopies=2&headertext=Review+copy&submit=OK");
		b.post("Lifecycleprintlayout", "lifecycleid=" + lc + "&stageid=" + review + "&num=2&maxcopies=5&watermarktext=SAFETY"
			+ "&watermarkinfo=diagonal&watermarkfontname=Dialog&watermarkfontsize=40&submit=OK");
		b.post("Lifecyclestageedit", edit + "&add2=Y&category2=Procedures&type2=SOP&submit=Edit");
		assertEquals(b.body, 302, b.status);
		assertEquals("Review copy", WebSession.queryOne("SELECT HEADER_TEXT FROM SI_DMS_PRINTLAYOUT WHERE STAGE_ID = ? AND CATEGORY IS NULL", review));
		// The watermark options are stored as one comma-joined value: position, font, size, then
		// bold, italic and underline flags. No style fields were posted, so the flags read
		// B0,I0,U0.
		assertEquals("diagonal,Dialog,40,B0,I0,U0", WebSession.queryOne("SELECT WATERMARK FROM SI_DMS_PRINTLAYOUT WHERE STAGE_ID = ?"
			+ " AND CATEGORY = 'Procedures' AND TYPE = 'SOP'", review));
	}

	@Test
	public void documentTypesObsoleteLifeCycleAndPrintLayoutOfALifeCycle() throws Exception {
		WebSession b = WebSession.signOn();
		String lc = lifeCycle(b, "Form release");
		String old = lifeCycle(b, "Form withdrawal");

		b.page("Lifecycledoctypes?init=1&lifecycleid=" + lc + "&fpage=1");
		// The first Add opens row 1; the second, with Form in row 1, opens row 2, where Checklist
		// is then entered and both are saved.
		b.post("Lifecycledoctypes", "lifecycleid=" + lc + "&page=1&SEARCH_NAME=&prevlayoutnum=0&op=Add");
		b.post("Lifecycledoctypes", "lifecycleid=" + lc + "&page=1&SEARCH_NAME=&prevlayoutnum=0&add1=Y&doctypename1=Form&op=Add");
		b.post("Lifecycledoctypes", "lifecycleid=" + lc + "&page=1&SEARCH_NAME=&prevlayoutnum=1&add1=Y&doctypename1=Form&add2=Y"
			+ "&doctypename2=Checklist&submit=Save");
		WebSession.contains(b.page(b.location), "value=\"Form\"", "value=\"Checklist\"");
		// Saving with only Form in the form drops Checklist, so LISTAGG returns just "Form".
		b.post("Lifecycledoctypes", "lifecycleid=" + lc + "&page=1&SEARCH_NAME=&prevlayoutnum=1&add1=Y&doctypename1=Form&submit=Save");
		assertEquals("Form", WebSession.queryOne("SELECT LISTAGG(DOCUMENT_TYPE_NAME) FROM SI_DMS_DOCUMENT_TYPES WHERE LIFECYCLE_ID = ?", lc));

		WebSession.contains(b.page("Lifecycleobsolete?init=1&lifecycleid=" + lc + "&fpage=1"), "name=\"checkedlf\" value=\"" + old + "\"");
		// The checked life cycle is stored as the obsolete life cycle of lc.
		b.post("Lifecycleobsolete", "lifecycleid=" + lc + "&fpage=1&FSEARCH_NAME=&checkedlf=" + old + "&submit=Save");
		assertEquals(old, WebSession.queryOne("SELECT OBSOLETE_LIFECYCLE_ID FROM SI_DMS_LIFECYCLES WHERE LIFECYCLE_ID = ?", lc));

		WebSession.contains(b.page("Lifecycleprintlayout?lifecycleid=" + lc + "&fpage=1"), "Print layout of Form release",
			"<option value=\"bl\" selected>Bottom left</option>");
		// stageid=-1 sets the life cycle's own layout, stored with no stage id. docfontb=B is the
		// one style flag sent, so the stored value ends B1,I0,U0.
		b.post("Lifecycleprintlayout", "lifecycleid=" + lc + "&stageid=-1&fpage=1&FSEARCH_NAME=&maxcopies=3&footertext=Uncontrolled+if+printed"
			+ "&docinfo=ur&docfontname=Dialog&docfontsize=10&docfontb=B&submit=Save");
		assertTrue(b.location, b.location.contains("Documentmanager?page=1"));
		assertEquals("ur,Dialog,10,B1,I0,U0", WebSession.queryOne("SELECT DOC_INFO FROM SI_DMS_PRINTLAYOUT WHERE LIFECYCLE_ID = ? AND STAGE_ID IS NULL", lc));
		WebSession.contains(b.page("Lifecycleprintlayout?lifecycleid=" + lc + "&fpage=1"), "value=\"Uncontrolled if printed\"",
			"<option value=\"ur\" selected>Upper right</option>");

		DocumentrolesTest.role(b, "Printer", 2, 6);
		// The role's row is found in the pop-up by an exact name search.
		WebSession.contains(b.page("Lifecycleroledetailspopup?SEARCH_NAME=Printer"), "<tr><td>Printer</td><td></td><td>X</td>");
	}

	/** A search with the wildcard pages on in the roles pop-up: its page buttons submit the search form with the page. */
	@Test
	public void theRolesPopupPagesOnAfterAWildcardSearch() throws Exception {
		WebSession b = WebSession.signOn();
		// Eleven roles, Pager 10 to Pager 20, so the search's results reach a second page and the
		// last one, Pager 20, is on it.
		for (int i = 10; i <= 20; i++)
			DocumentrolesTest.role(b, "Pager " + i, 2);
		WebSession.contains(b.page("Lifecycleroledetailspopup?SEARCH_NAME=Pager%25"), "<button type=\"submit\" name=\"page\" value=\"2\">");
		// b.form takes the search form's fields along with page=2, so the wildcard search is sent
		// again with the page number.
		b.page("Lifecycleroledetailspopup?" + b.form("Lifecycleroledetailspopup", "page=2"));
		WebSession.contains(b.body, "name=\"SEARCH_NAME\" value=\"Pager%\"", "<td>Pager 20</td>");
	}

	/** After a search with the wildcard, a list's create link opens and Cancel returns to the list so searched (life cycles, dashboards, roles, infocenters). */
	@Test
	public void createLinksKeepAWildcardSearchThereAndBack() throws Exception {
		WebSession b = WebSession.signOn();
		// Each entry names the list servant, its create servant and the list's search field.
		for (String[] l : new String[][] { { "Documentmanager", "Lifecycleedit", "SEARCH_NAME" }, { "Dashnavig", "Dashboardedit", "SEARCH_NAME" },
			{ "Documentroles", "Documentroleeditnr", "SEARCH_NAME" }, { "Manageinfocenters", "Infocenteredit", "search_INFOCENTER_NAME" } }) {
			// The search term goes in URL-encoded, Wild%25, so the list receives "Wild%".
			java.util.regex.Matcher create = java.util.regex.Pattern.compile("href=\"(" + l[1] + "\\?[^\"]*)\">Create")
				.matcher(b.page(l[0] + "?" + l[2] + "=Wild%25"));
			assertTrue(b.body, create.find());
			b.page(create.group(1));
			// Cancel is posted with the create form's own fields, which carry the search back.
			b.post(l[1], b.form(l[1], "cancel=Cancel"));
			// The redirect target is opened again, and the list's search field must still hold
			// "Wild%".
			WebSession.contains(b.page(WebSession.path(b.location)), "name=\"" + l[2] + "\" value=\"Wild%\"");
		}
	}
}
