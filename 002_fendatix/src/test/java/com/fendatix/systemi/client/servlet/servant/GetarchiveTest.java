package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.distributed.infolet.Metric;
import com.fendatix.systemi.distributed.infolet.MetricHelper;
import com.fendatix.systemi.distributed.infolet.Parameter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.metric.InfoletRunsTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 44, archive infolet results: the popup that finds the infolet to archive searches within the
 * enterprise chosen on the archive page; with the server beside the portal, the results of two infolets
 * are archived once the schedulers are stopped on the Archiving page (the page asks the server's
 * Scheduler Manager over CORBA), a missing tablespace refused.
 */
public class GetarchiveTest {

	@BeforeClass
	public static void modules() throws Exception {
		InfoletRunsTest.modules();
	}

	@Test
	public void infoletSearchPopupKeepsTheArchiveChoices() throws Exception {
		WebSession b = WebSession.signOn();
		String popup = b.page("Archivesgetmetricpopup?ent_name=SYSTEMI&application_id=All&metric_category=All&metric_group_id=All"
			+ "&search_name=%25");
		WebSession.contains(popup, "name=\"ent_name\" value=\"SYSTEMI\"", "name=\"search_name\" value=\"%\"");
	}

	@Test(timeout = 180000)
	public void resultsOfTwoInfoletsAreArchivedOnceTheSchedulersAreStopped() throws Exception {
		WebSession b = WebSession.signOn();
		String app = InfoletRunsTest.application(b, "Archived stock");
		String users = InfoletRunsTest.infolet(b, "Archived users", app, "select user_name from si_users", "1");
		String ents = InfoletRunsTest.infolet(b, "Archived enterprises", app, "select enterprise_name from si_ent", "1");
		Metric executor = MetricHelper.narrow(Controller.getDistributedComponent("Infolet Executor"));
		executor.runMetric(Long.parseLong(users), new Parameter[0]);
		executor.runMetric(Long.parseLong(ents), new Parameter[0]);
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + ents + "_T"));
		Thread.sleep(1500); // the results' completion dates are whole seconds

		WebSession.contains(b.page("Getarchive"), "<p>nostop</p>");
		WebSession.contains(b.page("Getsysadmin"), "The schedulers are running.");
		try {
			b.post("Getsysadmin", "refresh_count=1&stop.x=1&stop.y=1");
			WebSession.contains(b.body, "The schedulers are stopped and nothing runs");
			b.post("Getsysadmin", "refresh_count=2&submit.x=1&submit.y=1");
			assertEquals(b.body, 302, b.status);
			assertTrue(b.location, b.location.endsWith("Getarchive"));

			b.page("Getarchive");
			b.post("Getarchive", b.form("Getarchive", "submit=Archive"));
			WebSession.contains(b.body, "<p><b>Enter the tablespace.</b></p>");
			b.post("Getarchive", b.form("Getarchive", "application_id=" + app, "table_space=USERS", "override=on", "new_archive_period=0",
				"new_archiveInterval=2", "submit=Archive"));
			WebSession.contains(b.body, "<p>ok</p>");

			// the progress pop-up as the page's script opens it, asked again until the run has finished
			String run = "Runarchive?ent_name=SYSTEMI&application_id=" + app + "&metric_group_id=All&metric_category=All&metric_name="
				+ "&ts_name=USERS&archive_period=0&new_archiveInterval=2";
			for (int i = 0; i < 100 && !b.page(run).contains("<p>finish</p>"); i++) {
				assertTrue(b.body, !b.body.contains("<p>error</p>"));
				Matcher next = Pattern.compile("location.replace\\(\"([^\"]*)\"").matcher(b.body);
				assertTrue(b.body, next.find());
				run = next.group(1);
				Thread.sleep(200);
			}
			WebSession.contains(b.body, "<p>finish</p>", "Records: 0 of 2");
			for (String id : new String[] { users, ents }) {
				assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_T"));
				assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_" + id + "_T_ARCH"));
			}
		} finally {
			b.post("Getsysadmin", "refresh_count=3&start.x=1&start.y=1");
		}
		WebSession.contains(b.body, "The schedulers are running.");
	}
}
