package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 32, alerts: an alert without a name or condition is refused; two alerts are created and
 * listed as enabled (from now on, no end), one on a threshold picked in the pop-up of its condition;
 * an action is assigned to one (Manageactionstoalert) and taken off again; an "Execute Infolet"
 * action keeps its run type (an unknown infolet refused); the edit of the other refuses an end
 * before its start; the available actions are paged, four a page, with links to the others.
 */
public class ManagealertsTest {

	private static String create(WebSession b, String name, String condition) throws Exception {
		b.page("Bringcreatealerts?search1=");
		b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=" + name, "AlertDescription=When " + condition,
			"AlertingCondition=" + condition, "x_execution_mode=2", "submit=Create"));
		return WebSession.queryOne("SELECT ALERT_ID FROM SI_ALERTS WHERE ALERT_NAME = ?", name);
	}

	@Test
	public void alertsAreCreatedAndGivenActions() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Bringcreatealerts?search1=");
		b.post("Bringcreatealerts", b.form("Bringcreatealerts", "AlertName=", "AlertingCondition=", "submit=Create"));
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		// the condition's Thresholds pop-up offers the thresholds, a pick goes into the condition (AlertingCondition)
		b.page("Getcreatethresholds?flag=ALR_MNG&search_name=&page=1");
		b.post("Getcreatethresholds", b.form("Getcreatethresholds", "x_threshold_name=Late orders", "x_threshold_condition=Orders.LATE > 0",
			"submit=Create"));
		WebSession.contains(b.page("Bringcreatealerts?search1="), "window.open('Gettaskwizardpopup'");
		WebSession.contains(b.page("Gettaskwizardpopup"), "f.AlertingCondition.value += this.innerHTML", ">Late orders</a>");
		String late = create(b, "Late delivery", "Late orders");
		assertEquals(b.body, 302, b.status);
		assertEquals(WebSession.queryOne("SELECT THRESHOLD_ID FROM SI_THRESHOLDS WHERE THRESHOLD_NAME = 'Late orders'"),
			WebSession.queryOne("SELECT THRESHOLD_ID FROM SI_ALERT_THRESHOLDS WHERE ALERT_ID = ?", late));
		String stock = create(b, "Low stock", "Few items");
		WebSession.contains(b.page("Managealerts"), ">Late delivery</a></td><td>Enabled</td>", ">Low stock</a></td><td>Enabled</td>");

		b.page("Getcreateactions?page=1");
		b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=Mail the buyer", "x_action_type=1", "x_description=Mail",
			"submit=Create"));
		String action = WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = 'Mail the buyer'");
		b.page("Manageactionstoalert?initial=initial&x_alert_id=" + late + "&x_alert_name=Late+delivery&search_name=&page=1");
		String tick = b.body.replaceAll("(?s).*name=\"(checknamea\\d+)\" value=\"" + action + "\".*", "$1");
		b.post("Manageactionstoalert", b.form("Manageactionstoalert", tick + "=" + action, "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(action, WebSession.queryOne("SELECT ACTION_ID FROM SI_ALERT_ACTIONS WHERE ALERT_ID = ?", late));
		WebSession.contains(b.page("Manageactionstoalert?initial=initial&x_alert_id=" + late + "&x_alert_name=Late+delivery&search_name=&page=1"),
			"value=\"" + action + "\" ></td><td>Mail the buyer</td>");
		// taken off: ticked among the alert's actions, it ends from the time given
		b.post("Manageactionstoalert", b.form("Manageactionstoalert", "checknamer1=" + action, "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(null, WebSession.queryOne("SELECT ACTION_ID FROM SI_ALERT_ACTIONS WHERE ALERT_ID = ?", late));
		WebSession.contains(b.page("Manageactionstoalert?initial=initial&x_alert_id=" + late + "&x_alert_name=Late+delivery&search_name=&page=1"),
			"name=\"checknamea1\" value=\"" + action + "\"");

		// an "Execute Infolet" action: its page posts the run type (Critical ticked: 1, as its script sets it)
		String infolet = b.infolet("Late order list", 1);
		b.page("Getcreateactions?page=1");
		b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=List late orders", "x_action_type=4", "x_description=List",
			"submit=Create"));
		String run = WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = 'List late orders'");
		WebSession.contains(b.page("Geteditactiondetails?x_action_id=" + run + "&page=1&search_name="), "name=\"x_action_run_type\"");
		b.post("Geteditactiondetails", b.form("Geteditactiondetails", "x_metric_name=No such list", "checkbox=1", "x_action_run_type=1", "submit=Save"));
		WebSession.contains(b.body, "No infolet No such list");
		b.post("Geteditactiondetails", b.form("Geteditactiondetails", "x_metric_name=Late order list", "checkbox=1", "x_action_run_type=1", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(infolet + " 1", WebSession.queryOne("SELECT METRIC_ID || ' ' || ACTION_RUN_TYPE FROM SI_ACTIONS WHERE ACTION_ID = ?", run));

		b.page("Getalertsdata?Alertid=" + stock + "&search1=&page=1");
		String[] end = { "END_MONTH=01", "END_DAY=01", "END_YEAR=2020", "END_HOUR=10", "END_MINUTE=00", "END_SECOND=00", "END_AMPM=AM", "submit=Save" };
		b.post("Getalertsdata", b.form("Getalertsdata", end));
		WebSession.contains(b.body, "The end must come after the start.");
		assertEquals(null, WebSession.queryOne("SELECT END_DATE FROM SI_ALERTS WHERE ALERT_ID = ?", stock));

		// four available actions a page (two made above, three more); the page's button to page 2 posts the page and shows the next ones
		for (int i = 1; i <= 3; i++) {
			b.page("Getcreateactions?page=1");
			b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=Paged action " + i, "x_action_type=1", "submit=Create"));
		}
		String first = b.page("Manageactionstoalert?initial=initial&x_alert_id=" + stock + "&x_alert_name=Low+stock&search_name=&page=1");
		assertTrue(first, first.contains("name=\"checknamea4\"") && !first.contains("name=\"checknamea5\""));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("formaction=\"(Manageactionstoalert\\?pagel=2[^\"]*)\"").matcher(first);
		assertTrue(first, m.find());
		b.post(m.group(1), b.form("Manageactionstoalert"));
		WebSession.contains(b.body, "<h2>Low stock</h2>", "name=\"checknamea5\"");
	}
}
