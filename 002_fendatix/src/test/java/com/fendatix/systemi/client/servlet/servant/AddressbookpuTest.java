package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static com.fendatix.systemi.client.servlet.servant.ManageusersTest.create;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Row 10, address book and pick-users pop-up: the active users found by the start of their name
 * with the address the flag asks for; the users found by user name, the picked ones kept apart.
 */
public class AddressbookpuTest {

	@Test
	public void usersAreFoundAndPicked() throws Exception {
		WebSession b = WebSession.signOn();
		create(b, "uaddr1", "Abe", "Address");
		create(b, "uaddr2", "Amy", "Address");
		String book = b.page("Addressbookpu?flag=email&search=Abe");
		WebSession.contains(book, "<td>uaddr1</td><td>Abe Address</td><td>uaddr1@example.com</td>", "addAddress('uaddr1@example.com')");
		assertFalse(book.contains("uaddr2"));
		WebSession.contains(b.page("Addressbookpu?flag=name&search="), "addAddress('uaddr2')", "addAddress('SYSTEMI')");

		String pick = b.page("Getaddresspopup?flag=name&openerflag=assignToUser&search_name=UADDR2&selname=uaddr1(");
		WebSession.contains(pick, "<h3>Picked</h3>\n<ul>\n<li>uaddr1 ( Abe Address ) : uaddr1",
			"<h3>Users</h3>\n<ul>\n<li>uaddr2 ( Amy Address ) : uaddr2", "getElementsByName('assignToUser')[0].value = 'uaddr2'");
		assertFalse(pick.contains("SYSTEMI ("));
	}
}
