/*
 * Drives the report wizard page by page and then runs the saved reports to check what they show.
 * Setup builds a WEBG_PARTS table with two Metal rows (40 and 25) and one Other row (3) and makes
 * a Parts infolet over it. Each design starts at the title page with REPORT_ID=-1 and
 * cache_wiz=no, is stepped through its pages with the next helper or with direct posts, and is
 * saved with SAVE or SAVENRUN. Because a report being designed has no id until it is saved, each
 * test then finds the id by name in SI_REPORTS_T before running it through Reportsstart.
 */
package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 21, designing a report in the wizard (the agent module runs the reports' infolets, see
 * ReportsTest): every page of a group report with its pop-ups, and a cross-tab report.
 */
public class ReportswizardTest {

	/**
	 * The session signed in by ReportsTest.modules, shared with the other report test classes.
	 */
	static WebSession b;
	/**
	 * The id of the Parts infolet, which every title page and pop-up here names.
	 */
	static String metric;

	@BeforeClass
	public static void modules() throws Exception {
		// Must run first, because b is only set afterwards and the sql and infolet helpers depend
		// on that setup.
		ReportsTest.modules();
		b = ReportsTest.b;
		// The two Metal rows (40 and 25) and the Other row (3) let one run check a filter, a group
		// total of 65 and a descending sort.
		ReportsTest.sql("CREATE TABLE WEBG_PARTS (ITEM VARCHAR2(20), KIND VARCHAR2(20), QUANTITY NUMBER(9))");
		ReportsTest.sql("INSERT INTO WEBG_PARTS VALUES ('Bolt', 'Metal', 40)");
		ReportsTest.sql("INSERT INTO WEBG_PARTS VALUES ('Nut', 'Metal', 25)");
		ReportsTest.sql("INSERT INTO WEBG_PARTS VALUES ('Glue', 'Other', 3)");
		metric = ReportsTest.infolet(b, "Parts", ReportsTest.app, "select item, kind, quantity from webg_parts", "");
	}

	/** Posts the wizard page's form with the changes; expects the next page (302) or stays (200). */
	static void next(String page, int status, String... changes) throws Exception {
		// When the assertion fails, the body is printed as its message, so a refused step shows
		// the page with the error.
		b.post(page, b.form(page, changes));
		assertEquals(b.body, status, b.status);
		// Only a 302 is followed, so that b.body then holds the next wizard page; after a 200,
		// b.body is the refused page, which the caller inspects.
		if (status == 302)
			b.page(b.location);
	}

