/*
 * Posts the signed-on user's profile form three times: with an empty e-mail, with a short password
 * and a bad e-mail, then with valid values. It checks the errors, the redirect, the stored row and
 * what the reopened page shows.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 5, own profile: the signed-on user's changes are stored and shown on the next visit; an
 * empty e-mail address is refused.
 */
public class EditprofileTest {

	@Test
	public void changedProfileIsStoredAndAnEmptyEmailRefused() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Editprofile"), "name=\"FirstName\" value=\"System\"", "name=\"START_DAY\"",
			"href=\"Setupoutofoffice?Userid=1\"");
		// Every field but FirstName, EmailAddress and Comments, which each post appends with its
		// own values.
		String form = "p_referer=Dashboardview&createdby=0&lastupdatedby=1&groupid=&profilepair=&UName=SYSTEMI&Password=88888888"
			+ "&RePassword=88888888&MiddleInitial=&LastName=Administrator&Phno=&Pgno=&location=&EPasswd=&REPasswd="
			+ "&time_zone=CET+-+Central+European+Time&locale=en_US&server_chart=N&INFOCENTER_FLAG=N&LEFT_NAVIG=Y"
			+ "&START_MONTH=01&START_DAY=01&START_YEAR=2000&START_HOUR=12&START_MINUTE=00&START_SECOND=00&START_AMPM=AM"
			+ "&END_MONTH=&END_DAY=&END_YEAR=&END_HOUR=&END_MINUTE=&END_SECOND=&END_AMPM=AM&submit=Save";

		b.post("Editprofile", form + "&FirstName=Sys&EmailAddress=&Comments=");
		// Status 200 instead of a redirect means the form was refused and shown again with its
		// errors.
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked * correctly.", "E-mail *");
		// a password that breaks the rule is told beside the bad e-mail address
		b.post("Editprofile", form.replace("Password=88888888&RePassword=88888888", "Password=short&RePassword=short")
			+ "&FirstName=Sys&EmailAddress=bad&Comments=");
		// Both errors appear on the same page, so the password rule is checked even when the
		// e-mail is already wrong.
		WebSession.contains(b.body, "The password must be 6 to 32 characters long.", "Enter a valid e-mail address.");

		b.post("Editprofile", form + "&FirstName=Sys&EmailAddress=sys%40example.com&Comments=Back+on+Monday");
		assertEquals(b.body, 302, b.status);
		assertEquals("sys@example.com", WebSession.queryOne("SELECT EMAIL_ADDRESS FROM SI_USERS_T WHERE USER_ID = 1"));
		// The chosen CET time zone is stored as code 2, which the reopened page selects as option
		// id z2.
		assertEquals("2", WebSession.queryOne("SELECT TIMEZONE FROM SI_USERS_T WHERE USER_ID = 1"));
		WebSession.contains(b.page("Editprofile"), "name=\"FirstName\" value=\"Sys\"", "value=\"sys@example.com\"",
			">Back on Monday</textarea>", "id=z2 selected", "<option value=\"en_US\" selected>");
	}
}
