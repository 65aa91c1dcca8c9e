/*
 * Starts UnboundID's in-memory LDAP directory on loopback with two people. The enterprise's LDAP
 * settings are pointed at it through the company edit page. A second sign-on then lists the
 * directory's users on the external-users page and makes both of them external users. The finally
 * block clears the LDAP settings and stops the directory, so later tests see the enterprise
 * without it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.Test;

/**
 * Row 7, external users: with the enterprise's LDAP settings pointing at a directory (UnboundID's
 * in-memory server on loopback), its users are listed and the selected ones become external users.
 */
public class ManageexternalusersTest {

	@Test
	public void usersOfTheDirectoryBecomeExternalUsers() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "dirsecret");
		// Port 0 lets the system pick a free port, which getListenPort reads back for the company
		// form.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		// Entries are added parents first: the base entry, then the People unit, then each person
		// under it.
		directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		directory.add("dn: ou=People,dc=example,dc=com", "objectClass: organizationalUnit", "ou: People");
		for (String[] u : new String[][] { { "akhan", "Amir", "Khan", "3001" }, { "lmoreau", "Lea", "Moreau", "3002" } })
			directory.add("dn: uid=" + u[0] + ",ou=People,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + u[0],
				"givenName: " + u[1], "sn: " + u[2], "cn: " + u[1] + " " + u[2], "mail: " + u[0] + "@example.com", "employeeNumber: " + u[3]);
		// The directory must be listening before the new sign-on below, which opens it.
		directory.startListening();
		WebSession b = WebSession.signOn();
		String company = "Editcompany?x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_enterprise_list_page=1";
		try {
			b.page(company);
			b.post("Editcompany", b.form("Editcompany", "x_domain_name=dc=example,dc=com", "x_ldap_server=127.0.0.1",
				"x_ldap_server_port=" + directory.getListenPort(), "x_ldap_root_passwd=dirsecret", "x_archive_interval=30",
				"x_mail_host_name=127.0.0.1", "x_mail_user_name=admin@example.com", "submit=Save"));
			assertEquals(b.body, 302, b.status);

			// the directory is opened at sign-on
			b = WebSession.signOn();
			WebSession.contains(b.page("Manageusers"), "href=\"Manageexternalusers\"");
			// The cell after the full name begins with 2 before conversion and with 1 afterwards,
			// as checked after the post.
			WebSession.contains(b.page("Manageexternalusers"), "<td>akhan</td><td>Amir Khan</td><td>2 ", "<td>lmoreau</td><td>Lea Moreau</td><td>2 ");
			b.post("Manageexternalusers", b.form("Manageexternalusers", "CHECK_USER_NAME+=akhan", "CHECK_USER_NAME+=lmoreau", "submit=Make"));
			WebSession.contains(b.body, "The selected users are external users now.", "<td>akhan</td><td>Amir Khan</td><td>1 ");
			// The new user rows hold -5 as CREATED_BY and take the last name from the directory
			// entry.
			assertEquals("-5", WebSession.queryOne("SELECT CREATED_BY FROM SI_USERS_T WHERE USER_NAME = 'lmoreau'"));
			assertEquals("Moreau", WebSession.queryOne("SELECT LAST_NAME FROM SI_USERS_T WHERE USER_NAME = 'lmoreau'"));
			WebSession.contains(b.page("Manageusers?userStatus=External"), "Getusersdata?Userid=akhan&", "Getusersdata?Userid=lmoreau&");
		} finally {
			// This runs even when an assertion fails, so the LDAP settings are cleared in every
			// case.
			b.page(company);
			b.post("Editcompany", b.form("Editcompany", "x_ldap_server=", "x_ldap_server_port=", "x_ldap_root_passwd=", "submit=Save"));
			// true also closes any connections still open to the directory.
			directory.shutDown(true);
		}
	}
}
