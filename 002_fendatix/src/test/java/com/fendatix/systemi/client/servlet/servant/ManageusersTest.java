/*
 * Drives the portal's user pages through a signed-on WebSession and checks each outcome twice: in
 * the returned HTML and directly in the tables through WebSession.queryOne. The static helpers
 * create and userId are shared, and ManageuserobjectgroupsTest imports both. create posts the full
 * create form and asserts a redirect. userId looks a login up. Each test signs on afresh and uses
 * logins with a prefix of its own, so the users one test makes do not change what another test's
 * searches find.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 7, users: create (an empty first name refused) and list and search them, edit several together, profiles, the responsibilities
 * of the users and the short create form (Manageuser).
 */
public class ManageusersTest {

	/** Creates a user through the create page, with the dashboards responsibility. */
	static void create(WebSession b, String login, String first, String last) throws Exception {
		// The page is loaded before b.form builds the post, the order every form post in these
		// tests follows.
		b.page("Bringcreateusers?search1=");
		// resp_60 ticks the dashboards box, which a later test reads back as RESPONSIBILITY_ID 60.
		b.post("Bringcreateusers", b.form("Bringcreateusers", "UserName=" + login, "Password=secret1", "RePassword=secret1",
			"EPasswd=signit1", "REPasswd=signit1", "FirstName=" + first, "LastName=" + last, "EmailAddress=" + login + "@example.com",
			"resp_60=Y", "submit=Create"));
		// A successful create answers 302. A refused form comes back as 200 with its message, as
		// the first test shows.
		assertEquals(b.body, 302, b.status);
	}

	/**
	 * Yields null when no user has the login, which the first test uses to prove a refused create
	 * stored nothing.
	 */
	static String userId(String login) throws Exception {
		return WebSession.queryOne("SELECT USER_ID FROM SI_USERS_T WHERE USER_NAME = ?", login);
	}

