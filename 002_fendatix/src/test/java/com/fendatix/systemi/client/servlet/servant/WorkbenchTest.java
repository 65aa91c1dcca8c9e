/*
 * Drives the workbench's database-backed pages through a signed-on WebSession, checking each
 * rendered page and then the rows its form POST wrote. The locale test enables two locales and
 * checks that the anonymous sign-on page offers one of them. The error test creates an enterprise
 * through the companies form and reads its id back from SI_ENT. It then stores two errors directly
 * with report, marks one as dealt with, reports and mails on it, and deletes both. The tests share
 * nothing but the database.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.TestController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

/**
 * Row 58, the workbench pages that read the database: system details, the pool's health, enabling locales, the
 * errors the server reported (as its problem reporter writes them) marked as dealt with, listed in
 * the report popup and deleted, and a mail about them queued for an enterprise's mail user.
 */
public class WorkbenchTest {

	@Test
	public void detailsAndLocalesEnabled() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Systemdetails"), "<td>Database</td><td>H2 ", "href=\"Dberrorreader\"", "href=\"Enablelocale\"");
		WebSession.contains(b.page("Health"), "Connection pool", "DBConnectionManager");
		// The *an* filter lists both locales; a plain "  >" after the value means the box is still
		// unchecked.
		WebSession.contains(b.page("Enablelocale?search_name=*an*"), "name=\"es_ES\" value=\"es_ES\"  >", "name=\"fr_FR\" value=\"fr_FR\"  >");
		// A 302 redirect is the page's answer to a successful enable.
		b.post("Enablelocale", "actionFlag=validate&search_name=&es_ES=es_ES&fr_FR=fr_FR&submit=Enable");
		assertEquals(b.body, 302, b.status);
		assertEquals("Y", WebSession.queryOne("SELECT ENABLED_FLAG FROM SI_LOCALES WHERE LOCALE_STRING = ?", "es_ES"));
		// An enabled locale comes back checked and disabled, so this page cannot turn it off
		// again.
		WebSession.contains(b.page("Enablelocale"), "name=\"fr_FR\" value=\"fr_FR\" CHECKED DISABLED>");
		// A fresh session that has not signed on renders the sign-on page, whose language list now
		// includes the enabled locale.
		WebSession.contains(WebSession.open().page(""), "<option value=\"es_ES\" >Spanish (Spain)</option>");
	}

	@Test
	public void reportedErrorsAreDealtWithListedMailedAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Getcreatecompanies?search_name=&page=1");
		// The mail user name entered here is the recipient the queued mail must have later in this
		// test.
		b.post("Getcreatecompanies", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_enterprise_name=ACME&x_domain_name=acme.example"
			+ "&x_enterprise_url=&x_port=8080&x_systemi_host_name=localhost&x_systemi_db_name=acme&x_systemi_db_type_hidden=H2"
			+ "&x_version_hidden=2&x_connection_model=&x_workers=2&x_ldap_server=&x_ldap_server_port=&x_ldap_root_passwd=&x_ldap_info="
			+ "&x_mail_host_name=localhost&x_mail_user_name=admin%40acme.example&x_archive_period_interval=0"
			+ "&x_archive_period_interval_type=2&x_comments=&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10"
			+ "&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE="
			+ "&x_end_SECOND=&x_end_AMPM=AM&submit=Create");
		assertEquals(b.body, 302, b.status);
		String acme = WebSession.queryOne("SELECT ENTERPRISE_ID FROM SI_ENT WHERE ENTERPRISE_NAME = ?", "ACME");
		// Enterprise 1 takes the second error, so the reader lists one unhandled row for each
		// enterprise.
		report(1, "SYSTEMI", "Mail host not found");
		report(Integer.parseInt(acme), "ACME", "Mailbox full");

		String page = b.page("Dberrorreader?emailsearchtext=*");
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts every red
		// button; 2 means both rows are still open.
		assertEquals(page, 2, page.split("red_button.gif\" alt", -1).length - 1);
		// The test does not fix the row order, so ACME's row index is taken from where its cell
		// appears; it selects the action0 or action1 checkbox.
		int acmeRow = page.indexOf("<td>ACME</td>") < page.indexOf("<td>SYSTEMI</td>") ? 0 : 1;
		b.post("Dberrorreader", "actionFlag=sumbit&emailFlag=&searchtext=&emailsearchtext=&action" + acmeRow + "=Y&submit=Save");
		// Only the checked row changes; the other enterprise's row keeps N.
		assertEquals("Y", WebSession.queryOne("SELECT ACTION_FLAG FROM SI_APPLICATION_ERROR_LOG WHERE ENTERPRISE_ID = ?", acme));
		assertEquals("N", WebSession.queryOne("SELECT ACTION_FLAG FROM SI_APPLICATION_ERROR_LOG WHERE ENTERPRISE_ID = 1"));

		// Period 48 includes the error just stored and period 0 excludes it, so the same report
		// shows the row and then the empty message.
		WebSession.contains(b.page("Workbenchreport?errType=EMAILERROR&entID=" + acme + "&appID=0&period=48"), "<td>Mailbox full</td>");
		WebSession.contains(b.page("Workbenchreport?errType=EMAILERROR&entID=" + acme + "&appID=0&period=0"), "No errors of this kind");

		b.page("Workbenchemailpopup?entId=" + acme + "&entname=ACME&appId=0&appname=NONSQL+APP");
		// An empty subject and message are refused with the required-fields message.
		b.post("Workbenchemailpopup", "email_sub=&email_message=&email_priority=2&submit=Send");
		WebSession.contains(b.body, "Enter the fields marked *.");
		b.post("Workbenchemailpopup", "email_sub=Errors&email_message=Please+look+at+the+mailbox&email_priority=2&submit=Send");
		WebSession.contains(b.body, "The mail has been queued.");
		// The queued mail goes to the mail user name given when the enterprise was created.
		assertEquals("admin@acme.example", WebSession.queryOne("SELECT RECIPIENTS FROM SI_EMAIL_QUEUE WHERE SUBJECT = ?", "Errors"));

		b.page("Deletetabledata");
		// This table is refused with the failure message; the error log delete then removes both
		// stored rows.
		b.post("Deletetabledata", "duration=48&deleteTableName=SI_USERS_T&delete_period=2&deleteOption=1&submit=Delete");
		WebSession.contains(b.body, "The records could not be deleted.");
		b.post("Deletetabledata", "duration=48&deleteTableName=SI_APPLICATION_ERROR_LOG&delete_period=2&deleteOption=1&submit=Delete");
		WebSession.contains(b.body, "2 records deleted.");
		// With every row deleted, no red button is left.
		assertTrue(b.page("Dberrorreader").indexOf("red_button.gif\" alt") < 0);
	}

	/** An error as the server's problem reporter stores it (si_app_sv.report_problem) for a mail of the enterprise. */
	private static void report(int enterpriseId, String enterprise, String message) throws Exception {
		// Writes straight to the H2 database over its own connection, outside the pool, and closes
		// it afterwards.
		Connection cn = DriverManager.getConnection(TestController.DBURL, "sa", "");
		try {
			// SYSDATE puts the row inside the 48 period window, and ACTION_FLAG N makes the reader
			// list it as not dealt with.
			PreparedStatement s = cn.prepareStatement("INSERT INTO SI_APPLICATION_ERROR_LOG (ERROR_SOURCE_ID, ERROR_TYPE, ERROR_MESSAGE,"
				+ " ERROR_SOURCE_NAME, ENTERPRISE_ID, APPLICATION_ID, CREATION_DATE, LAST_UPDATE_DATE, ACTION_FLAG, ENTERPRISE_NAME,"
				+ " APPLICATION_NAME) VALUES (0, 'EMAILERROR', ?, 'Mail Server', ?, 0, SYSDATE, SYSDATE, 'N', ?, NULL)");
			s.setString(1, message);
			s.setInt(2, enterpriseId);
			s.setString(3, enterprise);
			s.executeUpdate();
		} finally {
			cn.close();
		}
	}
}
