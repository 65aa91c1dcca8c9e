package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 59, audit trail: a table of the schema is added to the auditable tables through the add
 * popup (which ends in Submittoparent, refreshing the list), is listed, and its audit is switched
 * on by ticking it; a search with the wildcard pages on in both; the popup's pages keep the ticks of the others.
 */
public class ManageauditTest {

	@Test
	public void addedTableIsListedAndItsAuditSwitchedOn() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Manageauditaddpopup?checkedlist=&search_name=SI_METRICS"), "value=\"SI_METRICS\"");

		b.post("Manageauditaddpopup", "checkedlist=SI_METRICS&submit=Add");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Submittoparent?refreshpage=Manageaudit"));
		WebSession.contains(b.page(b.location), "window.opener.location.href = \"Manageaudit?refreshpage=Manageaudit\"");
		assertEquals("N", WebSession.queryOne("SELECT ENABLE_AUDIT FROM SI_AUDITABLE_TABLE_LIST WHERE TABLE_NAME = ?", "SI_METRICS"));

		WebSession.contains(b.page("Manageaudit"), "value=\"SI_METRICS\"");
		b.post("Manageaudit", "checkedlist=SI_METRICS&pageaction=save&page=1&submit=Save");
		assertEquals(b.body, 302, b.status);
		assertEquals("Y", WebSession.queryOne("SELECT ENABLE_AUDIT FROM SI_AUDITABLE_TABLE_LIST WHERE TABLE_NAME = ?", "SI_METRICS"));
		WebSession.contains(b.page("Manageaudit"), "var list = \"SI_METRICS\".split");
	}

	/** A search with the wildcard pages on: the page buttons of the popup and of the list post the search with the page. */
	@Test
	public void aWildcardSearchPagesOn() throws Exception {
		WebSession b = WebSession.signOn();
		String first = b.page("Manageauditaddpopup?checkedlist=&search_name=SI_U%25");
		WebSession.contains(first, "formaction=\"Manageauditaddpopup?page=2\"");
		b.post("Manageauditaddpopup?page=2", b.form("Manageauditaddpopup"));
		WebSession.contains(b.body, "name=\"search_name\" value=\"SI_U%\"", "value=\"SI_USER_TASK_LISTS\"");
		java.util.regex.Matcher t = java.util.regex.Pattern.compile("value=\"(SI_U\\w*)\"").matcher(first);
		String tables = "";
		for (int i = 0; i < 11 && t.find(); i++)
			tables += "," + t.group(1);
		b.body = first;
		b.post("Manageauditaddpopup", b.form("Manageauditaddpopup", "checkedlist=" + tables.substring(1), "submit=Add"));
		assertEquals(b.body, 302, b.status);

		WebSession.contains(b.page("Manageaudit?search_name=SI_U%25"), "formaction=\"Manageaudit?page=2\"");
		b.post("Manageaudit?page=2", b.form("Manageaudit"));
		WebSession.contains(b.body, "name=\"search_name\" value=\"SI_U%\"", "value=\"" + t.group(1) + "\"");
	}

	/** The add pop-up's page 2, posted with a tick of page 1 (checkedlist), ticks its boxes from that list, which its Add keeps. */
	@Test
	public void theAddPopupKeepsTheTicksOfThePageLeft() throws Exception {
		WebSession b = WebSession.signOn();
		String box = "(?s).*?name=\"checkname0\"[^>]*value=\"(\\w+)\".*";
		String first = b.page("Manageauditaddpopup?checkedlist=&search_name=SI_%25").replaceAll(box, "$1");
		b.post("Manageauditaddpopup?page=2", b.form("Manageauditaddpopup", "checkedlist=" + first));
		String second = b.body.replaceAll(box, "$1");
		WebSession.contains(b.body, "id=\"t_" + second + "\" value=\"" + second + "\"", "var list = \"" + first + "\".split(\",\");",
			"!this.elements['t_' + k[j]] &amp;&amp; l.indexOf(k[j]) &lt; 0) l.push(k[j]);");
	}
}
