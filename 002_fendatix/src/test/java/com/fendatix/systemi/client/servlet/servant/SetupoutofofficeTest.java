/*
 * Exercises the out-of-office page as the administrator. A period with a delegate is saved, then
 * read back from SI_USERS_OUT_OF_OFFICE and from the reloaded form. It is refused when the
 * delegate is empty or when the work would go round in a circle, and it is closed with End now.
 * The second test moves a saved period into the past through a direct JDBC update on the test
 * database and checks that End now leaves its end as it was. Users come from
 * ManageusersTest.create and userId, and stored rows are read with WebSession.queryOne.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.create;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.userId;
import static org.junit.Assert.assertEquals;

import com.fendatix.systemi.server.common.TestController;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * Row 6, out of office: a user's period and the user his work goes to are stored and shown again;
 * an empty delegate and a delegation back to him in the same time are refused; "End now" closes
 * the period.
 */
public class SetupoutofofficeTest {

	@Test
	public void delegationIsSetReadBackAndEndedButNotInACircle() throws Exception {
		WebSession b = WebSession.signOn();
		create(b, "uaway", "Ada", "Away");
		create(b, "uhelp", "Hal", "Help");
		String away = userId("uaway"), help = userId("uhelp");
		// The user list links each user to his out-of-office page by id.
		WebSession.contains(b.page("Manageusers?search1=uaway"), "href=\"Setupoutofoffice?Userid=" + away + "\"");

		// The period is sent as separate fields on a 12-hour clock: END_HOUR=05 with END_AMPM=PM
		// must be stored as 17:00:00, which the query below checks.
		String period = "START_MONTH=12&START_DAY=20&START_YEAR=2030&START_HOUR=09&START_MINUTE=00&START_SECOND=00&START_AMPM=AM"
			+ "&END_MONTH=12&END_DAY=31&END_YEAR=2030&END_HOUR=05&END_MINUTE=00&END_SECOND=00&END_AMPM=PM";
		WebSession.contains(b.page("Setupoutofoffice?Userid=" + away), "<td>User</td><td>uaway</td>", "name=\"START_DAY\"");
		// With assignToUser empty, the page comes back with status 200 and a message instead of
		// redirecting.
		b.post("Setupoutofoffice", "user_id=" + away + "&user_name=uaway&out_of_office_id=0&userAction=&" + period + "&assignToUser=&submit=Save");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Enter the user who takes over the work.");

		b.post("Setupoutofoffice", "user_id=" + away + "&user_name=uaway&out_of_office_id=0&userAction=&" + period + "&assignToUser=uhelp&submit=Save");
		assertEquals(b.body, 302, b.status);
		// The id of the stored row is read so that its delegate and its end can be checked.
		String id = WebSession.queryOne("SELECT OUT_OF_OFFICE_ID FROM SI_USERS_OUT_OF_OFFICE WHERE USER_ID = ?", away);
		assertEquals(help, WebSession.queryOne("SELECT ASSIGN_TO_USER FROM SI_USERS_OUT_OF_OFFICE WHERE OUT_OF_OFFICE_ID = ?", id));
		assertEquals("2030-12-31 17:00:00", WebSession.queryOne("SELECT TO_CHAR(END_DATE, 'YYYY-MM-DD HH24:MI:SS') FROM SI_USERS_OUT_OF_OFFICE"
			+ " WHERE OUT_OF_OFFICE_ID = ?", id));
		// The reloaded form carries the saved id, the delegate's name and the end day, and it
		// offers End now.
		WebSession.contains(b.page("Setupoutofoffice?Userid=" + away), "name=\"out_of_office_id\" value=\"" + id + "\"",
			"name=\"assignToUser\" value=\"uhelp\"", "name=\"END_DAY\" value=\"31\"", "value=\"End now\"");

		// the helper, away from Christmas on with no end, cannot hand the work back
		b.post("Setupoutofoffice", "user_id=" + help + "&user_name=uhelp&out_of_office_id=0&userAction=&START_MONTH=12&START_DAY=24"
			+ "&START_YEAR=2030&START_HOUR=09&START_MINUTE=00&START_SECOND=00&START_AMPM=AM&END_MONTH=&END_DAY=&END_YEAR=&END_HOUR="
			+ "&END_MINUTE=&END_SECOND=&END_AMPM=AM&assignToUser=uaway&submit=Save");
		// The helper's period has empty end fields. The refusal comes back with status 200, and no
		// row is stored for the helper, so queryOne gives null.
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "The users would hand the work on in a circle.");
		assertEquals(null, WebSession.queryOne("SELECT OUT_OF_OFFICE_ID FROM SI_USERS_OUT_OF_OFFICE WHERE USER_ID = ?", help));

		// The page is loaded again right before b.form, which receives the form name and the
		// fields to override.
		b.page("Setupoutofoffice?Userid=" + away);
		b.post("Setupoutofoffice", b.form("Setupoutofoffice", "userAction=disable", "submit=End now"));
		assertEquals(b.body, 302, b.status);
		// END_DATE <= SYSDATE shows that the end has moved from the future to now or earlier.
		assertEquals("1", WebSession.queryOne("SELECT COUNT(*) FROM SI_USERS_OUT_OF_OFFICE WHERE OUT_OF_OFFICE_ID = ? AND END_DATE <= SYSDATE", id));
	}

	@Test
	public void endingAPeriodThatIsAlreadyOverKeepsItsEnd() throws Exception {
		WebSession b = WebSession.signOn();
		create(b, "upast", "Pat", "Past");
		create(b, "upastto", "Tom", "Took");
		String past = userId("upast");
		b.post("Setupoutofoffice", "user_id=" + past + "&user_name=upast&out_of_office_id=0&userAction=&START_MONTH=12&START_DAY=20"
			+ "&START_YEAR=2030&START_HOUR=09&START_MINUTE=00&START_SECOND=00&START_AMPM=AM&END_MONTH=12&END_DAY=31&END_YEAR=2030"
			+ "&END_HOUR=05&END_MINUTE=00&END_SECOND=00&END_AMPM=PM&assignToUser=upastto&submit=Save");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT OUT_OF_OFFICE_ID FROM SI_USERS_OUT_OF_OFFICE WHERE USER_ID = ?", past);
		// A direct connection to the TestController URL sets both dates outside the web session;
		// the finally block closes it even if the update throws.
		Connection cn = DriverManager.getConnection(TestController.DBURL, "sa", "");
		try {
			PreparedStatement s = cn.prepareStatement("UPDATE SI_USERS_OUT_OF_OFFICE SET START_DATE = ?, END_DATE = ? WHERE OUT_OF_OFFICE_ID = ?");
			// Both times lie before now, so the period is already over when End now is pressed.
			s.setTimestamp(1, Timestamp.valueOf("2020-01-01 09:00:00"));
			s.setTimestamp(2, Timestamp.valueOf("2020-01-10 17:00:00"));
			s.setObject(3, id);
			s.executeUpdate();
		} finally {
			cn.close();
		}

		b.page("Setupoutofoffice?Userid=" + past);
		b.post("Setupoutofoffice", b.form("Setupoutofoffice", "userAction=disable", "submit=End now"));
		assertEquals(b.body, 302, b.status);
		// The end keeps its stored value and is not moved to now.
		assertEquals("2020-01-10 17:00:00", WebSession.queryOne("SELECT TO_CHAR(END_DATE, 'YYYY-MM-DD HH24:MI:SS') FROM SI_USERS_OUT_OF_OFFICE"
			+ " WHERE OUT_OF_OFFICE_ID = ?", id));
	}
}