	@Test
	public void createdUsersAreListedAndFoundAndAnEmptyFirstNameIsRefused() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Manageusers"), "href=\"Bringcreateusers?search1=\"", "Getusersdata?Userid=SYSTEMI&");
		b.page("Bringcreateusers?search1=");
		WebSession.contains(b.body, "name=\"UserName\"", "name=\"resp_60\"", "name=\"START_DAY\"");
		b.post("Bringcreateusers", b.form("Bringcreateusers", "UserName=ulist1", "Password=secret1", "RePassword=secret1",
			"EPasswd=signit1", "REPasswd=signit1", "FirstName=", "LastName=Lister", "EmailAddress=ulist1@example.com", "resp_60=Y", "submit=Create"));
		// An empty FirstName is refused with the form shown again (200), the field label marked,
		// and no row written.
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked * correctly.", "First name *");
		assertEquals(null, userId("ulist1"));

		create(b, "ulist1", "Una", "Lister");
		create(b, "ulist2", "Ugo", "Lister");
		assertEquals("Una", WebSession.queryOne("SELECT FIRST_NAME FROM SI_USERS_T WHERE USER_NAME = 'ulist1'"));
		// END_DATE IS NULL picks only the responsibility still in force.
		assertEquals("60", WebSession.queryOne("SELECT RESPONSIBILITY_ID FROM SI_USER_RESPS WHERE END_DATE IS NULL AND USER_ID = ?", userId("ulist2")));

		// %25 is an encoded %, the wildcard. ULIST% in capitals still finds ulist1 and ulist2, so
		// the search ignores case.
		WebSession.contains(b.page("Manageusers?search1=ULIST%25"), "Getusersdata?Userid=ulist1&", "Getusersdata?Userid=ulist2&",
			"<td>Una Lister</td>", "<td>Enabled</td>", "Setupoutofoffice?Userid=" + userId("ulist1"));
		// Without a wildcard the search matches the one login only.
		assertFalse(b.page("Manageusers?search1=ulist2").contains("ulist1"));
		// The Disabled status filter hides the new users, which are created enabled.
		assertFalse(b.page("Manageusers?search1=ulist%25&userStatus=Disabled").contains("ulist1"));
	}

	/** After a search with the wildcard, the create link opens; its Cancel and its Create return to the list as searched. */
	@Test
	public void createLinkOfAListSearchedWithAWildcardReturnsToIt() throws Exception {
		WebSession b = WebSession.signOn();
		// The regex keeps only the create link's href, which carries the search so that Cancel and
		// Create can both return to it.
		String link = b.page("Manageusers?search1=uwild%25").replaceAll("(?s).*href=\"(Bringcreateusers[^\"]*)\".*", "$1");
		b.page(link);
		b.post("Bringcreateusers", b.form("Bringcreateusers", "cancel=Cancel"));
		// b.location is the redirect target; its search box shows the decoded uwild%.
		WebSession.contains(b.page(b.location), "name=\"search1\" value=\"uwild%\"");
		b.page(link);
		b.post("Bringcreateusers", b.form("Bringcreateusers", "UserName=uwild1", "Password=secret1", "RePassword=secret1", "EPasswd=signit1",
			"REPasswd=signit1", "FirstName=Wil", "LastName=Wild", "EmailAddress=uwild1@example.com", "resp_60=Y", "submit=Create"));
		WebSession.contains(b.page(b.location), "name=\"search1\" value=\"uwild%\"", "Getusersdata?Userid=uwild1&");
	}

	@Test
	public void selectedUsersGetTheSameSettingsButNotWithoutAResponsibility() throws Exception {
		WebSession b = WebSession.signOn();
		create(b, "umulti1", "Mia", "Multi");
		create(b, "umulti2", "Max", "Multi");
		b.page("Manageusers?search1=umulti%25");
		WebSession.contains(b.page("Editmultipleusers?" + b.form("Editmultipleusers", "CHECK_USER_NAME+=umulti1", "CHECK_USER_NAME+=umulti2")),
			"Users: umulti1 umulti2", "name=\"Timezone\"");

		// No responsibility is ticked, so the save is refused (200) and the earlier responsibility
		// 60 stays in force.
		b.post("Editmultipleusers", b.form("Editmultipleusers", "Timezone=3", "submit=Save"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Choose at least one responsibility.");
		assertEquals("60", WebSession.queryOne("SELECT RESPONSIBILITY_ID FROM SI_USER_RESPS WHERE END_DATE IS NULL AND USER_ID = ?", userId("umulti1")));

		// With resp_70 the save redirects, and each selected user gets timezone 3 and 70 as its
		// current responsibility.
		b.post("Editmultipleusers", b.form("Editmultipleusers", "Timezone=3", "resp_70=Y", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		for (String login : new String[] { "umulti1", "umulti2" }) {
			assertEquals("3", WebSession.queryOne("SELECT TIMEZONE FROM SI_USERS_T WHERE USER_ID = ?", userId(login)));
			assertEquals("70", WebSession.queryOne("SELECT RESPONSIBILITY_ID FROM SI_USER_RESPS WHERE END_DATE IS NULL AND USER_ID = ?", userId(login)));
		}
	}

	@Test
	public void createdProfileIsListedAndGivenToAUser() throws Exception {
		WebSession b = WebSession.signOn();
		// Posted without loading the page first; an empty profile name is refused.
		b.post("Createuserprofiles", "profile_name=&submit=Create");
		WebSession.contains(b.body, "Enter a profile name.");
		b.post("Createuserprofiles", "profile_name=Plant&submit=Create");
		assertEquals(b.body, 302, b.status);
		b.post("Createuserprofiles", "profile_name=Region&submit=Create");
		WebSession.contains(b.page("Createuserprofiles?result=success"), "The profile was created.", "<li>Plant</li>", "<li>Region</li>");

		String region = WebSession.queryOne("SELECT PROFILE_ID FROM SI_PROFILES WHERE PROFILE_NAME = 'Region'");
		create(b, "uprofile", "Pia", "Profile");
		b.page("Getusersdata?Userid=uprofile&search1=&page=1");
		// The pair is written as name(value)id followed by a space. For example, Region(EMEA) plus
		// Region's id stores EMEA as that user's value for the profile.
		b.post("Getusersdata", b.form("Getusersdata", "postprofilepair=Region(EMEA)" + region + " ", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals("EMEA", WebSession.queryOne("SELECT PROFILE_VALUE FROM SI_USER_PROFILES WHERE USER_ID = ? AND PROFILE_ID = ?",
			userId("uprofile"), region));
	}

	@Test
	public void responsibilitiesOfTheUsersAreShown() throws Exception {
		WebSession b = WebSession.signOn();
		create(b, "uresp", "Rita", "Resp");
		String row = b.page("Usersresponsibilities?searchtext=uresp");
		WebSession.contains(row, "<tr><td>uresp</td>");
		// of the thirteen boxes only the dashboards one is ticked
		assertEquals(1, row.split("disabled checked").length - 1);
		assertTrue(b.page("Usersresponsibilities?searchtext=*").contains("<tr><td>SYSTEMI</td>"));
	}

	@Test
	public void postedShortFormCreatesAUserWithHisResponsibilities() throws Exception {
		WebSession b = WebSession.signOn();
		b.post("Manageuser", "Enterprise_id=1&Userid=0&LastName=Short&Middleinitial=&FirstName=Sam&EmailAddress=ushort%40example.com"
			+ "&PagerNumber=&PhoneNumber=&UserName=ushort&Password=secret1&StartDate=&EndDate=&createdby=1&lastupdatedby=1&Comments=&xml="
			+ "&client_administrator=N&alert_manager=Y&metric_manager=N&task_manager=N&dashboards=Y");
		assertEquals(200, b.status);
		String id = userId("ushort");
		assertEquals("Sam", WebSession.queryOne("SELECT FIRST_NAME FROM SI_USERS_T WHERE USER_ID = ?", id));
		// The short form answers 200, not a redirect. Its two Y flags, alert_manager and
		// dashboards, leave two current responsibilities among ids 20 and 60.
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_USER_RESPS WHERE END_DATE IS NULL AND RESPONSIBILITY_ID IN (20, 60)"
			+ " AND USER_ID = ?", id));
	}

	@Test
	public void shortFormKeepsAPhoneNumberAsWritten() throws Exception {
		WebSession b = WebSession.signOn();
		b.post("Manageuser", "Enterprise_id=1&Userid=0&LastName=Phone&Middleinitial=&FirstName=Pam&EmailAddress=uphone%40example.com"
			+ "&PagerNumber=&PhoneNumber=555-0100&UserName=uphone&Password=secret1&StartDate=&EndDate=&createdby=1&lastupdatedby=1"
			+ "&Comments=&xml=&client_administrator=N&alert_manager=N&metric_manager=N&task_manager=N&dashboards=Y");
		// The hyphen shows the number is stored as typed.
		assertEquals("555-0100", WebSession.queryOne("SELECT PHONE_NUMBER FROM SI_USERS_T WHERE USER_ID = ?", userId("uphone")));
	}
}
