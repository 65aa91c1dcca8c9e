/*
 * Exercises the report servlets end to end through the session that ReportsTest.modules signs in.
 * The class setup builds a WEBG_BINS table, two infolets over it and two reports, and keeps their
 * ids in static fields that the tests read. Each test then fetches pages, posts their forms with
 * changed fields, and checks the returned HTML, the redirect status and location, and rows in the
 * report tables. A post usually follows a fetch of the same servlet's page, and a 302 answer is
 * the sign that a step was accepted.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 22 (the agent module runs the reports' infolets, see ReportsTest): copying and sharing
 * reports, related reports with their parameters filled from a report's columns (and the
 * drill-down of row 20 that opens them), reports of related infolets, related forms made in the designer. Deleting a report: ReportsTest.
 */
public class ReportsrelatedTest {

	/**
	 * The session of ReportsTest, copied once in modules, so this class and ReportsTest drive the
	 * same signed-in user.
	 */
	static WebSession b;
	/**
	 * kinds and ofKind hold report ids and metric the id of the Bins infolet, all set once in
	 * modules and passed by the tests as URL parameters.
	 */
	static String kinds, ofKind, metric;

	@BeforeClass
	public static void modules() throws Exception {
		// Must run before b is copied, because ReportsTest.b and the sql and infolet helpers
		// depend on that setup.
		ReportsTest.modules();
		b = ReportsTest.b;
		// The three rows have three different KIND values, so a drill-down on one kind can be
		// checked to show exactly one row.
		ReportsTest.sql("CREATE TABLE WEBG_BINS (ITEM VARCHAR2(20), KIND VARCHAR2(20), QUANTITY NUMBER(9))");
		ReportsTest.sql("INSERT INTO WEBG_BINS VALUES ('Bolt', 'Metal', 40)");
		ReportsTest.sql("INSERT INTO WEBG_BINS VALUES ('Glue', 'Other', 3)");
		// This KIND value is written outside Latin-1, so the drill-down test can check that a
		// parameter's characters survive the round trip through the URL.
		ReportsTest.sql("INSERT INTO WEBG_BINS VALUES ('Tape', '\u4e2d\u6587', 7)");
		// The infolet's id is kept because the refused-cell request and the relationships page
		// name it directly.
		metric = ReportsTest.infolet(b, "Bins", ReportsTest.app, "select item, kind, quantity from webg_bins", "");
		// This infolet filters on the bind :1, which is the parameter that a parent report's KIND
		// cell fills.
		ReportsTest.infolet(b, "Bins of a kind", ReportsTest.app, "select item, quantity from webg_bins where kind = :1",
			"1\u00a31\u00a3Metal\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Kind\u00a3Y\u00a2");
		// Columns 1, 2 and 3 follow the select order ITEM, KIND, QUANTITY, which is why column 2
		// is offered as KIND in the parameter pop-up below.
		kinds = ReportsTest.report(b, "Bins", "Bins", "1", "2", "3");
		ofKind = ReportsTest.report(b, "Bins of a kind", "Bins of a kind", "1", "2");
	}

	@Test(timeout = 180000)
	public void relatedReportIsOpenedFromACellWithItsParameter() throws Exception {
		// Fetching with INITIALIZE=1 sets up the add pop-up for the parent report, and the
		// following post reads its form.
		b.page("Reportsaddrelreport?INITIALIZE=1&parent_report_id=" + kinds + "&HIST_SEARCH_NAME=&HIST_PAGE=1");
		b.post("Reportsaddrelreport", b.form("Reportsaddrelreport", "CHECK_ID=" + ofKind, "submit=Add"));
		// The body is the assertion message, so a refused add prints the page that refused it.
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(b.location), "<td>REPORT</td><td>Bins of a kind</td>");

