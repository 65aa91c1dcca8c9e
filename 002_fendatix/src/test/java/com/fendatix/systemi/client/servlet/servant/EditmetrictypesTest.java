package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.PageForm;
import com.fendatix.systemi.server.metric.InfoletRunsTest;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rows 36 and 45, validation through the agent (the server and the agent beside the portal): the type page
 * of an SQL infolet validates it on its application's database, refuses what the database refuses, else
 * stores its columns and marks it validated, so that the infolet list offers to make it ready; the
 * application page's connection test answers what the agent finds.
 */
public class EditmetrictypesTest {

	@BeforeClass
	public static void modules() throws Exception {
		InfoletRunsTest.modules();
	}

	private static void saveTypePage(WebSession b, String name, String id) throws Exception {
		b.page("Editmetrictypes?x_metric_type=1&x_metric_name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&x_metric_id=" + id);
		b.post("Editmetrictypes", new PageForm(b.body, "Editmetrictypes").submit("submit=Save"));
	}

	@Test(timeout = 120000)
	public void typePageValidatesTheInfoletThroughTheAgent() throws Exception {
		WebSession b = WebSession.signOn();
		String app = InfoletRunsTest.application(b, "Validated orders");
		String broken = b.sqlInfolet("Unknown stock", app, "select item from no_such_stock");
		String users = b.sqlInfolet("Validated users", app, "select user_name, user_id from si_users");

		saveTypePage(b, "Unknown stock", broken);
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "<p><b>The SQL is not valid.</b></p>");
		assertEquals("A", WebSession.queryOne("SELECT METRIC_VALIDATED_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", broken));

		saveTypePage(b, "Validated users", users);
		assertEquals(b.body, 302, b.status);
		assertEquals("Y", WebSession.queryOne("SELECT METRIC_VALIDATED_FLAG FROM SI_METRICS_T WHERE METRIC_ID = ?", users));
		assertEquals("USER_NAME,USER_ID", WebSession.queryOne("SELECT LISTAGG(COLUMN_NAME, ',') WITHIN GROUP (ORDER BY COLUMN_SEQUENCE)"
			+ " FROM SI_METRIC_COLUMNS WHERE METRIC_ID = ?", users));
		// a quoted literal with a colon is text, not a parameter
		String timed = b.sqlInfolet("Timed users", app, "select user_name from si_users where user_name <> '10:30'");
		saveTypePage(b, "Timed users", timed);
		assertEquals(b.body, 302, b.status);
		String list = b.page("Managemetricstest");
		WebSession.contains(list, "value=\"" + users + "\" >");
		assertEquals(false, list.contains("value=\"" + broken + "\" >"));
	}

	@Test(timeout = 120000)
	public void connectionTestAnswersWhatTheAgentFinds() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Createapplication?x_enterprise_id=1&x_enterprise_name=SYSTEMI"), "Validateapplication?validate_connection=yes");

		String popup = b.page("Validateapplication?validate_connection=yes&database_type=H2&db_login=sa&db_password=&database_url="
			+ java.net.URLEncoder.encode(com.fendatix.systemi.server.common.TestController.sharedDbUrl(), "UTF-8"));
		WebSession.contains(popup, "Validating Application.  Please wait...");
		b.post("Validateapplication", b.form("Validateapplication"));
		WebSession.contains(b.body, "<p>The connection works.</p>");

		b.page("Validateapplication?validate_connection=yes&database_type=H2&db_login=sa&db_password=x&database_url=jdbc:nosuch:stock");
		b.post("Validateapplication", b.form("Validateapplication"));
		WebSession.contains(b.body, "<p>The connection does not work.</p>", "No suitable driver found for jdbc:nosuch:stock");
	}
}
