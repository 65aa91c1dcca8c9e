package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.Controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

import org.junit.Test;

/**
 * Views: what the pages save shows in the lists read through the views (an infolet and
 * a user available to a new infolet group, a new column of an application table; the columns of an
 * infolet: ManagemetriccolumnsTest).
 */
public class ProductViewsTest {

	@Test
	public void savedObjectsShowInTheLists() throws Exception {
		WebSession b = WebSession.signOn();
		b.infolet("Stock levels", 2);
		b.post("Getcreatemetricgroups", "search_name=&page=1&x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_created_by=1&x_updated_by=1"
			+ "&x_description=Stock&x_comments=&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0"
			+ "&x_start_SECOND=0&x_start_AMPM=AM&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND="
			+ "&x_end_AMPM=AM&submit=Create&x_metric_group_name=Stock");
		assertEquals(b.body, 302, b.status);
		String group = WebSession.queryOne("SELECT METRIC_GROUP_ID FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME = 'Stock'");
		String tail = "?x_metric_group_id=" + group + "&x_metric_group_name=Stock&search_name=&pagef=1";
		// found by its name: the list pages the infolets by creation date, of whole seconds
		WebSession.contains(b.page("Managemetricstogroups" + tail + "&search_namem=Stock*"), "<td>Stock levels</td>");
		WebSession.contains(b.page("Manageuserstogroups" + tail), "<td>SYSTEMI</td><td>System Administrator</td>");

		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Audit&x_version=1.0"
			+ "&x_description=&submit=Create");
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = 'Audit'");
		b.post("Getcreateapptable", "x_vendor_application_id=" + type + "&x_vendor_application_name=Audit&x_created_by=1&x_updated_by=1"
			+ "&page=1&search_name=&parent_page=&parent_search_name=&x_table_name=FINDINGS&x_description=&submit=Create");
		String table = WebSession.queryOne("SELECT TABLE_ID FROM SI_TABLES WHERE TABLE_NAME = 'FINDINGS'");
		String ids = "x_table_id=" + table + "&x_vendor_application_id=" + type;
		WebSession.contains(b.page("Getcreatecolumns?" + ids + "&table_page=1"), ">Number</option>");
		b.post("Getcreatecolumns", ids + "&x_created_by=1&x_updated_by=1&page=&search_name=&parent_page=&parent_search_name="
			+ "&table_page=1&x_column_name=SEVERITY&x_data_type=3&x_size=10&x_description=How+severe&submit=Create");
		for (int i = 0; i < 3 && b.status == 302 && !b.location.contains("Managecolumns"); i++)
			b.get(b.location.substring(b.location.lastIndexOf('/') + 1));
		WebSession.contains(b.page("Managecolumns?" + ids), ">SEVERITY</a></td>\n<td>Number</td><td>10</td><td>How severe</td>");
	}

	/** Calls a package procedure as the pages call it (the last two parameters: error code and message). */
	static void call(String procedure, Object... in) throws Exception {
		Connection c = Controller.getConnectionPool().getAutoCommittedConnection("ProductViewsTest");
		try {
			StringBuffer marks = new StringBuffer();
			for (int i = 0; i < in.length + 2; i++)
				marks.append(i > 0 ? "," : "").append('?');
			CallableStatement cs = c.prepareCall("{call " + procedure + "(" + marks + ")}");
			for (int i = 0; i < in.length; i++)
				cs.setObject(i + 1, in[i]);
			cs.registerOutParameter(in.length + 1, Types.INTEGER);
			cs.registerOutParameter(in.length + 2, Types.VARCHAR);
			cs.execute();
			assertEquals(cs.getString(in.length + 2), 0, cs.getInt(in.length + 1));
		} finally {
			Controller.getConnectionPool().returnConnection(c);
		}
	}

	/**
	 * Row 34, actions: the infolet pick pop-up lists the user's infolets, an action that runs an
	 * infolet keeps it (by id, as the server runs it; an unknown name is refused) and its details page shows it again; an
	 * e-mail action shows its report attachment with the report's user; the edit page of an
	 * action shows its start time.
	 */
	@Test
	public void actionDetailsShowWhatWasSaved() throws Exception {
		WebSession b = WebSession.signOn();
		String stock = b.infolet("Shelf stock", 2);
		WebSession.contains(b.page("Getassocmetricpopup"), "pick('" + stock + ",Shelf stock')");

		String run = ManageactionsTest.action(b, "Refresh stock", 4);
		String details = "Geteditactiondetails?x_action_id=" + run + "&page=1&search_name=";
		b.page(details);
		b.post("Geteditactiondetails", b.form("Geteditactiondetails", "x_metric_name=Shelf stocks", "submit=Save"));
		WebSession.contains(b.body, "The action could not be saved: No infolet Shelf stocks");
		b.post("Geteditactiondetails", b.form("Geteditactiondetails", "x_metric_name=Shelf stock", "x_comments=nightly", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(stock, WebSession.queryOne("SELECT METRIC_ID FROM SI_ACTIONS WHERE ACTION_ID = ?", run));
		WebSession.contains(b.page(details), "name=\"x_metric_name\" value=\"Shelf stock\"", ">nightly</textarea>");
		WebSession.contains(b.page("Editactions?x_action_id=" + run + "&page=1&search_name="), "name=\"x_start_HOUR\" value=\"10\"");

		// a report of the infolet (its columns as the validation stores them), attached to an e-mail
		call("si_metric_sv.edit_metric_sql", Long.valueOf(stock));
		String report = ReportsTest.report(b, "Stock report", "Shelf stock", "1");
		String mail = ManageactionsTest.action(b, "Mail stock", 1);
		details = "Geteditactiondetails?x_action_id=" + mail + "&page=1&search_name=";
		b.page(details);
		b.post("Geteditactiondetails", b.form("Geteditactiondetails", "x_recipient_email=team@example.org", "x_message_subject=Stock", "x_email_priority=2",
			"x_is_attach_option=1", "x_attachment_type=5", "x_assoc_report=Stock report", "x_assoc_reportid=" + report, "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(details), "SYSTEMI.Stock report<input type=\"hidden\" name=\"x_assoc_report\"");
	}

	/**
	 * Row 29, tasks: a task's page offers the corrective actions that the user may run, keeps
	 * the one added and offers it for removal; a task given to the user (si_task_sv.process_user_tasks,
	 * as Createmytasks hands it on) is in his open tasks from today. No page of the code makes a task,
	 * so the test writes one.
	 */
	@Test
	public void tasksShowTheirActionsAndTheUsersInstances() throws Exception {
		WebSession b = WebSession.signOn();
		String action = ManageactionsTest.action(b, "Restart queue", 7);
		b.page("Editcorrectiveactions?x_action_id=" + action + "&x_corrective_action_id=0&x_action_name=Restart+queue&page=1&search_name=");
		b.post("Editcorrectiveactions", b.form("Editcorrectiveactions", "x_host=127.0.0.1", "x_port=22", "x_user_name=ops", "x_password=pw",
			"x_parameter_flag=N", "x_program_name=/bin/restart", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		String corrective = WebSession.queryOne("SELECT CORRECTIVE_ACTION_ID FROM SI_ACTIONS WHERE ACTION_ID = ?", action);
		String users = "Manageuserstocorractions?x_action_id=" + corrective + "&x_action_name=Restart+queue&page=1&search_name=";
		java.util.regex.Matcher user = java.util.regex.Pattern.compile("name=\"(checkname\\w+)\" value=\"1\"").matcher(b.page(users));
		assertTrue(b.body, user.find());
		b.post("Manageuserstocorractions", b.form("Manageuserstocorractions", user.group(1) + "=1", "submit=Save"));
		assertEquals(b.body, 302, b.status);

		Connection c = Controller.getConnectionPool().getAutoCommittedConnection("ProductViewsTest");
		try {
			c.createStatement().executeUpdate("INSERT INTO SI_TASKS (TASK_ID, TASK_NAME, TASK_DESCRIPTION, ENTERPRISE_ID, CREATION_DATE)"
				+ " VALUES (7, 'Count the stock', 'Count every shelf', 1, SYSDATE)");
		} finally {
			Controller.getConnectionPool().returnConnection(c);
		}
		String task = "Manageactionstotasks?x_task_id=7&x_task_name=Count+the+stock&search_name=&pagef=1";
		java.util.regex.Matcher box = java.util.regex.Pattern.compile("name=\"(checknamea\\d+)\" value=\"" + action + "\"").matcher(b.page(task));
		assertTrue(b.body, box.find());
		b.post("Manageactionstotasks", b.form("Manageactionstotasks", box.group(1) + "=" + action, "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(action, WebSession.queryOne("SELECT ACTION_ID FROM SI_TASK_ACTIONS WHERE TASK_ID = 7"));
		String page = b.page(task);
		assertTrue(page, page.contains("name=\"checknamer1\" value=\"" + action + "\"") && !page.contains("name=\"checknamea1\""));

		call("si_task_sv.process_user_tasks", 7L, 1L, 1L, "SYSTEMI", "1", 1L, null, null, "Started", null);
		String today = new java.text.SimpleDateFormat("MM/dd/yy").format(new java.util.Date());
		WebSession.contains(b.page("Managemytasks?radiobutton=1"), ">Count the stock</a></td>\n<td>Open</td><td>" + today);
	}

	/**
	 * Row 45, a company's shared infolets: through a relationship to a new company, the page offers the
	 * infolets of the sharing enterprise, and one shared is listed as shared and no longer offered.
	 */
	@Test
	public void sharedInfoletsAreOfferedAndKept() throws Exception {
		WebSession b = WebSession.signOn();
		b.infolet("Tide levels", 2);
		String dates = "&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM&submit=Create";
		b.post("Getcreatecompanies", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_domain_name=harbour.example&x_enterprise_url="
			+ "&x_systemi_host_name=localhost&x_systemi_db_name=harbour&x_systemi_db_type=H2%2C2.3.232&x_systemi_db_type_hidden=H2"
			+ "&x_version_hidden=2&x_connection_model=1&x_ldap_server=&x_ldap_server_port=&x_ldap_root_passwd=&x_ldap_info="
			+ "&x_mail_host_name=localhost&x_mail_user_name=admin&x_archive_period_interval=0&x_archive_period_interval_type=2&x_comments="
			+ "&x_enterprise_name=Harbour&x_port=8080&x_workers=2" + dates);
		assertEquals(b.body, 302, b.status);
		b.post("Getcreaterelationships", "page=1&sourcename=&destname=&x_created_by=1&x_updated_by=1&x_src_ent_name=SYSTEMI"
			+ "&x_dest_ent_name=Harbour&x_comments=" + dates);
		assertEquals(b.body, 302, b.status);
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(Managesharedmetrics\\?[^\"]*destname=Harbour[^\"]*)\"")
			.matcher(b.page("Managerelationships"));
		assertTrue(b.body, link.find());
		String shared = link.group(1).replace("&amp;", "&");
		java.util.regex.Matcher box = java.util.regex.Pattern.compile("name=\"(checkname\\w+)\" value=\"(\\d+)\" ></td><td>Tide levels</td>")
			.matcher(b.page(shared));
		assertTrue(b.body, box.find());
		b.post("Managesharedmetrics", b.form("Managesharedmetrics", box.group(1) + "=" + box.group(2), "submit=Save"));
		assertEquals(b.body, 302, b.status);
		String page = b.page(shared);
		assertTrue(page, page.indexOf("<td>Tide levels</td>") > 0 && page.indexOf("<td>Tide levels</td>") < page.indexOf("<h3>Available</h3>")
			&& page.indexOf("<td>Tide levels</td>", page.indexOf("<h3>Available</h3>")) < 0);
	}

	/**
	 * Row 36, an infolet's parameters: the infolet pick of a parameter's list of values offers the columns of
	 * the user's infolets (those of his enterprise), found by name.
	 */
	@Test
	public void parameterPickOffersTheUsersInfolets() throws Exception {
		WebSession b = WebSession.signOn();
		String ledger = b.infolet("Ledger lines", 2);
		call("si_metric_sv.edit_metric_sql", Long.valueOf(ledger));
		String column = WebSession.queryOne("SELECT USER_COLUMN_NAME FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ?", ledger);
		WebSession.contains(b.page("Paraminfo?x_query_flag=Y&search_name=Ledger*&x_document=x_lov"), "<p>1 columns</p>",
			"'Ledger lines." + column + "'");
	}

	/**
	 * Row 36, the view of a composite infolet: once the infolet names its view and the view is registered with
	 * an application type (si_metric_sv.process_update_comp_met_view and process_def_comp_met_view, as the
	 * infolet's details page calls them), the registration pop-up lists that type as registered, no longer as
	 * one to register with.
	 */
	@Test
	public void registeredViewIsListedWithItsApplication() throws Exception {
		WebSession b = WebSession.signOn();
		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Journal&x_version=1.0"
			+ "&x_description=&submit=Create");
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = 'Journal'");
		String infolet = b.infolet("Journal lines", 2);
		String register = "Getviewregister?actionFlag=true&x_metric_id=" + infolet;
		String page = b.page(register);
		assertTrue(page, page.indexOf("<td>Journal</td>") > 0 && page.indexOf("<td>Journal</td>") < page.indexOf("<h4>Registered with"));

		call("si_metric_sv.process_update_comp_met_view", Long.valueOf(infolet), "JOURNAL_V");
		call("si_metric_sv.process_def_comp_met_view", Long.valueOf(infolet), "JOURNAL_V", Long.valueOf(type), 1L, "ADD");
		page = b.page(register);
		assertTrue(page, page.indexOf("<td>Journal</td>") > page.indexOf("<h4>Registered with"));
	}

	/** Row 39, an infolet's schedules: a daily schedule is listed as daily, with its time of day. */
	@Test
	public void dailyScheduleIsListedWithItsTime() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Night count", 2);
		String list = "Managemetricschedule?flag=metric&x_metric_id=" + id + "&x_metric_list_page=1";
		b.page("Createmetricschedule?Metric_id=" + id + "&MetricId=" + id + "&flag=metric&x_metric_list_page=1");
		b.post("Createmetricschedule", b.form("Createmetricschedule", "radiobutton=3", ".DHOURS=9", ".DMINUTES=30", ".DSECONDS=0", ".DAM=PM",
			"submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(list), ">Daily</a></td>", "<td>09:30 PM</td></tr>");
	}

	/**
	 * Row 36, the older infolet list: a scheduled infolet without columns or schedules offers to make them; once the
	 * validation has stored its columns and a schedule is saved, both are offered for editing.
	 */
	@Test
	public void infoletListFollowsColumnsAndSchedules() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Getcreatemetrics");
		b.post("Getcreatemetrics", "x_ready_flag=N&x_enterprise_name=SYSTEMI&x_validate_flag=A&x_created_by=1&x_updated_by=1&x_search_name1="
			+ "&x_search_name2=&x_metric_list_page=1&x_description=&x_application=0&x_mode=2&x_output_type=1&x_category=1&x_param_flag=N"
			+ "&x_expression=select+1+from+dual&x_archive=N&x_arch_interval=0&x_interval_flag=2&x_start_date_DAY=1&x_start_date_MONTH=1"
			+ "&x_start_date_YEAR=2026&x_start_date_HOUR=10&x_start_date_MINUTE=0&x_start_date_SECOND=0&x_start_date_AMPM=AM&x_end_date_DAY="
			+ "&x_end_date_MONTH=&x_end_date_YEAR=&x_end_date_HOUR=&x_end_date_MINUTE=&x_end_date_SECOND=&x_end_date_AMPM=AM&submit=Create"
			+ "&x_metric_name=Shift+totals");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = 'Shift totals'");
		String list = "Managemetrics?search1=Shift+totals&search12=1";
		String row = b.page(list).substring(b.body.indexOf(">Shift totals</a>"));
		row = row.substring(0, row.indexOf("</tr>"));
		WebSession.contains(row, "create_now.gif width=60 height=9 border=0 alt=\"Columns\"", "create_now.gif  width=60");

		call("si_metric_sv.edit_metric_sql", Long.valueOf(id));
		b.page("Createmetricschedule?Metric_id=" + id + "&MetricId=" + id + "&flag=metric&x_metric_list_page=1");
		b.post("Createmetricschedule", b.form("Createmetricschedule", "radiobutton=3", ".DHOURS=6", ".DMINUTES=0", ".DSECONDS=0", ".DAM=AM",
			"submit=Save"));
		assertEquals(b.body, 302, b.status);
		row = b.page(list).substring(b.body.indexOf(">Shift totals</a>"));
		row = row.substring(0, row.indexOf("</tr>"));
		WebSession.contains(row, "pencil.gif width=24 height=21 border=0 alt=\"Columns\"", "pencil.gif width=24 height=21 border=0 alt=Edit>");
	}
}