	@Test(timeout = 180000)
	public void groupReportIsDesignedPageByPage() throws Exception {
		b.page("Reportswizardtitle?REPORT_ID=-1&cache_wiz=no&page=1&SEARCH_NAME=");
		// An empty REPORT_NAME is refused and the page stays put with the required fields marked.
		next("Reportswizardtitle", 200, "REPORT_NAME=", "REPORT_TITLE=Parts by kind", "REPORT_STYLE=4", "METRIC_NAME=Parts", "METRIC_ID=" + metric, "button=NEXT");
		WebSession.contains(b.body, "Fill in the fields marked *.", "<b>Name *</b>");
		next("Reportswizardtitle", 302, "REPORT_NAME=Parts by kind", "REPORT_TITLE=Parts by kind", "REPORT_STYLE=4", "METRIC_NAME=Parts",
			"METRIC_ID=" + metric, "button=NEXT");
		// The columns page lists the infolet's columns in select order, so KIND is column 2.
		WebSession.contains(b.body, "<option value=\"2\">KIND</option>");
		// Posting with no report columns is refused, which checks the columns page's own rule.
		next("Reportswizardcolumns", 200, "-METRIC_COLUMNS", "-REPORT_COLUMNS", "button=NEXT");
		WebSession.contains(b.body, "Choose at least one column.");
		next("Reportswizardcolumns", 302, "-METRIC_COLUMNS", "REPORT_COLUMNS=1", "REPORT_COLUMNS+=2", "REPORT_COLUMNS+=3", "button=NEXT");
		// For this report style the columns page leads to the grouping page.
		assertTrue(b.body, b.body.contains("action=\"Reportswizardgroup\""));
		next("Reportswizardgroup", 200, "-REPORT_COLUMNS_G", "button=NEXT");
		WebSession.contains(b.body, "Choose at least one grouping column.");
		// A grouping column is required; the empty post just before this one checks that rule.
		next("Reportswizardgroup", 302, "-REPORT_COLUMNS_G", "GROUP_COLUMNS=2,1,1,3", "button=NEXT");
		next("Reportswizardtotals", 302, "-REPORT_COLUMNS", "TOTAL_COLUMNS=3,2", "TOTAL_COLUMNS+=1,1", "button=NEXT");
		// The sort set here is checked after the run, where Bolt (40) comes before Nut (25).
		next("Reportswizardsort", 302, "-REPORT_COLUMNS", "SORT_COLUMNS=-3", "button=NEXT");
		// The headers page shows the default total label sum and links to the number-format
		// pop-up.
		WebSession.contains(b.body, "name=\"TOTAL_LABEL\" value=\"sum\"", "Repformatnumpopup");
		WebSession.contains(b.page("Repformatnumpopup?column_name=2"), "DISPLAY_CODE");
		WebSession.contains(b.page("Repformatdatepopup?column_name=2"), "<option>MM/DD/YYYY      (11/03/2000)</option>");
		WebSession.contains(b.page("Repformattextpopup?column_name=0"), "<option>ALL CAPS</option>");
		b.page("Reportswizardheaders?REPORT_ID=-1&page=1&SEARCH_NAME=");
		// The headers form is kept as a string so that it can be posted twice with different
		// edits.
		String headers = b.form("Reportswizardheaders", "button=NEXT");
		// Clearing ITEM's label is refused, because every column needs one.
		b.post("Reportswizardheaders", headers.replaceFirst("COLUMN_LABEL=ITEM", "COLUMN_LABEL="));
		WebSession.contains(b.body, "Every column needs a label.");
		// The lookahead (?!.*DISPLAY_CODE) makes the first replaceFirst change only the last
		// DISPLAY_CODE=0, and the total label becomes Total, which appears as Total 65.0 after the
		// run.
		b.post("Reportswizardheaders", headers.replaceFirst("COLUMN_LABEL=QUANTITY", "COLUMN_LABEL=Quantity")
			.replaceFirst("(DISPLAY_CODE=0&URL_LABEL=&)(?!.*DISPLAY_CODE)", "DISPLAY_CODE=TFFF1&URL_LABEL=&").replace("TOTAL_LABEL=sum", "TOTAL_LABEL=Total"));
		assertEquals(b.body, 302, b.status);
		b.page(b.location);

		// a filter with a parameter, made in its pop-ups: the parameters pop-up opened from the filter's
		b.page("Reportsfilterwizard?REPORT_ID=-1&x_metric_id=" + metric);
		String filter = b.form("Reportsfilterwizard", "filter_name=Enough", "expression=QUANTITY > :least",
			"x_param_string=$delimiter_cent$least$delimiter_pound$3$delimiter_cent$");
		// The parameters pop-up reads the name least from the expression and prefills it.
		WebSession.contains(b.page("Reportswizardfilterparams?REPORT_ID=-1&FILTER_INDEX=-1&filter_count=0&expression=QUANTITY+%3E+%3Aleast"
			+ "&PARAM_STRING=%24delimiter_cent%24least%24delimiter_pound%241%24delimiter_cent%24"), "name=\"x_param_name0\" value=\"least\"");
		// least is saved as a mandatory type 3 parameter with the default 10 and the label At
		// least; being mandatory is why the run marks it with *.
		b.post("Reportswizardfilterparams", b.form("Reportswizardfilterparams", "x_param_type0=3", "x_param_value0=10", "x_param_desc0=At least",
			"x_param_mandatory0=Y"));
		assertEquals(b.body, 302, b.status);
		// The filter form, filled before the pop-up, is posted only now, after the parameter has
		// been saved.
		b.post("Reportsfilterwizard", filter);
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Reportswizardfilters?REPORT_ID=-1&page=1&SEARCH_NAME="), ">Enough</a></td><td>QUANTITY &gt; :least</td>");

		// a colour condition (a name used twice is refused), applied to the quantity
		b.page("Reportscolorcondwizard?REPORT_ID=-1&x_metric_id=" + metric);
		// The condition Big marks quantities above 30; of the rows the run keeps, only Bolt's 40
		// meets it.
		b.post("Reportscolorcondwizard", b.form("Reportscolorcondwizard", "filter_name=Big", "expression=QUANTITY > 30"));
		assertEquals(b.body, 302, b.status);
		b.page("Reportscolorcondwizard?REPORT_ID=-1&x_metric_id=" + metric);
		// The second Big is refused because its name is taken, and the list afterwards still shows
		// the first expression.
		b.post("Reportscolorcondwizard", b.form("Reportscolorcondwizard", "filter_name=Big", "expression=QUANTITY > 35"));
		WebSession.contains(b.body, "A colour condition of that name exists already.");
		WebSession.contains(b.page("Reportsmanagecolorconds?REPORT_ID=-1"), ">Big</a></td><td>QUANTITY &gt; 30</td>");
		// The apply page shows Big as a column head and offers column 3 with the checkbox value
		// 3.0, which the next post checks.
		WebSession.contains(b.page("Reportsapplycolorconds?REPORT_ID=-1"), "<th>Big</th>", "value=\"3.0\"");
		b.post("Reportsapplycolorconds", b.form("Reportsapplycolorconds", "cond_check=3.0"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Colorselectionpopupmultirow?targetvalue=fillColor0&targettype=fill"), "elements['fillColor0'].value = '10'");
		b.page("Reportswizardcolor?REPORT_ID=-1&page=1&SEARCH_NAME=");
		WebSession.contains(b.body, "<td>QUANTITY</td><td>Big</td>");
		// The text and fill colours chosen here show in the run as #333399 text on #FF6600 in
		// Bolt's quantity cell.
		next("Reportswizardcolor", 302, "textColor0=5", "fillColor0=10", "button=NEXT");
		b.post("Reportswizarddisplay", b.form("Reportswizarddisplay", "button=SAVENRUN"));
		String id = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Parts by kind");
		// SAVENRUN redirects to the reports list with RUN_REPORT_ID set to the saved report.
		assertTrue(b.location, b.location.contains("Reports?") && b.location.contains("RUN_REPORT_ID=" + id));

		// the run asks for the filter's parameter; the rows are filtered, grouped, sorted, coloured and totalled
		String popup = b.page("Reportsstart?REPORT_ID=" + id);
		// Running first asks for the mandatory parameter and offers its default of 10.
		WebSession.contains(popup, "At least *", "name=\"DEFAULT_VALUE\" value=\"10\"");
		// With 20, Glue (3) is filtered out, Bolt and Nut remain under KIND Metal and total 65.0,
		// and only Bolt's cell is coloured.
		b.post("Reportsstart", b.form("Reportsstart", "DEFAULT_VALUE=20"));
		String page = b.body;
		WebSession.contains(page, "<b>KIND Metal</b>", "<td align=\"left\">Bolt</td><td align=\"right\" style=\"color: #333399; background-color: #FF6600\">40.0</td>",
			"<td align=\"right\">25.0</td>", "<b>Total 65.0</b>");
		assertTrue(page, page.indexOf(">Bolt<") < page.indexOf(">Nut<") && !page.contains(">Glue<"));

		// a search condition on the columns narrows the rows; one that reaches past its brackets is refused
		b.page("Reportsstart?REPORT_ID=" + id);
		// The search condition is appended to the form post, and only Bolt passes it.
		b.post("Reportsstart", b.form("Reportsstart", "DEFAULT_VALUE=20") + "&SEARCH_COND=ITEM+%3D+%27Bolt%27");
		assertTrue(b.body, b.body.contains(">Bolt<") && !b.body.contains(">Nut<"));
		b.page("Reportsstart?REPORT_ID=" + id);
		// This condition closes its bracket early to add an OR branch; it is refused, and Glue,
		// which the branch would bring in, stays hidden.
		b.post("Reportsstart", b.form("Reportsstart", "DEFAULT_VALUE=20") + "&SEARCH_COND=ITEM+%3D+%27Bolt%27%29+OR+%28ITEM+%3D+%27Glue%27");
		WebSession.contains(b.body, "The search condition is not valid.");
		assertTrue(b.body, !b.body.contains(">Glue<"));
	}

	@Test(timeout = 180000)
	public void colouredReportIsPrintedAsPdf() throws Exception {
		b.page("Reportswizardtitle?REPORT_ID=-1&cache_wiz=no&page=1&SEARCH_NAME=");
		next("Reportswizardtitle", 302, "REPORT_NAME=Parts in colour", "REPORT_TITLE=Parts in colour", "METRIC_NAME=Parts", "METRIC_ID=" + metric,
			"button=NEXT");
		// Only ITEM and QUANTITY are chosen, so QUANTITY is column 3 for the colour condition.
		next("Reportswizardcolumns", 302, "-METRIC_COLUMNS", "REPORT_COLUMNS=1", "REPORT_COLUMNS+=3", "button=NEXT");
		b.page("Reportscolorcondwizard?REPORT_ID=-1&x_metric_id=" + metric);
		b.post("Reportscolorcondwizard", b.form("Reportscolorcondwizard", "filter_name=Low", "expression=QUANTITY < 30"));
		// a condition renamed to a name in use is refused and keeps its name; then it is deleted
		b.page("Reportscolorcondwizard?REPORT_ID=-1&x_metric_id=" + metric);
		b.post("Reportscolorcondwizard", b.form("Reportscolorcondwizard", "filter_name=High", "expression=QUANTITY > 100"));
		// x_filter_index=1 opens the second condition, High, for editing, and renaming it to Low
		// is refused.
		b.page("Reportscolorcondwizard?REPORT_ID=-1&x_metric_id=" + metric + "&x_filter_index=1");
		b.post("Reportscolorcondwizard", b.form("Reportscolorcondwizard", "filter_name=Low"));
		WebSession.contains(b.body, "A colour condition of that name exists already.");
		WebSession.contains(b.page("Reportsmanagecolorconds?REPORT_ID=-1"), ">High</a></td><td>QUANTITY &gt; 100</td>");
		// Deleting index 1 removes High, so only Low is applied to column 3.
		b.post("Reportsmanagecolorconds", b.form("Reportsmanagecolorconds", "CONDITION_INDEX=1"));
		b.page("Reportsapplycolorconds?REPORT_ID=-1");
		b.post("Reportsapplycolorconds", b.form("Reportsapplycolorconds", "cond_check=3.0"));
		b.page("Reportswizardcolor?REPORT_ID=-1&page=1&SEARCH_NAME=");
		next("Reportswizardcolor", 302, "textColor0=5", "fillColor0=10", "button=NEXT");
		b.post("Reportswizarddisplay", b.form("Reportswizarddisplay", "button=SAVENRUN"));
		String id = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Parts in colour");

		// the low quantities coloured, one of them on a shaded row of the PDF
		String page = b.page("Reportsstart?REPORT_ID=" + id);
		// Nut's 25 is below 30 and so is shown in the condition's colours.
		WebSession.contains(page, "style=\"color: #333399; background-color: #FF6600\">25</td>");
		b.page(ReportsexportTest.link(page, "Reportsprintpopup"));
		b.post("Reportsprintpopup", b.form("Reportsprintpopup", "PAGE_ORIENTATION=portrait"));
		assertEquals(b.body, 302, b.status);
		// The print pop-up redirects to the PDF, and ReportsexportTest.pdfText gives its text, in
		// which each item name appears in brackets.
		String pdf = ReportsexportTest.pdfText(b.page(b.location));
		assertTrue(pdf, pdf.contains("(Bolt)") && pdf.contains("(Nut)") && pdf.contains("(Glue)"));
	}

	@Test(timeout = 180000)
	public void columnAfterADocumentColumnShowsItsText() throws Exception {
		b.page("Reportswizardtitle?REPORT_ID=-1&cache_wiz=no&page=1&SEARCH_NAME=");
		next("Reportswizardtitle", 302, "REPORT_NAME=Parts documents", "REPORT_TITLE=Parts documents", "METRIC_NAME=Parts", "METRIC_ID=" + metric,
			"button=NEXT");
		next("Reportswizardcolumns", 302, "-METRIC_COLUMNS", "REPORT_COLUMNS=1", "REPORT_COLUMNS+=3", "button=NEXT");
		b.page("Reportswizardheaders?REPORT_ID=-1&page=1&SEARCH_NAME=");
		// the item shown as a document to download
		b.post("Reportswizardheaders", b.form("Reportswizardheaders", "button=9").replaceFirst("DISPLAY_CODE=0&", "DISPLAY_CODE=6&"));
		assertEquals(b.body, 302, b.status);
		b.page(b.location);
		b.post("Reportswizarddisplay", b.form("Reportswizarddisplay", "button=SAVENRUN"));
		String id = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Parts documents");
		// The QUANTITY column after the document column still shows its plain value 40.
		WebSession.contains(b.page("Reportsstart?REPORT_ID=" + id), "<td align=\"right\">40</td>");
	}

	@Test(timeout = 180000)
	public void crossTabReportIsDesigned() throws Exception {
		b.page("Reportswizardtitle?REPORT_ID=-1&cache_wiz=no&page=1&SEARCH_NAME=");
		next("Reportswizardtitle", 302, "REPORT_NAME=Parts matrix", "REPORT_TITLE=Parts matrix", "REPORT_STYLE=2", "METRIC_NAME=Parts",
			"METRIC_ID=" + metric, "button=NEXT");
		// These changes clear the four column lists and set the horizontal and vertical columns;
		// both posts share them, and only the second adds a data column.
		String[] lists = { "-METRIC_COLUMNS", "-HORIZONTAL_COLUMNS", "-VERTICAL_COLUMNS", "-DATA_COLUMNS", "HORIZONTAL_COLUMNS=2,1", "VERTICAL_COLUMNS=1,1" };
		// Without a data column the cross-tab page refuses the post.
		next("Reportswizardcrosstabcolumns", 200, concat(lists, "button=SAVE"));
		WebSession.contains(b.body, "Choose one data column.");
		next("Reportswizardcrosstabcolumns", 302, concat(lists, "DATA_COLUMNS=3", "button=SAVE"));
		String id = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Parts matrix");
		String page = b.page("Reportsstart?REPORT_ID=" + id);
		// KIND values become column heads and each ITEM a row, and a cell with no matching row
		// stays empty.
		WebSession.contains(page, "<th>Metal</th><th>Other</th>", "<tr><td align=\"left\">Bolt</td><td align=\"right\">40</td><td align=\"right\"></td></tr>",
			"<tr><td align=\"left\">Glue</td><td align=\"right\"></td><td align=\"right\">3</td></tr>");
		// a search condition on the columns narrows the rows; one that reaches past its brackets is refused
		page = b.page("Reportsstart?REPORT_ID=" + id + "&SEARCH_COND=KIND+%3D+%27Other%27");
		assertTrue(page, page.contains(">Glue<") && !page.contains(">Bolt<"));
		// A condition that closes its bracket early is refused, as in the group report.
		WebSession.contains(b.page("Reportsstart?REPORT_ID=" + id + "&SEARCH_COND=KIND+%3D+%27Other%27%29+OR+%28KIND+%3D+%27Metal%27"),
			"The search condition is not valid.");

		// saved as a new report and run: the new report is the one run
		b.page("Reportswizardtitle?REPORT_ID=" + id + "&cache_wiz=no&page=1&SEARCH_NAME=");
		// SAVENEWNRUN stores a copy under the new name and runs the copy, not the report that was
		// opened.
		b.post("Reportswizardtitle", b.form("Reportswizardtitle", "REPORT_NAME=Parts matrix again", "button=SAVENEWNRUN"));
		String again = WebSession.queryOne("SELECT REPORT_ID FROM SI_REPORTS_T WHERE REPORT_NAME = ?", "Parts matrix again");
		assertTrue(b.location, b.location.contains("Reports?") && b.location.contains("RUN_REPORT_ID=" + again));
	}

	@Test(timeout = 60000)
	public void infoletParameterAndHeaderPopupsHandBackTheirStrings() throws Exception {
		b.page("Bringfilterparammetricpopup?count=0&x_query_flag=&increment=N&expression=&x_param_string=");
		// Type 2 with a value that is not a date is refused with Invalid date.
		b.post("Bringfilterparammetricpopup", b.form("Bringfilterparammetricpopup", "x_parm_name1=since", "x_parm_type1=2", "x_parm_value1=someday",
			"action=SUBMIT"));
		WebSession.contains(b.body, "Invalid date.");
		b.post("Bringfilterparammetricpopup", b.form("Bringfilterparammetricpopup", "x_parm_name1=least", "x_parm_type1=3", "x_parm_value1=5",
			"action=SUBMIT"));
		// A valid parameter closes the pop-up and hands back a delimited parameter string to the
		// caller's x_param_string field.
		WebSession.contains(b.body, "if (\"CLOSE_POPUP\" == \"CLOSE_POPUP\")", "x_param_string.value = \"$delimiter_cent$least$delimiter_pound$3$delimiter_pound$5");
		// The headers pop-up gets a one-header string, URL-encoded, and splits it into a name
		// field (Accept) and a value field (text/html).
		String headers = b.page("Bringheaderpopup?x_flag=2&count=0&x_param_string=" + java.net.URLEncoder.encode("Accept\u00a3text/html\u00a2", "UTF-8"));
		WebSession.contains(headers, "<h3>Headers for Infolet</h3>", "name=\"x_parm_name1\" value=\"Accept\"", "name=\"x_parm_value1\" value=\"text/html\"");
	}

	/**
	 * Returns a new array with a's items followed by b's, so the shared lists above stay unchanged
	 * between the two posts.
	 */
	static String[] concat(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