		// the related report's parameter takes the value of the KIND column
		String related = b.page("Reportsrelatedreports?REPORT_ID=" + kinds + "&HIST_SEARCH_NAME=&HIST_PAGE=1");
		// The relations list offers the parameter pop-up for this pair of reports only after the
		// add has been saved.
		WebSession.contains(related, "Reportsgetrelatedparampopup?REPORT_ID=" + kinds + "&REL_REPORT_ID=" + ofKind);
		WebSession.contains(b.page("Reportsgetrelatedparampopup?REPORT_ID=" + kinds + "&REL_REPORT_ID=" + ofKind), "<option value=\"2\" >KIND</option>");
		// DEFAULT_VALUE=2 and DISPLAY_VALUE=2 map the related report's parameter to column 2, the
		// KIND column.
		b.post("Reportsgetrelatedparampopup", b.form("Reportsgetrelatedparampopup", "DEFAULT_VALUE=2", "DISPLAY_VALUE=2"));
		// The pop-up's script compares a constant with itself, and this text only appears when the
		// pop-up is told to close, which means the mapping was accepted.
		WebSession.contains(b.body, "if (\"CLOSE_WINDOW\" == \"CLOSE_WINDOW\")");

		// drill-down: the KIND cell of the Glue row opens the related report for kind Other
		String page = b.page("Reportsstart?REPORT_ID=" + kinds);
		// The cell whose text is Other can only be Glue's KIND cell, because Glue is the only row
		// of that kind; group 1 captures the whole pop-up link.
		Matcher cell = Pattern.compile("href=\"(Reportsgetcontextsenspopup[^\"]*INSTANCE_REC_NUM=(\\d+)[^\"]*)\" target=\"related\">Other<").matcher(page);
		assertTrue(page, cell.find());
		// The href is HTML-escaped, so &amp; must become & before it can be requested as a URL.
		b.get(cell.group(1).replace("&amp;", "&"));
		assertEquals(b.body, 302, b.status);
		// The trailing & in the check shows that the redirect carries more query parameters after
		// the report id, among them the parameter value.
		assertTrue(b.location, b.location.contains("Reportsstart?REPORT_ID=" + ofKind + "&"));
		String drilled = b.page(b.location);
		// Seeing Glue and not Bolt proves that the KIND value Other reached the bind, since Bolt
		// is Metal.
		assertTrue(drilled, drilled.contains("<h2>Bins of a kind</h2>") && drilled.contains(">Glue<") && !drilled.contains(">Bolt<"));
		// a kind written in letters above Latin-1 reaches the related report whole
		cell = Pattern.compile(">Tape<(?s:.*?)href=\"(Reportsgetcontextsenspopup[^\"]*)\"").matcher(page);
		assertTrue(page, cell.find());
		b.get(cell.group(1).replace("&amp;", "&"));
		drilled = b.page(b.location);
		// Glue is absent because only Tape has this kind, so the value must have reached the bind
		// unchanged.
		assertTrue(drilled, drilled.contains(">Tape<") && !drilled.contains(">Glue<"));
		// a cell that is not a report's row is refused
		WebSession.contains(b.page("Reportsgetcontextsenspopup?REPORT_ID=" + kinds + "&METRIC_ID=" + metric + "&INSTANCE_ID=1&DISPLAY_SET_NUM=1"),
			"The related reports of this cell could not be read.");

