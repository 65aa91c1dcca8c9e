/*
 * Drives the calendar pages through a signed-on WebSession and checks both the HTML they return
 * and the rows they leave in the database. Three helpers carry the shared steps: calendar posts
 * the create form and reads the new id back by name, patterns posts work-day pattern rows as
 * repeated fields, and ticks collects the generate checkboxes of calendars visible on the current
 * list page. Each test signs on afresh and creates its own calendars, then checks validation
 * messages, listed values, the working days a month shows and the period dates that are generated
 * or entered by hand. Names must differ across tests, since the page refuses a duplicate name and
 * calendar then fails its 302 check.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Row 13, calendars: calendars are created (refused without a name or with an end before the
 * start), listed, searched and edited; their work-day patterns and exception days make the working
 * days a month shows; the ticked calendars get their periods by their quarterly type, paged and
 * offered to the org entities once up to date; a calendar without generated periods takes them by
 * hand.
 */
public class CalendarmanagerTest {

	/** A calendar through its create page; dates as M/D/YYYY. */
	static String calendar(WebSession b, String name, String type, String start, String end, String fiscal, boolean generate) throws Exception {
		// Dates split on / into month, day and year: 1/4/2027 gives start_date_MONTH=1, DAY=4,
		// YEAR=2027; a date with fewer than two slashes throws ArrayIndexOutOfBoundsException.
		String[] s = start.split("/"), e = end.split("/");
		b.page("Calendaredit");
		b.post("Calendaredit", b.form("Calendaredit", "calendar_name=" + name, "quarterly_calendar_type=" + type,
			"start_date_MONTH=" + s[0], "start_date_DAY=" + s[1], "start_date_YEAR=" + s[2],
			"end_date_MONTH=" + e[0], "end_date_DAY=" + e[1], "end_date_YEAR=" + e[2], "fiscal_year=" + fiscal,
			generate ? "auto_generate=Y" : "-auto_generate", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		// The id is looked up by name through a bound parameter, so a name containing a quote
		// needs no escaping.
		return WebSession.queryOne("SELECT CALENDAR_ID FROM SI_CALENDARS_T WHERE CALENDAR_NAME = ?", name);
	}

	/** The work-day patterns as the page posts them once its script has run: days on, days off and description of each. */
	static void patterns(WebSession b, String id, String... rows) throws Exception {
		b.page("Calendarwdaypatterns?calendar_id=" + id + "&searchm=&pagem=1");
		// The page's own days_on, days_off and description fields are dropped and num_of_filled is
		// set to the row count, so only the rows appended below are posted.
		StringBuffer form = new StringBuffer(b.form("Calendarwdaypatterns", "-days_on", "-days_off", "-description",
			"num_of_filled=" + rows.length, "submit=Save"));
		for (int i = 0; i < rows.length; i++) {
			// Each row is on,off,description split on commas, so a description cannot contain a
			// comma; 3,4,Short week appends days_on=3&days_off=4&description=Short+week.
			String[] r = rows[i].split(",");
			form.append("&days_on=").append(r[0]).append("&days_off=").append(r[1]).append("&description=")
				.append(java.net.URLEncoder.encode(r[2], "ISO-8859-1"));
		}
		b.post("Calendarwdaypatterns", form.toString());
	}

	/** The ticks (generate_N=Y) of those of the calendars that the list shows on its page. */
	static String[] ticks(WebSession b, String... ids) {
		java.util.List t = new java.util.ArrayList();
		// submit=scroll goes first so the array can be posted as it stands with a scroll; callers
		// loop from index 1 to skip it.
		t.add("submit=scroll");
		for (int i = 0; i < ids.length; i++) {
			// Finds the hidden id value just before the calendar's checkbox; a miss gives -1, so
			// calendars on other list pages are skipped.
			int at = b.body.indexOf("\" value=\"" + ids[i] + "\"><input type=\"checkbox\"");
			if (at > 0)
				t.add("generate_" + b.body.substring(b.body.lastIndexOf("calendar_id_", at) + 12, at) + "=Y");
		}
		return (String[])t.toArray(new String[t.size()]);
	}

	@Test
	public void calendarsAreCreatedListedAndEdited() throws Exception {
		WebSession b = WebSession.signOn();
		b.page("Calendaredit");
		WebSession.contains(b.body, "<option value=\"1\" >Calendar Months</option>", "name=\"start_date_MONTH\"");
		b.post("Calendaredit", b.form("Calendaredit", "calendar_name=", "end_date_MONTH=12", "end_date_DAY=31", "end_date_YEAR=2099",
			"fiscal_year=2099", "submit=Create"));
		WebSession.contains(b.body, "Enter a name.");
		// The end date, 31 December 2026, falls before the start, 1 January 2027.
		b.post("Calendaredit", b.form("Calendaredit", "calendar_name=Backwards", "start_date_MONTH=1", "start_date_DAY=1", "start_date_YEAR=2027",
			"end_date_MONTH=12", "end_date_DAY=31", "end_date_YEAR=2026", "submit=Create"));
		WebSession.contains(b.body, "The end date cannot come before the start date.");
		String months = calendar(b, "Months 2027", "1", "1/1/2027", "12/31/2027", "2027", true);
		// Type 2 is listed as 4-4-5 Weeks; 4 January 2027 to 2 January 2028 spans exactly 364
		// days, 52 weeks.
		String weeks = calendar(b, "Weeks 2027", "2", "1/4/2027", "1/2/2028", "2027", true);
		// the days of the week of its start and end (Monday, Sunday), which the page's script gives when it runs
		assertEquals("2 1", WebSession.queryOne("SELECT DAYS_ON || ' ' || DAYS_OFF FROM SI_CALENDARS_T WHERE CALENDAR_ID = ?", weeks));

		WebSession.contains(b.page("Calendarmanager"), ">Months 2027</a>", "<td>Calendar Months</td><td>01-Jan-2027</td><td>31-Dec-2027</td>",
			">Weeks 2027</a>", "<td>4-4-5 Weeks</td>", "value=\"" + weeks + "\">No work-day patterns",
			"Calendaredit?calendar_id=" + weeks + "&infocenid=" + weeks + "&", "Calendarview?calendar_id=" + months + "&");
		// %25 is an encoded %, so the search is weeks%, and lowercase weeks still finds Weeks
		// 2027.
		b.page("Calendarmanager?search=weeks%25");
		WebSession.contains(b.body, ">Weeks 2027</a>");
		assertFalse(b.body, b.body.contains(">Months 2027</a>"));

		b.page("Calendaredit?calendar_id=" + weeks + "&infocenid=" + weeks + "&searchm=weeks%25&pagem=1");
		WebSession.contains(b.body, "Edit a calendar", "value=\"Weeks 2027\"", "<option value=\"2\" selected>4-4-5 Weeks</option>",
			"name=\"fiscal_year\" value=\"2027\"", "name=\"start_date_DAYVALUE_H\" value=\"Monday\"", "name=\"end_date_DAYVALUE_H\" value=\"Sunday\"");
		// 2030 lies outside 2027 to 2028, the years of the start and end dates.
		b.post("Calendaredit", b.form("Calendaredit", "fiscal_year=2030", "submit=Save"));
		WebSession.contains(b.body, "The fiscal year must lie between the years of the start and end dates.");
		// months 2027 clashes with Months 2027, so the duplicate check ignores case.
		b.post("Calendaredit", b.form("Calendaredit", "fiscal_year=2027", "calendar_name=months 2027", "submit=Save"));
		WebSession.contains(b.body, "A calendar named months 2027 exists already.");
		b.post("Calendaredit", b.form("Calendaredit", "calendar_name=Weeks 2027", "description=Four, four and five weeks", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("Four, four and five weeks", WebSession.queryOne("SELECT DESCRIPTION FROM SI_CALENDARS_T WHERE CALENDAR_ID = ?", weeks));
	}

	@Test
	public void theMonthOfTheEndDateIsOffered() throws Exception {
		WebSession b = WebSession.signOn();
		// The calendar ends 10 March, partway through the month, yet March is still offered.
		String id = calendar(b, "Mid quarter", "1", "1/15/2027", "3/10/2027", "2027", false);
		WebSession.contains(b.page("Calendarview?calendar_id=" + id + "&searchm=&pagem=1"), ">January</option>", ">February</option>", ">March</option>");
	}

	@Test
	public void patternsAndExceptionDaysMakeTheWorkingDays() throws Exception {
		WebSession b = WebSession.signOn();
		String shifts = calendar(b, "Shifts", "1", "1/4/2027", "12/31/2027", "2027", true);
		// A 0,0 row is refused, and the page returns with one sequence row.
		patterns(b, shifts, "0,0,Nothing");
		WebSession.contains(b.body, "The work-day patterns could not be saved:A pattern needs days on or days off", "name=\"seq_num\" value=\"1\"");
		// five days on and two off, then three on and four off, again and again from Monday 4 January
		patterns(b, shifts, "5,2,Week", "3,4,Short week");
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Calendarwdaypatterns?calendar_id=" + shifts + "&searchm=&pagem=1"), "name=\"num_of_seq\" value=\"2\"",
			"name=\"days_on\" value=\"3\"", "name=\"days_off\" value=\"4\"", "name=\"description\" value=\"Short week\"");

		b.page("Calendarexceptions?calendar_id=" + shifts + "&searchm=&pagem=1");
		// 1 March 2030 lies after the calendar's end, 31 December 2027.
		b.post("Calendarexceptions", b.form("Calendarexceptions", "exception_date_0_MONTH=3", "exception_date_0_DAY=1", "exception_date_0_YEAR=2030",
			"num_of_filled=1", "submit=Save"));
		WebSession.contains(b.body, "An exception date must lie between the calendar&#39;s start and end dates.");
		b.page("Calendarexceptions?calendar_id=" + shifts + "&searchm=&pagem=1");
		// 6 January a day off, Saturday 16 January a working day
		b.post("Calendarexceptions", b.form("Calendarexceptions", "exception_date_0_MONTH=1", "exception_date_0_DAY=6", "exception_date_0_YEAR=2027",
			"exception_date_1_MONTH=1", "exception_date_1_DAY=16", "exception_date_1_YEAR=2027", "days_on_1=Y", "-description",
			"description+=Epiphany", "description+=Stock-taking", "num_of_filled=2", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Calendarexceptions?calendar_id=" + shifts + "&searchm=&pagem=1"), "name=\"num_of_exp\" value=\"2\"",
			"name=\"exception_date_1_DAY\" value=\"16\"", "name=\"days_on_1\" value=\"Y\" checked", "name=\"description\" value=\"Stock-taking\"");

		b.page("Calendarview?calendar_id=" + shifts + "&searchm=&pagem=1");
		// From Monday 4 January the cycle works 4 to 8, 11 to 13, 18 to 22 and 25 to 27; dropping
		// 6 and adding 16 gives the list checked.
		WebSession.contains(b.body, "<option value=\"1\" selected>January</option>", "<option value=\"2027\" selected>2027</option>",
			"<span id=\"workdays\">4,5,7,8,11,12,13,16,18,19,20,21,22,25,26,27</span>", "value=\"Next month\"");
		// January holds the start date, so no earlier month is offered.
		assertFalse(b.body, b.body.contains("Previous month"));
		// The cycle continues: 28 to 31 January are off, then February works 1 to 5, 8 to 10, 15
		// to 19 and 22 to 24.
		WebSession.contains(b.page("Calendarview?calendar_id=" + shifts + "&month_selected=2&year_selected=2027&searchm=&pagem=1"),
			"<span id=\"workdays\">1,2,3,4,5,8,9,10,15,16,17,18,19,22,23,24</span>", "value=\"Previous month\"");
	}

	@Test
	public void tickedCalendarsGetTheirPeriods() throws Exception {
		WebSession b = WebSession.signOn();
		String quarters = calendar(b, "Quarters", "2", "1/4/2027", "1/2/2028", "2027", true);
		// Monthly from 2021 through 2040: 20 years of 12 periods, 240 in all.
		String current = calendar(b, "Current", "1", "1/4/2021", "12/31/2040", "2021", true);
		// Nine spares give the list at least eleven calendars, more than one page.
		for (int i = 1; i <= 9; i++)
			calendar(b, "Spare " + i, "1", "1/4/2027", "12/31/2027", "2027", true);
		patterns(b, quarters, "5,2,Week");
		patterns(b, current, "5,2,Week");
		// not offered to the org entities before its dates are generated
		assertFalse(b.body, b.page("Orglcalendarspopup").contains("'Current')"));

		// ten calendars a page: the ticks are kept while paging
		b.page("Calendarmanager");
		// Holds submit=scroll plus ticks for whichever of the two calendars page 1 shows.
		String[] first = ticks(b, quarters, current);
		// Page 1's ticks are posted while scrolling to page 2, so the server can keep them.
		b.post("Calendarmanager?act=scroll&page=2", b.form("Calendarmanager", first));
		String[] second = ticks(b, quarters, current);
		// Two scroll entries plus one tick per calendar make 4, so each calendar was found on
		// exactly one page.
		assertEquals(4, first.length + second.length);
		b.post("Calendarmanager?act=scroll&page=1", b.form("Calendarmanager", second));
		// Index 0 is the scroll entry; every tick from page 1 must come back checked.
		for (int i = 1; i < first.length; i++)
			WebSession.contains(b.body, "name=\"" + first[i].replace("=Y", "") + "\" value=\"Y\" checked");
		b.post("Calendarmanager", b.form("Calendarmanager", "submit=Generate the dates"));
		assertEquals(b.body, 302, b.status);
		// The 52-week calendar splits into 12 periods, 4, 4 and 5 weeks per quarter; Current has
		// its 240 months.
		assertEquals("12", WebSession.queryOne("SELECT COUNT(*) FROM SI_PERIOD_DATES WHERE CALENDAR_ID = ?", quarters));
		assertEquals("240", WebSession.queryOne("SELECT COUNT(*) FROM SI_PERIOD_DATES WHERE CALENDAR_ID = ?", current));
		WebSession.contains(b.page("Calendarmanager?search=quarters"), "value=\"" + quarters + "\">Up to date");

		b.page("Calendarperioddates?calendar_id=" + quarters + "&auto_generate=Y&searchm=&pagem=1");
		// P01 runs 4 to 31 January, 4 weeks of five work days, 20; P03 runs 1 March to 4 April, 5
		// weeks, 25; P12 crosses into 2028.
		WebSession.contains(b.body, "<tr><td>P01-2027</td><td>01-04-2027</td><td>01-31-2027</td><td>Q1</td><td>4</td><td>20</td></tr>",
			"<tr><td>P03-2027</td><td>03-01-2027</td><td>04-04-2027</td><td>Q1</td><td>5</td><td>25</td></tr>",
			"<tr><td>P12-2027</td><td>11-29-2027</td><td>01-02-2028</td><td>Q4</td><td>5</td><td>25</td></tr>");
		b.page("Calendarperioddates?calendar_id=" + current + "&auto_generate=Y&searchm=&pagem=1");
		// 240 periods span several pages; page 1 shows Jan-2021 and links to page 2, which shows
		// Jan-2022.
		WebSession.contains(b.body, "<td>Jan-2021</td>", "Calendarperioddates?page=2&calendar_id=" + current + "&auto_generate=Y");
		WebSession.contains(b.page("Calendarperioddates?page=2&calendar_id=" + current + "&auto_generate=Y&searchm=&pagem=1"), "<td>Jan-2022</td>");
		WebSession.contains(b.page("Orglcalendarspopup"), "pickCalendar('" + current + "', 'Current')");

		// a change of its exception days asks for the dates again
		b.page("Calendarexceptions?calendar_id=" + quarters + "&searchm=&pagem=1");
		b.post("Calendarexceptions", b.form("Calendarexceptions", "exception_date_0_MONTH=1", "exception_date_0_DAY=5", "exception_date_0_YEAR=2027",
			"num_of_filled=1", "submit=Save"));
		// The checkbox returns in place of Up to date, so the calendar is offered for generation
		// again.
		WebSession.contains(b.page("Calendarmanager?search=quarters"), "value=\"" + quarters + "\"><input type=\"checkbox\"");
	}

	@Test
	public void periodsAreEnteredByHand() throws Exception {
		WebSession b = WebSession.signOn();
		String manual = calendar(b, "Halves", "1", "1/1/2027", "6/30/2027", "2027", false);
		WebSession.contains(b.page("Calendarmanager"), "Calendarperioddates?calendar_id=" + manual + "&auto_generate=N&");
		b.page("Calendarperioddates?calendar_id=" + manual + "&auto_generate=N&searchm=&pagem=1");
		// A period with an end date but no start date is refused.
		b.post("Calendarperioddates", b.form("Calendarperioddates", "period_name=Q1-2027", "period_end_date_0_MONTH=3",
			"period_end_date_0_DAY=31", "period_end_date_0_YEAR=2027", "num_of_filled=1", "submit=Save"));
		WebSession.contains(b.body, "Enter a valid start date for each period.");
		b.page("Calendarperioddates?calendar_id=" + manual + "&auto_generate=N&searchm=&pagem=1");
		// Names, quarters and weeks are posted as repeated fields, one per period, with weeks left
		// blank.
		b.post("Calendarperioddates", b.form("Calendarperioddates", "-period_name", "-quarter", "-weeks",
			"period_name+=Q1-2027", "period_name+=Q2-2027", "quarter+=Q1", "quarter+=Q2", "weeks+=", "weeks+=",
			"period_start_date_0_MONTH=1", "period_start_date_0_DAY=1", "period_start_date_0_YEAR=2027",
			"period_end_date_0_MONTH=3", "period_end_date_0_DAY=31", "period_end_date_0_YEAR=2027",
			"period_start_date_1_MONTH=4", "period_start_date_1_DAY=1", "period_start_date_1_YEAR=2027",
			"period_end_date_1_MONTH=6", "period_end_date_1_DAY=30", "period_end_date_1_YEAR=2027", "num_of_filled=2", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// the weeks and (Monday to Friday) work days counted when not given
		b.page("Calendarperioddates?calendar_id=" + manual + "&auto_generate=N&searchm=&pagem=1");
		// Q1, 1 January to 31 March 2027, has 64 weekdays (21 + 20 + 23) and Q2 has 65 (22 + 21 +
		// 22); their 90 and 91 days both show 13 weeks.
		WebSession.contains(b.body, "name=\"num_of_per\" value=\"2\"", "name=\"period_name\" value=\"Q2-2027\"",
			"name=\"weeks\" value=\"13\" size=\"3\"></td><td>64</td>", "name=\"weeks\" value=\"13\" size=\"3\"></td><td>65</td>");
		// Periods entered by hand make the calendar Up to date without generation.
		WebSession.contains(b.page("Calendarmanager?search=halves"), "value=\"" + manual + "\">Up to date");
	}
}
