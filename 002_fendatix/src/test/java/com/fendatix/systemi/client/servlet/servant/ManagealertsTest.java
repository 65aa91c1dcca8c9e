package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 32, alerts: an alert without a name or condition is refused; two alerts are created and
 * listed as enabled (from now on, no end); an action is assigned to one (Manageactionstoalert);
 * the edit of the other refuses an end before its start.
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

		String late = create(b, "Late delivery", "Late orders");
		assertEquals(b.body, 302, b.status);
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

		b.page("Getalertsdata?Alertid=" + stock + "&search1=&page=1");
		String[] end = { "END_MONTH=01", "END_DAY=01", "END_YEAR=2020", "END_HOUR=10", "END_MINUTE=00", "END_SECOND=00", "END_AMPM=AM", "submit=Save" };
		b.post("Getalertsdata", b.form("Getalertsdata", end));
		WebSession.contains(b.body, "The end must come after the start.");
		assertEquals(null, WebSession.queryOne("SELECT END_DATE FROM SI_ALERTS WHERE ALERT_ID = ?", stock));
	}
}