		// the relation is taken away again
		b.page("Reportsrelatedobjects?INIT=1&REPORT_ID=" + kinds + "&HIST_SEARCH_NAME=&HIST_PAGE=1");
		// Removing the relation goes through the related-objects list with CHECK_R_ID, not through
		// the add pop-up.
		b.post("Reportsrelatedobjects", b.form("Reportsrelatedobjects", "CHECK_R_ID=" + ofKind, "submit=Remove"));
		assertEquals(b.body, 302, b.status);
		assertFalse(b.page(b.location).contains("<td>Bins of a kind</td>"));
		// A count of zero shows that removing the relation also dropped its column-to-parameter
		// mappings for the parent report.
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_REPORT_REPORT_PARAM_MAPPING WHERE PARENT_REPORT_ID = ?", kinds));
	}

	@Test(timeout = 180000)
	public void aFormMadeInTheDesignerIsAddedAsARelatedForm() throws Exception {
		// pushForm returns the id of the new designer form, which the add pop-up later lists by
		// the name given here.
		String form = b.pushForm("Bin count", "Counted:3:Y");
		b.formGroup("Counting forms", form);
		WebSession.contains(b.page("Reportsaddrelform?INITIALIZE=1&parent_report_id=" + ofKind + "&HIST_SEARCH_NAME=&HIST_PAGE=1"),
			"<td>Bin count</td>");
		b.post("Reportsaddrelform", b.form("Reportsaddrelform", "CHECK_ID=" + form, "submit=Add"));
		assertEquals(b.body, 302, b.status);
		// The relation is stored as a single row linking the parent report to the child form, so
		// the query can return that one id.
		assertEquals(form, WebSession.queryOne("SELECT CHILD_FORM_ID FROM SI_REPORTS_RELATED_FORMS WHERE PARENT_REPORT_ID = ?", ofKind));
		WebSession.contains(b.page("Reportsrelatedforms?REPORT_ID=" + ofKind + "&HIST_SEARCH_NAME=&HIST_PAGE=1"), "<tr><td>Bin count</td>");
	}

	/**
	 * Rows 20 and 22, a related form opened from a report's cell: the form takes a parameter from the report's ITEM
	 * column (a name in brackets refused); the cell opens it as a form's link does, through its provider.
	 */
	@Test(timeout = 180000)
	public void relatedFormIsOpenedFromACell() throws Exception {
		String form = b.pushForm("Bin recount", "Recounted:3:Y");
		b.formGroup("Recount forms", form);
		// The test makes a report of its own over Bins, so the form's relation and mapping are
		// kept apart from the reports made in setup.
		String bins = ReportsTest.report(b, "Bins to recount", "Bins", "1", "2", "3");
		b.page("Reportsaddrelform?INITIALIZE=1&parent_report_id=" + bins + "&HIST_SEARCH_NAME=&HIST_PAGE=1");
		b.post("Reportsaddrelform", b.form("Reportsaddrelform", "CHECK_ID=" + form, "submit=Add"));
		b.page("Reportsgetrelatedformparampopup?REPORT_ID=" + bins + "&REL_FORM_ID=" + form);
		// Submitting a name in brackets must leave the pop-up unchanged: the built-in PROCESS
		// INSTANCE ID row is shown and no (ITEM) row is added.
		b.post("Reportsgetrelatedformparampopup", b.form("Reportsgetrelatedformparampopup", "param_name=(ITEM)"));
		WebSession.contains(b.body, "<td>PROCESS INSTANCE ID</td>");
		assertFalse(b.body, b.body.contains("<td>(ITEM)</td>"));
		// The plain name ITEM is accepted as the form's parameter, which adds the ITEM selector
		// used by the next posts.
		b.post("Reportsgetrelatedformparampopup", b.form("Reportsgetrelatedformparampopup", "param_name=ITEM"));
		// a column chosen again on the page shown back (a name in brackets refused) is the only one marked
		b.post("Reportsgetrelatedformparampopup", b.form("Reportsgetrelatedformparampopup", "ITEM=2", "param_name=(X)"));
		// The page is posted twice, first with column 2 and then with column 1, to check that the
		// later choice replaces the earlier one instead of adding to it.
		b.post("Reportsgetrelatedformparampopup", b.form("Reportsgetrelatedformparampopup", "ITEM=1", "param_name=(X)"));
		WebSession.contains(b.body, "<option value=\"1\" SELECTED>");
		assertFalse(b.body, b.body.contains("<option value=\"2\" SELECTED>"));
		// SUBMITFORM=Y saves the mapping of ITEM to column 1, the report's ITEM column.
		b.post("Reportsgetrelatedformparampopup", b.form("Reportsgetrelatedformparampopup", "ITEM=1", "DISPLAY_ITEM=1", "SUBMITFORM=Y"));

		String page = b.page("Reportsstart?REPORT_ID=" + bins);
		// A pop-up link sits on Glue's cell, which is an ITEM cell here, because that column now
		// feeds the form.
		Matcher cell = Pattern.compile("href=\"(Reportsgetcontextsenspopup[^\"]*)\" target=\"related\">Glue<").matcher(page);
		assertTrue(page, cell.find());
		// The pop-up answers with a script, and the replaceAll keeps only the URL assigned to
		// location.href; if there is no such line, the whole page is left in link and the next
		// check fails.
		String link = b.page(cell.group(1).replace("&amp;", "&")).replaceAll("(?s).*location.href = \"([^\"]*)\".*", "$1");
		// formOf turns that link into the form's page, and Recounted is the field name pushed
		// above, so the right form opened.
		WebSession.contains(b.page(b.formOf(link)), "Recounted");
	}

	/**
	 * Rows 20 and 22, a related form opened from the cell of a row that holds a process (the report's column mapped to the
	 * form's PROCESS INSTANCE ID): the form opens on that process; a row whose process is 0 opens a new form; a cell of no row is refused.
	 */
	@Test(timeout = 180000)
	public void relatedFormOpensTheProcessOfTheRow() throws Exception {
		String form = b.pushForm("Shelf recount", "Shelf:1:Y");
		b.formGroup("Shelf forms", form);
		WebSession.server();
		b.page("Capturepoint?id=" + form);
		// The id of the process that the capture page opens is read from its hidden #!process
		// field and later stored in a report row.
		String process = b.body.replaceAll("(?s).*name=\"#!process\" value=\"(\\d+)\".*", "$1");
		// Posting the capture to the push endpoint with SHELF filled stores the process, and
		// msg=Ok in the redirect confirms it.
		b.multipart("Pushproxy/infolet_stream", WebSession.fields(b.form("http://127.0.0.1:8080/fendatix/servlet/Pushproxy/infolet_stream", "SHELF=Top")));
		assertTrue(b.location, b.location.contains("msg=Ok"));
		ReportsTest.sql("CREATE TABLE WEBG_RECOUNTS (ITEM VARCHAR2(20), PROC NUMBER(19))");
		// Shelf A holds the real process and Shelf B holds 0, which covers both branches checked
		// in the loop.
		ReportsTest.sql("INSERT INTO WEBG_RECOUNTS VALUES ('Shelf A', " + process + "), ('Shelf B', 0)");
		ReportsTest.infolet(b, "Recounts", ReportsTest.app, "select item, proc from webg_recounts", "");
		String recounts = ReportsTest.report(b, "Recounts", "Recounts", "1", "2");
		b.page("Reportsaddrelform?INITIALIZE=1&parent_report_id=" + recounts + "&HIST_SEARCH_NAME=&HIST_PAGE=1");
		b.post("Reportsaddrelform", b.form("Reportsaddrelform", "CHECK_ID=" + form, "submit=Add"));
		b.page("Reportsgetrelatedformparampopup?REPORT_ID=" + recounts + "&REL_FORM_ID=" + form);
		// Column 2, PROC, is mapped to the form's PROCESS INSTANCE ID, and SUBMITFORM=Y saves it.
		b.post("Reportsgetrelatedformparampopup", b.form("Reportsgetrelatedformparampopup", "PROCESS INSTANCE ID=2", "display_PROCESS INSTANCE ID=2", "SUBMITFORM=Y"));

		String page = b.page("Reportsstart?REPORT_ID=" + recounts);
		// Each pass finds the PROC cell of one row by its text, first the row with the process and
		// then the row with 0.
		for (String proc : new String[] { process, "0" }) {
			Matcher cell = Pattern.compile("href=\"(Reportsgetcontextsenspopup[^\"]*)\" target=\"related\">" + proc + "<").matcher(page);
			assertTrue(page, cell.find());
			// Negating INSTANCE_REC_NUM points at a row that does not exist, which must be refused
			// rather than opening a form.
			WebSession.contains(b.page(cell.group(1).replace("&amp;", "&").replace("INSTANCE_REC_NUM=", "INSTANCE_REC_NUM=-")),
				"The related reports of this cell could not be read.");
			String link = b.page(cell.group(1).replace("&amp;", "&")).replaceAll("(?s).*location.href = \"([^\"]*)\".*", "$1");
			// The link ends with &proc=<id> only for the row with a real process; for 0 it must
			// not, so a new form is opened.
			assertEquals(link, !proc.equals("0"), link.endsWith("&proc=" + process));
			String opened = b.page(b.formOf(link));
			// Likewise, the opened form carries the process id in #!process only when the row held
			// that process.
			assertEquals(opened, !proc.equals("0"), opened.contains("name=\"#!process\" value=\"" + process + "\""));
		}
	}

	@Test(timeout = 180000)
	public void reportsAreCopiedAndSharedReportsTaken() throws Exception {
		b.page("Reportscopy");
		// An empty REPORT_NAME_N is refused and the page comes back with a message instead of a
		// redirect.
		b.post("Reportscopy", b.form("Reportscopy", "REPORT_NAME_N=", "COPY_REPORT_ID=" + kinds, "submit=Copy"));
		WebSession.contains(b.body, "Enter the new report&#39;s name.");
		b.post("Reportscopy", b.form("Reportscopy", "REPORT_NAME_N=Bins again", "COPY_REPORT_ID=" + kinds, "submit=Copy"));
		assertEquals(b.body, 302, b.status);
		// The copy is found by its new name, and running it shows the source's title and rows.
		String copy = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Bins again");
		WebSession.contains(b.page("Reportsstart?REPORT_ID=" + copy), "<h2>Bins</h2>", ">Glue<");

		// a report not marked shared stays the owner's
		b.page("Reportswizardtitle?REPORT_ID=" + ofKind + "&cache_wiz=no");
		// Saving ofKind's title page with the REPORT_SHARED field removed leaves it private, so
		// the second user must not see it.
		b.post("Reportswizardtitle", b.form("Reportswizardtitle", "-REPORT_SHARED", "button=SAVE"));
		assertEquals(b.body, 302, b.status);

		b.page("Bringcreateusers?search1=");
		// The new user is given only the responsibility in resp_70, and a 302 answer means the
		// account was created.
		b.post("Bringcreateusers", b.form("Bringcreateusers", "UserName=rshare", "Password=secret1", "RePassword=secret1", "EPasswd=signit1",
			"REPasswd=signit1", "FirstName=Rita", "LastName=Share", "EmailAddress=rshare@example.com", "resp_70=Y", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		// A second, separate session so the sharing pages are seen as the new user and not as the
		// report's owner.
		WebSession other = WebSession.open().get("");
		other.post("Userlogin", "login=rshare&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
		String shared = other.page("Reportsshare?STARTUP=1&INITIALIZE=1");
		// The shared list shows kinds with SYSTEMI in the last column and leaves out ofKind, which
		// was saved without the shared flag.
		WebSession.contains(shared, "<td>Bins</td><td title=\"\"></td><td>SYSTEMI</td>");
		assertFalse(shared, shared.contains("<td>Bins of a kind</td>"));
		// Taking kinds closes the pop-up; the user's own list then holds a new report named Bins.
		other.post("Reportsshare", other.form("Reportsshare", "CHECKID=" + kinds, "SUBMIT_SOURCE=done"));
		WebSession.contains(other.body, "if (\"CLOSE_POPUP\" == \"CLOSE_POPUP\")");
		String mine = other.page("Reports");
		Matcher own = Pattern.compile("Reportsstart\\?REPORT_ID=(\\d+)\" target=\"report\\d+\">Bins</a>").matcher(mine);
		assertTrue(mine, own.find());
		// The taken report is a new row whose SOURCE_REPORT_ID points back to kinds, yet it runs
		// over the same data.
		assertEquals(kinds, WebSession.queryOne("SELECT SOURCE_REPORT_ID FROM SI_REPORTS_T WHERE REPORT_ID = ?", own.group(1)));
		WebSession.contains(other.page("Reportsstart?REPORT_ID=" + own.group(1)), ">Bolt<", ">Glue<");
	}

	@Test(timeout = 180000)
	public void relatedInfoletsGetReports() throws Exception {
		ReportsTest.infolet(b, "Bin kinds", ReportsTest.app, "select distinct kind from webg_bins", "");
		String page = b.page("Editmetricrelationships?x_metric_id=" + metric + "&x_search_name1=&x_search_name2=&x_metric_list_page=1");
		int at = page.indexOf("<td>Bin kinds</td>");
		// lastIndexOf searches back from the Bin kinds cell to the nearest checkbox; the +6 skips
		// name=" so that box holds just the field name, and the end index stops before its value
		// attribute.
		String box = page.substring(page.lastIndexOf("name=\"CHECKNAME_A", at) + 6, page.lastIndexOf("\" value=\"CHECKVALUE_A", at));
		// Only that checkbox is posted as on, which relates Bin kinds to the Bins infolet.
		b.post("Editmetricrelationships", "SUBMIT_SOURCE=done&PREV_PAGE_U=1&PREV_PAGE_L=1&PREV_SEARCH_NAME=&HIST_SEARCH1=&HIST_SEARCH12="
			+ "&HIST_PAGE=1&SEARCH_NAME=&" + box + "=on&submit=Done");
		String kindsMetric = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Bin kinds");

		String list = b.page("Reports");
		// The reports list offers a related-infolets link only for a report whose infolet has
		// relations, and this pattern picks the one for kinds.
		Matcher link = Pattern.compile("href=\"(Reportsrelatedmetrics\\?[^\"]*REPORT_ID=" + kinds + "&[^\"]*)\"").matcher(list);
		assertTrue(list, link.find());
		String url = link.group(1).replace("&amp;", "&");
		// The pop-up lists Bin kinds and proposes the infolet's own name as the new report's name.
		WebSession.contains(b.page(url), "<td>Bin kinds</td>", "name=\"REPORT_NAME\" value=\"Bin kinds\"");
		// Clearing REPORT_NAME is refused with a message, not a redirect.
		b.post("Reportsrelatedmetrics", b.form("Reportsrelatedmetrics", "CHECKNAME=" + kindsMetric, "REPORT_NAME=", "SUBMIT_SOURCE=done"));
		WebSession.contains(b.body, "A new report needs a name.");
		// The page is fetched again so that the next post reads a fresh form.
		b.page(url);
		b.post("Reportsrelatedmetrics", b.form("Reportsrelatedmetrics", "CHECKNAME=" + kindsMetric, "REPORT_NAME=Kinds of bins", "SUBMIT_SOURCE=done"));
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Kinds of bins");
		// The new report runs the distinct-kinds infolet, so both kinds appear as rows.
		WebSession.contains(b.page("Reportsstart?REPORT_ID=" + id), ">Metal<", ">Other<");
	}

	@Test(timeout = 180000)
	public void relatedReportTakesItsFilterParameterFromACell() throws Exception {
		// the related report's parameter is its filter's (made in the wizard's filter pop-ups)
		String list = ReportsTest.report(b, "Bins list", "Bins", "1", "2");
		// REPORT_ID=-1 starts a new report in the wizard, and the pages that follow address it as
		// -1 until it is saved.
		b.page("Reportswizardtitle?REPORT_ID=-1&cache_wiz=no&page=1&SEARCH_NAME=");
		b.post("Reportswizardtitle", b.form("Reportswizardtitle", "REPORT_NAME=Bins of one kind", "REPORT_TITLE=Bins of one kind", "METRIC_NAME=Bins",
			"METRIC_ID=" + metric, "button=NEXT"));
		b.page(b.location);
		b.page("Reportsfilterwizard?REPORT_ID=-1&x_metric_id=" + metric);
		// The filter form is filled now but posted only after the parameters pop-up has saved the
		// parameter kind.
		String filter = b.form("Reportsfilterwizard", "filter_name=One kind", "expression=KIND = :kind",
			"x_param_string=$delimiter_cent$kind$delimiter_pound$1$delimiter_cent$");
		// The expression and parameter string in this URL are the URL-encoded forms of the fields
		// set on the filter form.
		b.page("Reportswizardfilterparams?REPORT_ID=-1&FILTER_INDEX=-1&filter_count=0&expression=KIND+%3D+%3Akind"
			+ "&PARAM_STRING=%24delimiter_cent%24kind%24delimiter_pound%241%24delimiter_cent%24");
		// The parameter kind gets type 1, the default Metal and the label Kind.
		b.post("Reportswizardfilterparams", b.form("Reportswizardfilterparams", "x_param_type0=1", "x_param_value0=Metal", "x_param_desc0=Kind"));
		b.post("Reportsfilterwizard", filter);
		b.page("Reportswizardcolumns?REPORT_ID=-1&page=1&SEARCH_NAME=");
		// Saving with only column 1 stores the report, which is then looked up by name because new
		// reports have no id until saved.
		b.post("Reportswizardcolumns", b.form("Reportswizardcolumns", "-METRIC_COLUMNS", "-REPORT_COLUMNS", "REPORT_COLUMNS=1", "button=SAVE"));
		String oneKind = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Bins of one kind");
		b.page("Reportsaddrelreport?INITIALIZE=1&parent_report_id=" + list + "&HIST_SEARCH_NAME=&HIST_PAGE=1");
		b.post("Reportsaddrelreport", b.form("Reportsaddrelreport", "CHECK_ID=" + oneKind, "submit=Add"));
		b.page("Reportsgetrelatedparampopup?REPORT_ID=" + list + "&REL_REPORT_ID=" + oneKind);
		// The related report's filter parameter is fed from column 2, KIND.
		b.post("Reportsgetrelatedparampopup", b.form("Reportsgetrelatedparampopup", "DEFAULT_VALUE=2", "DISPLAY_VALUE=2"));

		// the KIND cell of the Glue row opens it for kind Other
		String page = b.page("Reportsstart?REPORT_ID=" + list);
		Matcher cell = Pattern.compile("href=\"(Reportsgetcontextsenspopup[^\"]*)\" target=\"related\">Other<").matcher(page);
		assertTrue(page, cell.find());
		b.get(cell.group(1).replace("&amp;", "&"));
		String drilled = b.page(b.location);
		// The drilled page shows the new report's title with Glue only, so Other replaced the
		// filter's default Metal.
		assertTrue(drilled, drilled.contains("<h2>Bins of one kind</h2>") && drilled.contains(">Glue<") && !drilled.contains(">Bolt<"));
	}

	/** Rows 32 and 22, after a search with the wildcard: an alert made from the searched alerts, related reports added from a searched report; each returns searched. */
	@Test(timeout = 180000)
	public void linksAndReturnsKeepAWildcardSearch() throws Exception {
		// %25 is an encoded %, so the search is Wild%, and the create-alert link is taken from
		// that search result so that it carries the search.
		b.page(b.page("Managealerts?search1=Wild%25").replaceAll("(?s).*href=\"(Bringcreatealerts[^\"]*)\".*", "$1"));
		b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Wild alert", "AlertingCondition=Wild", "x_execution_mode=2", "submit=Create"));
		// The page reached after creating the alert still holds Wild% in its search field and
		// lists the new alert.
		WebSession.contains(b.page(b.location), "value=\"Wild%\"", ">Wild alert</a>");
		// The related-objects link for kinds is taken from a list searched with Bins%, so it
		// carries that search.
		String related = b.page("Reports?SEARCH_NAME=Bins%25").replaceAll("(?s).*href=\"(Reportsrelatedobjects\\?INIT=1&REPORT_ID=" + kinds + "&[^\"]*)\".*", "$1");
		b.page(b.page(related).replaceAll("(?s).*href=\"(Reportsaddrelreport[^\"]*)\".*", "$1"));
		// Cancelling the add pop-up must still lead back to a page that keeps the search.
		b.post("Reportsaddrelreport", b.form("Reportsaddrelreport", "cancel=Cancel"));
		WebSession.contains(b.page(b.location), "name=\"HIST_SEARCH_NAME\" value=\"Bins%\"");
	}
}
