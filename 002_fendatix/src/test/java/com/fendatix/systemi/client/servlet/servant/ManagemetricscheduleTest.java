package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Row 39, infolet schedules: the schedules page of a scheduled infolet links to a new schedule; an
 * interval of 0 is refused; the schedule is stored, listed and changed through its edit page; an
 * infolet outside the enterprise is refused.
 */
public class ManagemetricscheduleTest {

	@Test
	public void scheduleIsCreatedAndChanged() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Daily stock", 2);
		WebSession.contains(b.page("Managemetricschedule?flag=metric&x_metric_id=" + id + "&x_metric_list_page=1"),
			"Schedules - Enterprise Compliance Platform: Daily stock", "Createmetricschedule?Metric_id=" + id + "&MetricId=" + id + "&flag=metric");
		WebSession.contains(b.page("Createmetricschedule?Metric_id=" + id + "&MetricId=" + id + "&flag=metric&x_metric_list_page=1"),
			"Infolet Daily stock", "name=\"radiobutton\" value=\"1\"");
		String form = "MetricId=" + id + "&METRICREADYFLAG=N&alert_id=&flag=metric&schedflag=M&page=&x_metric_list_page=1&x_search_name1=&x_search_name2="
			+ "&radiobutton=1&.ONEDURATION=3&timeZone=&x_start_MONTH=1&x_start_DAY=5&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0"
			+ "&x_start_SECOND=0&x_start_AMPM=AM&x_end_MONTH=&x_end_DAY=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM&submit=Save";
		b.post("Createmetricschedule", form + "&ONEDISPLAYINTERVAL=0");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "The interval must be greater than zero.");
		b.post("Createmetricschedule", form + "&ONEDISPLAYINTERVAL=15");
		assertEquals(b.body, 302, b.status);
		String sid = WebSession.queryOne("SELECT METRIC_SCHEDULE_ID FROM SI_METRIC_SCHEDULES WHERE METRIC_ID = ?", id);
		// the scheduler counts in seconds: 15 hours
		assertEquals("54000", WebSession.queryOne("SELECT METRIC_INTERVAL FROM SI_METRIC_SCHEDULES WHERE METRIC_SCHEDULE_ID = ?", sid));
		WebSession.contains(b.page(b.location), "Editmetricschedule?MetricId=" + id + "&Metricid=" + id + "&Metricscheduleid=" + sid, ">Hours</a></td>\n<td>15</td>");

		WebSession.contains(b.page("Editmetricschedule?MetricId=" + id + "&Metricid=" + id + "&Metricscheduleid=" + sid + "&flag=metric"),
			"Infolet Daily stock", "name=\"ONEDISPLAYINTERVAL\" value=\"15\"");
		b.post("Editmetricschedule", form + "&Metricscheduleid=" + sid + "&SCHEDULEID=" + sid + "&ONEDISPLAYINTERVAL=30");
		assertEquals(b.body, 302, b.status);
		assertEquals("30", WebSession.queryOne("SELECT DISPLAY_INTERVAL FROM SI_METRIC_SCHEDULES WHERE METRIC_SCHEDULE_ID = ?", sid));
		// a start date without its day is refused, as on the new schedule's page, and nothing is stored
		b.post("Editmetricschedule", form.replace("x_start_DAY=5", "x_start_DAY=") + "&Metricscheduleid=" + sid + "&SCHEDULEID=" + sid + "&ONEDISPLAYINTERVAL=45");
		assertEquals(b.body, 200, b.status);
		assertEquals("30", WebSession.queryOne("SELECT DISPLAY_INTERVAL FROM SI_METRIC_SCHEDULES WHERE METRIC_SCHEDULE_ID = ?", sid));
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_METRIC_SCHEDULES WHERE METRIC_ID = ?", id));

		b.get("Managemetricschedule?flag=metric&x_metric_id=999999");
		assertEquals(403, b.status);
	}

	/** A refused new schedule of option 1 comes back with option 1 alone chosen. */
	@Test
	public void refusedScheduleKeepsItsOption() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Hourly stock", 2);
		b.page("Createmetricschedule?Metric_id=" + id + "&MetricId=" + id + "&flag=metric&x_metric_list_page=1");
		b.post("Createmetricschedule", b.form("Createmetricschedule", "radiobutton=1", "ONEDISPLAYINTERVAL=0", "submit=Save"));
		WebSession.contains(b.body, "The interval must be greater than zero.", "value=\"1\" checked>");
		assertFalse(b.body, b.body.contains("value=\"7\" checked"));
	}

	/**
	 * Row 39, a monthly and a once schedule: a once schedule in the past is refused; both are listed
	 * with their day or date, and their edit pages show and store the day and the date.
	 */
	@Test
	public void monthlyAndOnceSchedulesAreEdited() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Monthly stock", 2);
		String create = "Createmetricschedule?Metric_id=" + id + "&MetricId=" + id + "&flag=metric&x_metric_list_page=1";
		b.page(create);
		b.post("Createmetricschedule", b.form("Createmetricschedule", "radiobutton=5", ".MDAYS=12", ".MHOURS=3", "timeZone=1", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		b.page(create);
		String once = b.form("Createmetricschedule", "radiobutton=6", "CDTMONTH=3", "CDTDAY=4", "CDTYEAR=2020", ".CDTHOURS=5", "timeZone=1", "submit=Save");
		b.post("Createmetricschedule", once);
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Enter a valid date and time.");
		b.post("Createmetricschedule", once.replace("CDTYEAR=2020", "CDTYEAR=2030"));
		assertEquals(b.body, 302, b.status);

		String list = b.page("Managemetricschedule?flag=metric&x_metric_id=" + id + "&x_metric_list_page=1");
		WebSession.contains(list, "<td>12</td><td>03:00 AM</td>", "<td>03/04/2030</td><td>05:00 AM</td>");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(Editmetricschedule\\?[^\"]*)\">Monthly").matcher(list);
		m.find();
		WebSession.contains(b.page(m.group(1)), "<option value=12 selected >12</option>");
		b.post("Editmetricschedule", b.form("Editmetricschedule", ".MDAYS=20", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		m = java.util.regex.Pattern.compile("href=\"(Editmetricschedule\\?[^\"]*)\">Once").matcher(list);
		m.find();
		WebSession.contains(b.page(m.group(1)), "name=\"CDTMONTH\" value=\"03\"", "name=\"CDTDAY\" value=\"04\"", "name=\"CDTYEAR\" value=\"2030\"");
		b.post("Editmetricschedule", b.form("Editmetricschedule", "CDTDAY=5", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Managemetricschedule?flag=metric&x_metric_id=" + id + "&x_metric_list_page=1"), "<td>20</td>", "<td>03/05/2030</td>");
	}

	/**
	 * Row 39, a once schedule's edit without a day: each Save is refused and gives its connection back, so more
	 * Saves than the portal's connections (MAXCONNECTIONS 10) leave the pages answering with their data.
	 */
	@Test(timeout = 60000)
	public void onceEditWithoutDayGivesItsConnectionBack() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Once stock", 2);
		String list = "Managemetricschedule?flag=metric&x_metric_id=" + id + "&x_metric_list_page=1";
		b.page("Createmetricschedule?Metric_id=" + id + "&MetricId=" + id + "&flag=metric&x_metric_list_page=1");
		b.post("Createmetricschedule", b.form("Createmetricschedule", "radiobutton=6", "CDTMONTH=3", "CDTDAY=4", "CDTYEAR=2030", ".CDTHOURS=5", "timeZone=1", "submit=Save"));
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(Editmetricschedule\\?[^\"]*)\">Once").matcher(b.page(list));
		m.find();
		for (int i = 0; i < 12; i++) {
			b.page(m.group(1));
			b.post("Editmetricschedule", b.form("Editmetricschedule", "CDTDAY=", "submit=Save"));
			WebSession.contains(b.body, "Enter the day, month and year of the run.");
		}
		WebSession.contains(b.page(list), "<td>03/04/2030</td>");
	}
}
