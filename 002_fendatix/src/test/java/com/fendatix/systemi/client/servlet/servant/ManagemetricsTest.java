/*
 * Tests the infolet pages. They cover creation through the one-page form (Getcreatemetrics) and
 * through the type steps (Createmetrics, then a type page), composite infolets, editing of details
 * and parameters, the licensed ready count and the Unimplement pop-up. Each test signs on, posts
 * forms and checks the database with queries. Rows a test needs from processing it does not run
 * are written directly into SI_METRIC_COLUMNS, SI_ACTIONS or SI_METRICS_T. The helpers validated
 * and box serve the ready-count and Unimplement tests: validated gives the id of a validated
 * infolet, and box finds that infolet's checkbox on the list. A 302 marks a stored save, and a 200
 * a form returned with its message.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.TestController;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Row 36, infolets: a new SQL infolet is stored through the infolet procedure and listed by
 * Managemetricstest with its links.
 */
public class ManagemetricsTest {

	/** The fields of Getcreatemetrics but the name. */
	static final String CREATE = "x_ready_flag=N&x_enterprise_name=SYSTEMI&x_validate_flag=A&x_created_by=1&x_updated_by=1&x_search_name1=&x_search_name2="
		+ "&x_metric_list_page=1&x_description=Open+orders&x_application=0&x_mode=1&x_output_type=1&x_category=&x_param_flag=N"
		+ "&x_expression=select+1+from+dual&x_archive=N&x_arch_interval=0&x_interval_flag=2"
		+ "&x_start_date_DAY=1&x_start_date_MONTH=1&x_start_date_YEAR=2026&x_start_date_HOUR=10&x_start_date_MINUTE=0"
		+ "&x_start_date_SECOND=0&x_start_date_AMPM=AM&x_end_date_DAY=&x_end_date_MONTH=&x_end_date_YEAR=&x_end_date_HOUR="
		+ "&x_end_date_MINUTE=&x_end_date_SECOND=&x_end_date_AMPM=AM&submit=Create";

