package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Row 58, workbench: a user who signs on is listed among today's active users (with the address
 * he came from), and is no longer listed once signed off; the name search narrows the list. Users who
 * never signed on are among those who have not signed on for a day, he is not.
 */
public class ActiveusersTest {

	@Test
	public void signedOnUserIsListedUntilHeSignsOff() throws Exception {
		WebSession other = WebSession.signOn();
		WebSession b = WebSession.signOn();
		String[] row = { "<td>SYSTEMI</td>", "<td>127.0.0.1</td>" };
		WebSession.contains(b.page("Activeusers"), row);
		String none = b.page("Activeusers?searchtext=nobody*");
		assertFalse(none, none.contains("<td>127.0.0.1</td>"));

		other.page("Lookatme?logoff=1");
		b.page("Lookatme?logoff=1");
		WebSession c = WebSession.signOn();
		String list = c.page("Activeusers");
		WebSession.contains(list, row);
		int rows = list.split("<td>127.0.0.1</td>", -1).length - 1;
		assertEquals(list, 1, rows);
	}

	@Test
	public void usersAwayForSomeDaysAreListedButNotOneSignedOnToday() throws Exception {
		WebSession b = WebSession.signOn();
		ManageusersTest.create(b, "away1", "Ada", "Away");
		ManageusersTest.create(b, "away2", "Abe", "Away");
		WebSession.contains(b.page("Notloggedonusers"), "name=\"no_of_days\" value=\"60\"");
		String list = b.page("Notloggedonusers?no_of_days=1");
		WebSession.contains(list, "<tr><td>away1</td><td>Ada</td><td>Away</td></tr>", "<tr><td>away2</td><td>Abe</td><td>Away</td></tr>");
		assertFalse(list, list.contains("<td>SYSTEMI</td>"));
		assertFalse(b.page("Notloggedonusers?no_of_days=1&searchtext=Abe").contains("away1"));
		b.page("Lookatme?logoff=1");
	}
}
