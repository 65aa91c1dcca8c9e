package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 33, thresholds: a threshold without a name or condition is refused; two are created and listed
 * for the alerts (flag ALR_MNG); one is edited; an alert whose condition names it holds it, so it
 * may not end before the alert (Editthresholds refuses, Checkthresh lists the alert); the condition
 * wizard's step 1 leads to the columns of an infolet; the alert and task managers link the list.
 */
public class ManagethresholdsTest {

	private static void create(WebSession b, String name, String condition) throws Exception {
		b.page("Getcreatethresholds?flag=ALR_MNG&search_name=&page=1");
		b.post("Getcreatethresholds", b.form("Getcreatethresholds", "x_threshold_name=" + name, "x_threshold_condition=" + condition,
			"x_description=When " + condition, "submit=Create"));
		assertEquals(b.body, 302, b.status);
	}

	@Test
	public void thresholdsAreCreatedEditedAndHeldByAlerts() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Getcreatethresholds?flag=ALR_MNG&search_name=&page=1");
		b.post("Getcreatethresholds", b.form("Getcreatethresholds", "x_threshold_name=", "x_threshold_condition=", "submit=Create"));
		WebSession.contains(b.body, "Name *", "Condition *");

		create(b, "Long stay", "Stay.NIGHTS > 5");
		create(b, "Big bill", "Stay.TOTAL > 1000");
		String id = WebSession.queryOne("SELECT THRESHOLD_ID FROM SI_THRESHOLDS WHERE THRESHOLD_NAME = 'Long stay'");
		WebSession.contains(b.page("Managethresholds?flag=ALR_MNG&search_name=&page=1"), "<h2>Alert Thresholds</h2>",
			"Editthresholds?x_threshold_id=" + id + "&flag=ALR_MNG", ">Long stay</a>", ">Big bill</a>");

		String edit = "Editthresholds?x_threshold_id=" + id + "&flag=ALR_MNG&search_name=&page=1";
		WebSession.contains(b.page(edit), "value=\"Long stay\"", "Stay.NIGHTS &gt; 5", "name=\"START_AMPM\"");
		b.post("Editthresholds", b.form("Editthresholds", "x_description=More than five nights", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("More than five nights", WebSession.queryOne("SELECT COMMENTS FROM SI_THRESHOLDS WHERE THRESHOLD_ID = ?", id));

		// an alert on it holds it
		b.page("Bringcreatealerts?search1=");
		b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=Long stays", "AlertingCondition=Long stay", "x_execution_mode=2",
			"submit=Create"));
		assertEquals(b.body, 302, b.status);
		b.page(edit);
		b.post("Editthresholds", b.form("Editthresholds", "END_MONTH=01", "END_DAY=01", "END_YEAR=2029", "END_HOUR=10", "END_MINUTE=00",
			"END_SECOND=00", "submit=Save"));
		WebSession.contains(b.body, "The threshold is still used by alerts or tasks after the date it ends.");
		assertEquals(null, WebSession.queryOne("SELECT END_DATE FROM SI_THRESHOLDS WHERE THRESHOLD_ID = ?", id));
		WebSession.contains(b.page("Checkthresh?x_threshold_id=" + id + "&x_end_date=01+01+29+10:00"), "<td>Long stays</td><td></td><td>Alert</td>",
			"Alerts or tasks still use this threshold after that date.");

		// the condition wizard: step 1's infolet leads to its columns
		String form = b.pushForm("Stay", "Nights:3:Y");
		String step1 = b.page("Getthreshwiz1?search_name=Stay");
		java.util.regex.Matcher next = java.util.regex.Pattern.compile("href=\"(Getthreshwiz2\\?[^\"]*)\">Stay<").matcher(step1);
		org.junit.Assert.assertTrue(step1, next.find());
		WebSession.contains(next.group(1), "x_metric_id=" + form + "&");
		WebSession.contains(b.page(next.group(1).replace(" ", "+")), "value=\"NIGHTS\"");

		// the alert and task managers lead to their thresholds
		WebSession.contains(b.page("Managealerts"), "href=\"Managethresholds?flag=ALR_MNG&search_name=&page=1\"");
		WebSession.contains(b.page("Managetasks"), "href=\"Managethresholds?flag=TSK_MNG&search_name=&page=1\"");
		WebSession.contains(b.page("Managethresholds?flag=TSK_MNG&search_name=&page=1"), "<h2>Task Thresholds</h2>", ">Long stay</a>",
			"<a href=\"Createtasks\">Create a task</a>");
	}
}
