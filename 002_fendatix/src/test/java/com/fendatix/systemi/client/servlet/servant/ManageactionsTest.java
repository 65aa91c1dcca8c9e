package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 34, manage actions: the create form offers the action types, a new action is stored and
 * then listed by Manageactions; a corrective action's users page goes back to the list as searched.
 */
public class ManageactionsTest {

	@Test
	public void createdActionIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		String form = b.page("Getcreateactions?page=1");
		WebSession.contains(form, "name=\"x_action_name\"", "<option value=\"8\" >HTTP Request</option>");

		b.post("Getcreateactions", "page=1&change=0&search_name=&x_enterprise_name=SYSTEMI&x_created_by=1&x_updated_by=1&x_action_name=Notify+owner&x_action_type=1&x_description=Mail+the+owner"
			+ "&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM&submit=Create");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Manageactions?page=1"));
		assertEquals("1", WebSession.queryOne("SELECT ACTION_TYPE FROM SI_ACTIONS WHERE ACTION_NAME = ?", "Notify owner"));

		String list = b.page("Manageactions");
		WebSession.contains(list, "Notify owner</a></td><td>Email</td><td title=\"Mail the owner\">");
	}

	/** Creates an action of the given type through the create form and gives its id. */
	static String action(WebSession b, String name, int type) throws Exception {
		b.page("Getcreateactions?page=1");
		b.post("Getcreateactions", "page=1&change=0&search_name=&x_enterprise_name=SYSTEMI&x_created_by=1&x_updated_by=1&x_action_type=" + type
			+ "&x_description=d&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0"
			+ "&x_start_AMPM=AM&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM&submit=Create"
			+ "&x_action_name=" + java.net.URLEncoder.encode(name, "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		return WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = ?", name);
	}

	/**
	 * Row 34, corrective actions: the program of a shell action is stored through the 40-value
	 * procedure call (Editcorrectiveactions), the action then links to its editor, which saves
	 * through the 21-value call; an empty program is refused; an SQL action keeps its SQL text.
	 */
	@Test
	public void correctiveActionProgramIsSaved() throws Exception {
		WebSession b = WebSession.signOn();
		String id = action(b, "Restart agent", 7);
		WebSession.contains(b.page("Editactions?x_action_id=" + id + "&page=1&search_name="), "Editcorrectiveactions?x_corrective_action_id=0&x_action_id=" + id);
		WebSession.contains(b.page("Editcorrectiveactions?x_action_id=" + id + "&x_corrective_action_id=0&x_action_name=Restart+agent&page=1&search_name="),
			"Restart agent (Shell Script)", "name=\"x_host\"");
		String form = "x_action_id=" + id + "&x_action_name=Restart+agent&x_corrective_action_id=&x_program_type=7&x_created_by=1&x_updated_by=1"
			+ "&search_name=&page=1&x_host=127.0.0.1&x_port=22&x_user_name=ops&x_password=pw&x_parameter_flag=N&x_comments=&submit=Save";
		b.post("Editcorrectiveactions", form + "&x_program_name=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Program *");
		b.post("Editcorrectiveactions", form + "&x_program_name=%2Fbin%2Frestart");
		assertEquals(b.body, 302, b.status);
		String cid = WebSession.queryOne("SELECT CORRECTIVE_ACTION_ID FROM SI_ACTIONS WHERE ACTION_ID = ?", id);
		assertEquals("/bin/restart", WebSession.queryOne("SELECT PROGRAM_NAME FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID = ?", cid));

		WebSession.contains(b.page("Manageactions"), "Editshellactions?x_corrective_action_id=" + cid);
		String edit = "x_action_id=&x_action_name=Restart+agent&x_created_by=1&x_updated_by=1&x_corrective_action_id=" + cid + "&x_metric_id=&page=1"
			+ "&search_name=&x_param_string=&x_param_string_iname=&x_param_string_outflag=no&x_param_string_changeflag=no&x_host=127.0.0.1"
			+ "&x_port=22&x_user_name=ops&x_password=pw&x_security=&x_param_flag=N&x_comments=&submit=Save";
		WebSession.contains(b.page("Editshellactions?x_corrective_action_id=" + cid + "&x_action_name=Restart+agent"), "value=\"/bin/restart\"");
		b.post("Editshellactions", edit + "&x_program_name=%2Fbin%2Fstop");
		assertEquals(b.body, 302, b.status);
		assertEquals("/bin/stop", WebSession.queryOne("SELECT PROGRAM_NAME FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID = ?", cid));

		String sql = action(b, "Reset flags", 11);
		b.page("Sqlactiondetails?x_corrective_action_id=0&x_action_id=" + sql + "&x_action_name=Reset+flags");
		b.post("Sqlactiondetails", "x_action_id=" + sql + "&x_action_name=Reset+flags&x_created_by=1&x_updated_by=1&x_corrective_action_id=0&x_metric_id="
			+ "&page=1&search_name=&x_param_string=&x_param_string_iname=&x_param_string_outflag=no&x_param_string_changeflag=no&x_application="
			+ "&x_param_flag=N&x_comments=&x_ms_sql=update+si_ent+set+comments%3Dnull&submit=Save");
		assertEquals(b.body, 302, b.status);
		assertEquals("update si_ent set comments=null", WebSession.queryOne("SELECT C.MS_SQL FROM SI_CORRECTIVE_ACTIONS C, SI_ACTIONS A"
			+ " WHERE C.CORRECTIVE_ACTION_ID = A.CORRECTIVE_ACTION_ID AND A.ACTION_ID = ?", sql));

		// its users page from the list searched, its users searched on their own form: Cancel goes back to the list as searched
		b.page("Manageuserstocorractions?x_action_id=" + cid + "&x_action_name=Restart+agent&page=2&search_name=Restart");
		b.body = b.body.substring(b.body.indexOf("<form method=\"get\""));
		b.page("Manageuserstocorractions?" + b.form("Manageuserstocorractions", "search_namem=SYS"));
		b.post("Manageuserstocorractions", b.form("Manageuserstocorractions", "cancel=Cancel"));
		assertTrue(b.location, b.location.endsWith("Manageactions?search_name=Restart&page=2"));
	}

	/**
	 * Row 34, corrective-action editors: each Save returns the connections it takes, so more Saves than the
	 * portal's connections (MAXCONNECTIONS 10) are stored at once (none waits for a connection) and another page
	 * still answers.
	 */
	@Test(timeout = 60000)
	public void editorSavesReturnTheirConnections() throws Exception {
		WebSession b = WebSession.signOn();
		String id = action(b, "Rotate logs", 7);
		b.page("Editcorrectiveactions?x_action_id=" + id + "&x_corrective_action_id=0&x_action_name=Rotate+logs&page=1&search_name=");
		b.post("Editcorrectiveactions", b.form("Editcorrectiveactions", "x_program_name=/bin/rotate", "x_host=127.0.0.1", "x_port=22",
			"x_user_name=ops", "x_password=pw", "x_parameter_flag=N", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		String cid = WebSession.queryOne("SELECT CORRECTIVE_ACTION_ID FROM SI_ACTIONS WHERE ACTION_ID = ?", id);
		for (int i = 1; i <= 12; i++) {
			b.page("Editshellactions?x_corrective_action_id=" + cid + "&x_action_name=Rotate+logs");
			b.post("Editshellactions", b.form("Editshellactions", "x_program_name=/bin/rotate" + i, "submit=Save"));
			assertEquals(b.body, 302, b.status);
		}
		assertEquals("/bin/rotate12", WebSession.queryOne("SELECT PROGRAM_NAME FROM SI_CORRECTIVE_ACTIONS WHERE CORRECTIVE_ACTION_ID = ?", cid));
		WebSession.contains(b.page("Manageactions"), "Rotate logs</a>");
	}

	/**
	 * Row 34, action details: a critical corrective action's details page shows Critical ticked, and
	 * a Save as shown (the page's script sets the run type from the box) keeps it critical.
	 */
	@Test
	public void correctiveActionStaysCritical() throws Exception {
		WebSession b = WebSession.signOn();
		String id = action(b, "Restart critical agent", 7);
		String page = "Geteditactiondetails?x_action_id=" + id + "&page=1&search_name=";
		b.page(page);
		b.post("Geteditactiondetails", b.form("Geteditactiondetails", "checkbox=1", "x_action_run_type=1", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(page), "name=\"checkbox\" value=\"1\" checked");
		String form = b.form("Geteditactiondetails", "submit=Save");
		b.post("Geteditactiondetails", form.replace("x_action_run_type=0", "x_action_run_type=" + (form.contains("checkbox=1") ? 1 : 2)));
		assertEquals(b.body, 302, b.status);
		assertEquals("1", WebSession.queryOne("SELECT ACTION_RUN_TYPE FROM SI_ACTIONS WHERE ACTION_ID = ?", id));
	}

	/** Row 34, action details: an e-mail action's recipients and subject are saved; no recipient is refused. */
	@Test
	public void emailActionDetailsAreSaved() throws Exception {
		WebSession b = WebSession.signOn();
		String id = action(b, "Mail the team", 1);
		WebSession.contains(b.page("Geteditactiondetails?x_action_id=" + id + "&page=1&search_name="), "Mail the team (Email)", "name=\"x_recipient_email\"");
		String form = "x_action_id=" + id + "&x_enterprise_id=1&x_updated_by=1&action_name=Mail+the+team&assoc_metric_id=&x_assoc_metric_id="
			+ "&x_assoc_report_id=0&x_assoc_report_user_id=0&search_name=&page=1&change=1&x_action_run_type=0&x_email_priority=2"
			+ "&x_message_subject=Stock+low&x_message_text=&x_assoc_report=No+reports+associated&x_assoc_reportid=&x_is_attach_option=1"
			+ "&x_attachment_type=5&submit=Save";
		b.post("Geteditactiondetails", form + "&x_recipient_email=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Recipients *");
		b.post("Geteditactiondetails", form + "&x_recipient_email=team%40example.org");
		assertEquals(b.body, 302, b.status);
		assertEquals("Stock low", WebSession.queryOne("SELECT MESSAGE_SUBJECT FROM SI_ACTIONS WHERE ACTION_ID = ?", id));
	}
}