	@Test
	public void createdInfoletIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Getcreatemetrics"), "name=\"x_metric_name\"", "name=\"x_start_date_DAY\"");

		String form = CREATE;
		// The name is left empty, so the form comes back with 200 and its message.
		b.post("Getcreatemetrics", form + "&x_metric_name=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatemetrics", form + "&x_metric_name=Open+orders");
		assertEquals(b.body, 302, b.status);
		// A stored infolet redirects to the Managemetricstest list.
		assertTrue(b.location, b.location.contains("Managemetricstest?"));
		// The URL-encoded expression select+1+from+dual is stored decoded, as "select 1 from
		// dual".
		assertEquals("select 1 from dual", WebSession.queryOne("SELECT METRIC_SQL FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Open orders"));

		// The list's link is matched as rendered in HTML, with &amp; between its parameters.
		WebSession.contains(b.page("Managemetricstest"), "<td>Open orders</td>", "Editmetrictypes?x_metric_type=1&amp;x_metric_category=&amp;x_metric_name=Open+orders");
	}

	/**
	 * Row 36, an infolet by type: the common fields (Createmetrics) lead on to the SQL details
	 * (Createsqlmetrics, x_flag=initial), which refuse an empty expression and then store the
	 * infolet; the infolet list shows its Columns link.
	 */
	@Test
	public void infoletIsCreatedByType() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Managemetricstest"), "Createmetrics?x_flag=initial");
		WebSession.contains(b.page("Createmetrics?x_flag=initial"), "name=\"x_flag\" value=\"initial\"");
		// The first step posts only the common fields, with type 1. The answer is a redirect to
		// the SQL details step.
		b.post("Createmetrics", "x_flag=initial&x_metric_id=&x_metric_type=1&infolet_result_size=&x_category=&x_output_type=1&x_description="
			+ "&x_metric_name=Open+orders+by+type&x_start_date_MONTH=1&x_start_date_DAY=1&x_start_date_YEAR=2026&x_start_date_HOUR=10"
			+ "&x_start_date_MINUTE=0&x_start_date_SECOND=0&x_start_date_AMPM=AM&x_end_date_MONTH=&x_end_date_DAY=&x_end_date_YEAR="
			+ "&x_end_date_HOUR=&x_end_date_MINUTE=&x_end_date_SECOND=&x_end_date_AMPM=AM&submit=Save");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Createsqlmetrics?x_flag=initial"));
		// The SQL step must offer the expression, the submit flag and the parameter string fields
		// that the posts below fill.
		WebSession.contains(b.page(b.location), "name=\"x_expression\"", "name=\"x_submit\" value=\"yes\"", "name=\"x_param_string\"");

		// The details form is written out by hand, so every hidden field the page expects is
		// listed here. Each post appends only x_expression.
		String form = "x_incremental=&x_page=2&x_ready_flag=N&x_enterprise_name=SYSTEMI&x_validate_flag=A&x_created_by=1&x_updated_by=1"
			+ "&x_metric_id=&x_application=0&x_mode=1&x_param_flag=N&x_interval_flag=2&x_arch_interval=5&x_max_result_records_xml=&x_archive=Y"
			+ "&submit=1&x_param_string=&x_param_string_iname=&x_param_string_outflag=no&x_param_string_changeflag=no"
			+ "&x_submit=yes&x_submit=no&x_flag=initial";
		// An empty expression is refused with 200, and the page marks the field as required.
		b.post("Createsqlmetrics", form + "&x_expression=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Expression *");
		// Each %2C decodes to a comma, so the stored SQL reads "select 1 a, 2 b, 3 c from dual".
		b.post("Createsqlmetrics", form + "&x_expression=select+1+a%2C+2+b%2C+3+c+from+dual");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Open orders by type");
		assertEquals("select 1 a, 2 b, 3 c from dual", WebSession.queryOne("SELECT METRIC_SQL FROM SI_METRICS_T WHERE METRIC_ID = ?", id));

		// One column row is inserted for each of the three selected values, with sequences 1 to 3
		// and names C1 to C3.
		java.sql.Connection cn = java.sql.DriverManager.getConnection(com.fendatix.systemi.server.common.TestController.DBURL, "sa", "");
		try {
			for (int i = 1; i <= 3; i++)
				cn.createStatement().executeUpdate("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, COLUMN_TYPE, USER_COLUMN_NAME,"
					+ " AXIS_NUM, USER_ID) VALUES (" + id + ", " + i + ", 'C" + i + "', '1', 'C" + i + "', 1, 1)");
		} finally {
			cn.close();
		}
		// The list links the infolet's columns page with x_incr_flag=Y.
		WebSession.contains(b.page("Managemetricstest"), "Managemetriccolumns?x_incr_flag=Y&amp;x_metric_type=1&amp;x_metric_category=&amp;x_metric_name=Open+orders+by+type");
	}

	/**
	 * Row 37, composite infolets: a new composite infolet without a name is refused, then stored;
	 * the old infolet list links it to its editor, which saves its expression.
	 */
	@Test
	public void compositeInfoletIsCreatedAndEdited() throws Exception {
		WebSession b = WebSession.signOn();
		// The older list must link to the composite create page.
		WebSession.contains(b.page("Managemetrics"), "Bringcreatecompositemetric?");
		WebSession.contains(b.page("Bringcreatecompositemetric"), "name=\"composite_metric\"");
		String dates = "&x_start_MONTH=1&x_start_DAY=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_MONTH=&x_end_DAY=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM";
		// The expression starts empty at creation, and the name is appended separately to each
		// post.
		String form = "EnterpriseName=SYSTEMI&createdby=1&lastupdatedby=1&MetricReadyFlag=N&MetricValidateFlag=N&sqlready=Y&search1=&search12="
			+ "&ApplicationName=0&Description=d&MetricOutputType=1&MetricRunMode=1&cat_code=1&ArchiveFlag=N&composite_metric=" + dates + "&submit=Create";
		// An empty MetricName is refused with 200.
		b.post("Bringcreatecompositemetric", form + "&MetricName=");
		assertEquals(b.body, 200, b.status);
		b.post("Bringcreatecompositemetric", form + "&MetricName=Stock+total");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Stock total");

		// The editor is reached by id and shows the stored name.
		WebSession.contains(b.page("Getcompositemetricdata?x_metric_id=" + id + "&Metricid=" + id + "&page=1"), "name=\"MetricName\" value=\"Stock total\"");
		// The edit sets the expression to %5BOpen+orders%5D.A, which decodes to "[Open orders].A".
		String edit = "Metricid=" + id + "&MetricId=" + id + "&ApplicationName=0&ApplicationNameScreen=&EnterpriseName=SYSTEMI&createdby=1"
			+ "&lastupdatedby=1&MetricReadyFlag=N&MetricValidateFlag=N&sqlready=Y&page=1&search1=&search12=&MetricName=Stock+total&Description=d"
			+ "&MetricOutputType=1&MetricRunMode=1&cat_code=1&ArchiveFlag=N&composite_metric=%5BOpen+orders%5D.A";
		// an end before the start is refused and nothing is saved
		b.post("Getcompositemetricdata", edit + dates.replace("x_end_MONTH=&x_end_DAY=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=",
			"x_end_MONTH=12&x_end_DAY=1&x_end_YEAR=2025&x_end_HOUR=10&x_end_MINUTE=0&x_end_SECOND=0") + "&submit=Save");
		// A refused save must leave the expression unchanged.
		WebSession.contains(b.body, "The end date must be after the start date.");
		assertTrue(!"[Open orders].A".equals(WebSession.queryOne("SELECT COMPOSITE_EXPRESSION FROM SI_METRICS_T WHERE METRIC_ID = ?", id)));
		// The same edit, with the end date left empty, is accepted.
		b.post("Getcompositemetricdata", edit + dates + "&submit=Save");
		assertEquals(b.body, 302, b.status);
		assertEquals("[Open orders].A", WebSession.queryOne("SELECT COMPOSITE_EXPRESSION FROM SI_METRICS_T WHERE METRIC_ID = ?", id));
		// The older list links to the composite editor by the infolet's id.
		WebSession.contains(b.page("Managemetrics"), "Getcompositemetricdata?x_metric_id=" + id + "&Metricid=" + id);
	}

	@Test
	public void compositeInfoletEndingBeforeItStartsIsNotCreated() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Bringcreatecompositemetric");
		// The start is 1 June 2026 and the end 1 January 2026, so creation must fail.
		b.post("Bringcreatecompositemetric", "EnterpriseName=SYSTEMI&createdby=1&lastupdatedby=1&MetricReadyFlag=N&MetricValidateFlag=N&sqlready=Y"
			+ "&search1=&search12=&ApplicationName=0&Description=d&MetricOutputType=1&MetricRunMode=1&cat_code=1&ArchiveFlag=N&composite_metric="
			+ "&x_start_MONTH=6&x_start_DAY=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_MONTH=1&x_end_DAY=1&x_end_YEAR=2026&x_end_HOUR=10&x_end_MINUTE=0&x_end_SECOND=0&x_end_AMPM=AM&submit=Create&MetricName=Backdated+total");
		WebSession.contains(b.body, "The end date must be after the start date.");
		// No row exists under that name after the refusal.
		assertNull(WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Backdated total"));
	}

	/**
	 * Row 36, the licensed count of ready infolets (MAX_METRICS, handed to the portal as the licence would):
	 * "Make ready" of two validated infolets past the count is refused with the page's pop-up, of one within it done.
	 */
	@Test
	public void makingReadyPastTheLicensedCountIsRefused() throws Exception {
		WebSession b = WebSession.signOn();
		String[] ids = { validated(b, "Licensed one"), validated(b, "Licensed two") };
		// The limit is changed on the Properties object the test reads here, and put back in
		// finally so that later tests see the original value.
		Properties licence = TestController.start().getPrivateProperties();
		String max = licence.getProperty("MAX_METRICS");
		// This counts the ready infolets that are not tied to an alert, task or threshold.
		int ready = Integer.parseInt(WebSession.queryOne("SELECT COUNT(*) FROM SI_METRICS WHERE ALERT_ID IS NULL AND TASK_ID IS NULL"
			+ " AND THRESHOLD_ID IS NULL AND METRIC_READY_FLAG = 'Y'"));
		// The limit is set one above the ready count. If 4 are ready, the limit is 5: choosing two
		// would make 6 and is refused, while choosing one makes 5 and is allowed.
		licence.setProperty("MAX_METRICS", String.valueOf(ready + 1));
		try {
			String list = b.page("Managemetricstest?x_search_name1=Licensed*");
			b.post("Managemetricstest", b.form("Managemetricstest", box(list, ids[0]), box(list, ids[1]), "submit=Make ready"));
			assertEquals(b.body, 200, b.status);
			// With 4 ready, the expected text is "Only 5 infolets may be ready; 4 are ready and 2
			// more were chosen."
			WebSession.contains(b.body, "Only " + (ready + 1) + " infolets may be ready; " + ready + " are ready and 2 more were chosen.");
			// A refusal makes neither chosen infolet ready.
			assertEquals("N", WebSession.queryOne("SELECT METRIC_READY_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", ids[0]));

			// The list is fetched again, so the box names match the page the next post comes from.
			list = b.page("Managemetricstest?x_search_name1=Licensed*");
			b.post("Managemetricstest", b.form("Managemetricstest", box(list, ids[1]), "submit=Make ready"));
			assertEquals(b.body, 302, b.status);
			assertEquals("Y", WebSession.queryOne("SELECT METRIC_READY_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", ids[1]));
		} finally {
			licence.setProperty("MAX_METRICS", max);
		}
	}

	/** Row 36: the pop-up of a ready infolet's In use mark (Unimplement) lists what uses it five at a time. */
	@Test
	public void unimplementListsWhatUsesTheInfoletPageByPage() throws Exception {
		WebSession b = WebSession.signOn();
		String id = validated(b, "Used one");
		String list = b.page("Managemetricstest?x_search_name1=Used*");
		b.post("Managemetricstest", b.form("Managemetricstest", box(list, id), "submit=Make ready"));
		// Six actions, with ids 9101 to 9106, are made to use the infolet, so the pop-up needs two
		// pages.
		for (int i = 1; i <= 6; i++)
			ReportsTest.sql("INSERT INTO SI_ACTIONS (ENTERPRISE_ID, ACTION_ID, ACTION_NAME, ACTION_TYPE, METRIC_ID, CREATED_BY) VALUES (1, "
				+ (9100 + i) + ", 'Uses it " + i + "', 1, " + id + ", 1)");
		String first = b.page("Unimplement?x_metric_id=" + id);
		// Splitting on the cell prefix gives one more piece than there are matches. Six pieces
		// mean five rows on the first page.
		assertEquals(first, 5, first.split("<td>Uses it ").length - 1);
		Matcher next = Pattern.compile("href=\"(Unimplement\\?page=2[^\"]*)\"").matcher(first);
		assertTrue(first, next.find());
		// The next-page link is unescaped before it is requested. That page holds the sixth
		// action.
		String second = b.page(next.group(1).replace("&amp;", "&"));
		assertEquals(second, 1, second.split("<td>Uses it ").length - 1);
		WebSession.contains(second, "<td>SYSTEMI</td><td>Action</td>");
	}

	/** An SQL infolet made on Getcreatemetrics, validated with one column as the type page's validation leaves it; its id. */
	private static String validated(WebSession b, String name) throws Exception {
		// The infolet is made through the session helper, and one column row is added for it.
		String id = b.infolet(name, 1);
		ReportsTest.sql("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, COLUMN_TYPE, USER_COLUMN_NAME,"
			+ " AXIS_NUM, USER_ID) VALUES (" + id + ", 1, 'A', '1', 'A', 1, 1)");
		// The flag is set directly, so the infolet counts as validated without any validation
		// having run.
		ReportsTest.sql("UPDATE SI_METRICS_T SET METRIC_VALIDATED_FLAG = 'Y' WHERE METRIC_ID = " + id);
		return id;
	}

	/** The infolet's "Make ready" box on the list, ticked. */
	private static String box(String list, String id) {
		// The box name carries a row number, so it is found by the infolet's id as its value.
		Matcher box = Pattern.compile("name=\"(checkname\\d+)\" value=\"" + id + "\"").matcher(list);
		assertTrue(list, box.find());
		return box.group(1) + "=" + id;
	}

	/**
	 * Row 36, an infolet's details: the infolet list's Details links open the SQL and the Java-class
	 * details, which refuse an empty required field and store a change that the page shows again.
	 */
	@Test
	public void infoletDetailsAreChanged() throws Exception {
		WebSession b = WebSession.signOn();
		// Each row lists the metric type, its create page, its details page, its required field,
		// the new value and the refusal label.
		String[][] types = { { "1", "Createsqlmetrics", "Editsqldetails", "x_expression", "select 2 b from dual", "Expression *" },
			{ "5", "Createjavametrics", "Editjavadetails", "x_classname_xml", "com.example.Stock", "Classname xml *" } };
		for (int i = 0; i < types.length; i++) {
			String[] t = types[i];
			b.page("Createmetrics?x_flag=initial");
			// The first step's form is posted with only the type and a name that is unique per
			// type.
			b.post("Createmetrics", b.form("Createmetrics", "x_metric_type=" + t[0], "x_metric_name=Details " + t[0], "submit=Save"));
			b.page(WebSession.path(b.location));
			// The same field values are given for both type pages, along with an archive interval
			// and the submit flag.
			b.post(t[1], b.form(t[1], "x_expression=select 1 a from dual", "x_classname_xml=a.B", "x_method_xml=m", "x_url_xml=file:/tmp/a.jar",
				"x_arch_interval=5", "x_submit=yes"));
			assertEquals(b.body, 302, b.status);
			String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Details " + t[0]);
			// The link is built as rendered, with &amp;. It is unescaped before it is requested.
			String link = t[2] + "?x_metric_type=" + t[0] + "&amp;x_metric_category=2&amp;x_metric_name=Details+" + t[0] + "&amp;x_metric_id=" + id;
			WebSession.contains(b.page("Managemetricstest"), link);
			// Before any change, the details page shows run mode 1 (On Request) selected and
			// archive Yes ticked.
			WebSession.contains(b.page(link.replace("&amp;", "&")), "<option value=\"1\" selected>On Request</option>", "value=\"Y\" checked> Yes");
			// Emptying the type's required field is refused, and the page shows that field's
			// label.
			b.post(t[2], b.form(t[2], t[3] + "=", "submit=Save"));
			assertEquals(b.body, 200, b.status);
			WebSession.contains(b.body, t[5]);
			// The new value and archive N are both stored, and the reopened page shows them.
			b.post(t[2], b.form(t[2], t[3] + "=" + t[4], "x_archive=N", "submit=Save"));
			assertEquals(b.body, 302, b.status);
			WebSession.contains(b.page(link.replace("&amp;", "&")), "name=\"" + t[3] + "\" value=\"" + t[4] + "\"", "value=\"N\" checked> No");
		}
	}

	/**
	 * Row 36, an infolet's parameters on its details page: its Parameters button opens the parameter
	 * pop-up (Bringparammetricpopup); the two parameters the pop-up writes into the page are stored
	 * and shown again, in the page and in the pop-up opened from it.
	 */
	@Test
	public void infoletParametersAreChangedOnItsDetails() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Createmetrics?x_flag=initial");
		b.post("Createmetrics", b.form("Createmetrics", "x_metric_type=1", "x_metric_name=Parameters 1", "submit=Save"));
		b.page(WebSession.path(b.location));
		b.post("Createsqlmetrics", b.form("Createsqlmetrics", "x_expression=select 1 a from dual", "x_arch_interval=5", "x_submit=yes"));
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Parameters 1");
		String details = "Editsqldetails?x_metric_type=1&x_metric_category=2&x_metric_name=Parameters+1&x_metric_id=" + id;
		String page = b.page(details);
		// The pop-up is opened as a multipart post of the details page's Bringparammetricpopup
		// form, as the Parameters button would open it.
		b.multipart("Bringparammetricpopup", WebSession.fields(b.form("Bringparammetricpopup")));
		// With no parameters yet, the pop-up writes its string back into the opener's
		// x_param_string, and its first name field is empty.
		WebSession.contains(b.body, "opener.document.forms[0].x_param_string.value = s;", "name=\"x_parm_name1\" value=\"\"");
		// The details page is put back as the session body, so the next form is built from it and
		// not from the pop-up.
		b.body = page;
		b.post("Editsqldetails", b.form("Editsqldetails", "x_param_flag=Y", "x_param_string_changeflag=yes", "-x_param_string", "submit=Save")
			+ "&x_param_string=" + java.net.URLEncoder.encode("region\u00a31\u00a3EU\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a3#*\u00a3Region\u00a3Y\u00a2"
			+ "year\u00a33\u00a32026\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a3#*\u00a3Year\u00a3N\u00a2", "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		// The stored rows, in sequence order, read "region/EU,year/2026".
		assertEquals("region/EU,year/2026", WebSession.queryOne("SELECT LISTAGG(PARAMETER_NAME || '/' || DEFAULT_VALUE, ',') WITHIN GROUP"
			+ " (ORDER BY SEQUENCE_NUMBER) FROM SI_PARAMETERS WHERE METRIC_ID = ?", id));
		// The stored string is read back from the hidden field of the reopened details page.
		Matcher stored = Pattern.compile("name=\"x_param_string\" value=\"([^\"]*)\"").matcher(b.page(details));
		assertTrue(b.body, stored.find());
		WebSession.contains(stored.group(1), "region$delimiter_pound$1$delimiter_pound$EU", "year$delimiter_pound$3$delimiter_pound$2026");
		// The pop-up is opened again with the stored string, UTF-8 encoded inside its storage
		// field. It must fill its rows from that string.
		b.multipart("Bringparammetricpopup", WebSession.fields(b.form("Bringparammetricpopup",
			"x_param_storage=count=0&increment=N&flag=Y&x_param_string=" + java.net.URLEncoder.encode(stored.group(1), "UTF-8"))));
		WebSession.contains(b.body, "name=\"x_parm_name1\" value=\"region\"", "name=\"x_parm_value2\" value=\"2026\"");
	}

	/**
	 * Row 36, the older infolet list's editor (Editmetrics): it preselects the stored run mode and
	 * output type, refuses an empty expression and stores the change.
	 */
	@Test
	public void infoletIsEditedOnTheOlderList() throws Exception {
		WebSession b = WebSession.signOn();
		// The infolet is made with 2 as its second argument, which the editor below shows as run
		// mode 2, Scheduled.
		String id = b.infolet("Edited on the old list", 2);
		// a parameter stored on its details page is kept through the editor's save
		b.page("Editsqldetails?x_metric_type=1&x_metric_category=&x_metric_name=Edited+on+the+old+list&x_metric_id=" + id);
		// A single parameter is stored, so it can be checked after the editor saves.
		b.post("Editsqldetails", b.form("Editsqldetails", "x_param_flag=Y", "x_param_string_changeflag=yes", "-x_param_string", "submit=Save")
			+ "&x_param_string=" + java.net.URLEncoder.encode("region\u00a31\u00a3EU\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a3#*\u00a3Region\u00a3Y\u00a2", "ISO-8859-1"));
		WebSession.contains(b.page("Editmetrics?x_metric_id=" + id + "&x_metric_list_page=1"), "<option value=\"2\" selected>Scheduled</option>",
			"<option value=\"1\" selected>Graph and Report</option>", "value=\"N\" checked> No");
		// An empty expression is refused with 200.
		b.post("Editmetrics", b.form("Editmetrics", "x_expression=", "submit=Save"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *");
		// The expression and archive flag change here, while the run mode is kept.
		b.post("Editmetrics", b.form("Editmetrics", "x_expression=select 2 from dual", "x_archive=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// The check "select 2 from dual/Y/2" covers the new SQL, archive Y and the unchanged run
		// mode 2.
		assertEquals("select 2 from dual/Y/2", WebSession.queryOne("SELECT METRIC_SQL || '/' || ARCHIVE_FLAG || '/' || METRIC_RUN_MODE FROM SI_METRICS_T WHERE METRIC_ID = ?", id));
		// The parameter row stored on the details page is still there after the editor's save.
		assertEquals("region/EU", WebSession.queryOne("SELECT PARAMETER_NAME || '/' || DEFAULT_VALUE FROM SI_PARAMETERS WHERE METRIC_ID = ?", id));
	}

	/**
	 * Row 37, composite and advanced infolets by type: the view register pop-up (Getviewregister)
	 * offers the application types, and the ticked one, handed back to the page, is registered
	 * with the new infolet; an empty expression is refused.
	 */
	@Test
	public void compositeAndAdvancedInfoletsRegisterTheirView() throws Exception {
		WebSession b = WebSession.signOn();
		// A new application type is created, and its id is the one to register with each view.
		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Views+app&x_version=1&x_description=&submit=Create");
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", "Views app");
		// Each row pairs a metric type with its details page: 2 with the composite page and 8 with
		// the advanced page.
		String[][] kinds = { { "2", "Createcompositemetrics" }, { "8", "Createadvancedmetrics" } };
		for (int i = 0; i < kinds.length; i++) {
			b.page("Createmetrics?x_flag=initial");
			b.post("Createmetrics", b.form("Createmetrics", "x_metric_type=" + kinds[i][0], "x_metric_name=View " + kinds[i][0], "submit=Save"));
			// The type page offers the register field and a pop-up link with x_metric_id=0, since
			// the infolet does not yet exist.
			WebSession.contains(b.page(WebSession.path(b.location)), "name=\"x_register_view_add\"", "Getviewregister?x_metric_id=0");
			String page = b.body;
			// The pop-up's script array must list the new type's id.
			WebSession.contains(b.page("Getviewregister?x_metric_id=0&x_register_view_add=&x_register_view_delete="), "[\"" + type + "\", \"checka");
			// The type page is put back as the session body, so the form is built from it.
			b.body = page;
			String form = b.form(kinds[i][1], "x_arch_interval=5", "x_register_view_add=\u00a2" + type + "\u00a2", "x_submit=yes");
			b.post(kinds[i][1], form);
			WebSession.contains(b.body, "Expression *");
			// The empty expression field in the built form string is replaced, so the second post
			// carries "[View 2].A".
			b.post(kinds[i][1], form.replace("x_expression=", "x_expression=%5BView+2%5D.A"));
			assertEquals(b.body, 302, b.status);
			String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", "View " + kinds[i][0]);
			// The registration row for the new infolet holds the ticked type's id.
			assertEquals(type, WebSession.queryOne("SELECT APPLICATION_ID FROM SI_UNIMPLEMENT_METRIC_HISTORY WHERE METRIC_ID = ?", id));
		}
	}
}
