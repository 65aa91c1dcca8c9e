/*
 * Drives the company, relationship and shared-infolet pages over HTTP as a signed-on user, then
 * checks the stored rows with queryOne. A refused post comes back as the form with status 200 and
 * the required-fields message, and an accepted one redirects with 302. The first test chains its
 * steps: it creates the company, relates it to the seeded enterprise, then shares one of the
 * seeded enterprise's infolets across that relationship. The second test follows the database type
 * from the create page's combined value into separate stored columns, and then through the edit
 * page's different option format.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 45, companies: the seeded enterprise is listed; a new company is stored through the
 * enterprise procedure and then listed, and related to the seeded one, which shares an infolet with it;
 * the database type chosen on the create page is stored, preselected and changed on the edit page.
 */
public class ManagecompaniesTest {

	@Test
	public void createdCompanyIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Managecompanies"), "<td>SYSTEMI</td>", "Editcompany?");
		WebSession.contains(b.page("Getcreatecompanies?search_name=&page=1"), "name=\"x_enterprise_name\"", "name=\"x_start_DAY\"");

		// This body holds every field except name, port and workers, which each post appends. The
		// database type is sent as type and version joined by a comma, with the hidden copies
		// filled as the page's script would fill them.
		String form = "search_name=&page=1&x_created_by=1&x_updated_by=1&x_domain_name=acme.example&x_enterprise_url=http%3A%2F%2Facme.example"
			+ "&x_systemi_host_name=localhost&x_systemi_db_name=acme&x_systemi_db_type=H2%2C2.3.232&x_systemi_db_type_hidden=H2&x_version_hidden=2"
			+ "&x_connection_model=1"
			+ "&x_ldap_server=&x_ldap_server_port=&x_ldap_root_passwd=&x_ldap_info=&x_mail_host_name=localhost&x_mail_user_name=admin"
			+ "&x_archive_period_interval=0&x_archive_period_interval_type=2&x_comments=A+customer"
			+ "&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM&submit=Create";
		// A port of "none" is not accepted, so the company is not stored and the form comes back.
		b.post("Getcreatecompanies", form + "&x_enterprise_name=ACME&x_port=none&x_workers=2");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatecompanies", form + "&x_enterprise_name=ACME&x_port=8080&x_workers=2");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Managecompanies?"));
		assertEquals("8080", WebSession.queryOne("SELECT PORT FROM SI_ENT WHERE ENTERPRISE_NAME = ?", "ACME"));

		WebSession.contains(b.page("Managecompanies"), "<td>ACME</td><td>A customer</td>");

		// The new company must be offered as a choice here before a relationship to it can be
		// created.
		WebSession.contains(b.page("Getcreaterelationships?page=1&sourcename=&destname="), ">ACME</option>");
		b.post("Getcreaterelationships", "page=1&sourcename=&destname=&x_created_by=1&x_updated_by=1&x_src_ent_name=SYSTEMI"
			+ "&x_dest_ent_name=ACME&x_comments=&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0"
			+ "&x_start_SECOND=0&x_start_AMPM=AM&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM"
			+ "&submit=Create");
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Managerelationships"), ">SYSTEMI</a></td><td>ACME</td>");
		// Cancel after a search for a name with an ampersand and a space goes back to that search
		b.page("Getcreaterelationships?page=1&sourcename=R%26D+Co&destname=");
		b.post("Getcreaterelationships", "page=1&sourcename=R%26D+Co&destname=&cancel=Cancel");
		// Following the redirect's path shows the search field holding "R&D Co", HTML-escaped, so
		// the ampersand and the space were kept through Cancel.
		WebSession.contains(b.page(WebSession.path(b.location)), "name=\"sourcename\" value=\"R&amp;D Co\"");

		// the relationship's "Shared infolets": SYSTEMI's infolet is offered, ticked and then shared with ACME
		String infolet = b.infolet("Shared stock", 2);
		// The relationship is found through its destination enterprise's name, because ACME has
		// only the one relationship created above.
		String relation = WebSession.queryOne("SELECT RELATIONSHIP_ID FROM SI_ENT_RELATIONS WHERE DESC_ENTERPRISE_NAME = ?", "ACME");
		String shared = "Managesharedmetrics?initial=initial&x_relationship_id=" + relation + "&ENTERPRISE_ID=1&sourcename=SYSTEMI&destname=ACME";
		String page = b.page(shared);
		// This finds the checkbox name for the infolet. The page is cut just before the infolet's
		// value, and everything up to the last name=" is removed. For example, text ending in
		// name="checknamea3" becomes checknamea3.
		String box = page.substring(0, page.indexOf("\" value=\"" + infolet + "\" ></td><td>Shared stock<")).replaceAll("(?s).*name=\"", "");
		b.post("Managesharedmetrics", b.form("Managesharedmetrics", box + "=" + infolet, "submit=Save"));
		assertEquals(b.body, 302, b.status);
		assertEquals(infolet, WebSession.queryOne("SELECT SOURCE_METRIC_ID FROM SI_ENT_RELATION_DETAILS WHERE RELATIONSHIP_ID = ?", relation));
		// Cancel with a searched name holding an ampersand and a space goes back to that search
		b.post("Managesharedmetrics", "x_relationship_id=" + relation + "&ENTERPRISE_ID=1&sourcename=R%26D+Co&destname=&pagem=1&cancel=Cancel");
		WebSession.contains(b.page(WebSession.path(b.location)), "name=\"sourcename\" value=\"R&amp;D Co\"");
		page = b.page(shared);
		// Once shared, the infolet appears before the "Available" heading, so it is now listed
		// among the shared ones.
		assertTrue(page, page.indexOf("Shared stock") < page.indexOf("Available"));
	}

	@Test
	public void databaseTypeIsChosenOnCreateAndChangedOnEdit() throws Exception {
		WebSession b = WebSession.signOn();
		// The create page offers each type and version as one comma-joined option, and its script
		// copies the two parts into the hidden fields.
		WebSession.contains(b.page("Getcreatecompanies?search_name=&page=1"), "<option value=\"Derby,10.16.1.1\" >",
			"this.x_systemi_db_type_hidden.value=v[0]", "<input type=\"hidden\" name=\"x_version_hidden\"");
		// the page's script splits the chosen type into the hidden type and version
		String[] fields = { "x_enterprise_name=GLOBEX", "x_domain_name=globex.example", "x_enterprise_url=http://globex.example", "x_systemi_host_name=localhost",
			"x_systemi_db_name=globex", "x_port=8080", "x_workers=2", "x_mail_host_name=localhost", "x_mail_user_name=admin",
			"x_archive_period_interval=0", "x_systemi_db_type=Derby,10.16.1.1", "x_systemi_db_type_hidden=Derby", "x_version_hidden=10.16.1.1",
			"submit=Create" };
		b.post("Getcreatecompanies", b.form("Getcreatecompanies", fields));
		assertEquals(b.body, 302, b.status);
		String ent = WebSession.queryOne("SELECT ENTERPRISE_ID FROM SI_ENT WHERE ENTERPRISE_NAME = ?", "GLOBEX");
		// The type and version are stored in two columns, so they are joined here to compare both
		// at once.
		assertEquals("Derby 10.16.1.1", WebSession.queryOne("SELECT SYSTEMI_DB_TYPE || ' ' || SYSTEMI_DB_VERSION FROM SI_ENT WHERE ENTERPRISE_ID = ?", ent));

		// The edit link is picked from the company list by this enterprise's id, because other
		// companies also have edit links.
		java.util.regex.Matcher edit = java.util.regex.Pattern.compile("href=\"(Editcompany\\?[^\"]*x_enterprise_id=" + ent + "[^\"]*)\"")
			.matcher(b.page("Managecompanies"));
		assertTrue(b.body, edit.find());
		// On the edit page the option joins type and version with ", Version :" instead of a
		// comma, and its script splits on that.
		WebSession.contains(b.page(edit.group(1).replace("&amp;", "&")), "<option value=\"Derby, Version :10.16.1.1\" selected>",
			"this.x_systemi_db_type.value.split(', Version :')");
		String form = b.form("Editcompany", "x_systemi_db_type=H2, Version :2.3.232", "x_systemi_db_type_hidden=H2", "x_version_hidden=2.3.232",
			"submit=Save");
		// Blanking only the mail host in an otherwise valid form shows that this field alone is
		// enough to refuse the save.
		b.post("Editcompany", form.replace("x_mail_host_name=localhost", "x_mail_host_name="));
		WebSession.contains(b.body, "Fill in the fields marked with *.");
		// The unchanged form is then saved, so the refusal above came from the blank mail host.
		b.post("Editcompany", form);
		assertEquals(b.body, 302, b.status);
		assertEquals("H2 2.3.232", WebSession.queryOne("SELECT SYSTEMI_DB_TYPE || ' ' || SYSTEMI_DB_VERSION FROM SI_ENT WHERE ENTERPRISE_ID = ?", ent));
	}
}
