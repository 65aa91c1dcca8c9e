/*
 * Covers the document library pages through signed-on WebSession objects: the main page with its
 * view, details and compare pages, then the navigation tree. Tree nodes are added, changed and
 * deleted by posting to the report, group and assignment pages and checked in SI_DMS_TREE. The
 * last test makes a user with one responsibility and signs on as that user in a fresh session to
 * find the Documents tab.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 53, the document library: the page with its search bar, tree and view area; the nodes of
 * the tree (report, group and assignment nodes added, changed, seen and deleted); the details of a
 * document and the version comparison that needs two versions.
 */
public class ManagedocumentsTest {

	/**
	 * Looks up a tree node's id by name among user 1's nodes only; the deletion checks below
	 * expect null when no node has that name.
	 */
	static String node(String name) throws Exception {
		return WebSession.queryOne("SELECT NODE_ID FROM SI_DMS_TREE WHERE NAME = ? AND USER_ID = 1", name);
	}

	@Test
	public void theLibraryPageShowsItsSearchBarTreeAndViewArea() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Managedocuments"), "<form method=\"get\" action=\"Docmanageviewarea\" target=\"view\">",
			"<option value=\"Ready for Production\" >", "<a href=\"Documentmanager\">Life cycles</a>", "src=\"Docnavigtreenr\"");
		WebSession.contains(b.page("Docmanageviewarea?searchword=pump&in_metadata=Y"), "<tr><th>Document</th><th>Number</th>");
		WebSession.contains(b.page("Docmoredetailsnr?total=5&1=Pump+manual&2=PM-1&3=2&4=Manual&5=Production"),
			"<td>Pump manual</td>", "<td>Production</td>");
		// With both versions empty, the compare is refused and its message is shown.
		b.post("Comparedocversions", "source_id=1&real_name=manual.txt&directory=docs&version1=&version2=&submit=Compare");
		WebSession.contains(b.body, "Enter the two versions to compare.");
	}

	@Test
	public void nodesOfTheTreeAreAddedChangedSeenAndDeleted() throws Exception {
		WebSession b = WebSession.signOn();
		String tree = b.page("Docnavigtreenr");
		String root = node("Docs");
		// The top node's op() link carries node type 100, which the refused delete at the end
		// posts as node_type.
		WebSession.contains(tree, "<b>Docs</b> <a href=\"#\" onclick=\"return op('view_node', '" + root + "', '100');\">");

		// These hidden fields are shared by the three add posts: each new node goes under the
		// root, and target=add_node selects adding.
		String hidden = "nodeid=" + root + "&root_nodeid=" + root + "&state=&page=1&isstatic=&target=add_node&submit=Save";
		WebSession.contains(b.page("Docopreport?target=add_node&node_type=1&nodeid=" + root), "name=\"node_name\"", "name=\"deploy\"");
		b.post("Docopreport", hidden + "&node_type=1&node_name=Month-end+reports");
		assertTrue(b.location, b.location.contains("Docmanageviewarea?nodeid=" + root));
		b.post("Docopgroup", hidden + "&node_type=3&node_name=Open+approvals");
		b.post("Docopassignment", hidden + "&node_type=2&node_name=My+open+tasks&radiobutton=1&enamecheck=Y&search_name=Purchase");
		String report = node("Month-end reports"), group = node("Open approvals"), tasks = node("My open tasks");
		// The query joins the root row R with the report row N. The report must be the root's
		// first child, have result type 1 and have the group as its next sibling, so nodes are
		// linked in the order they were added.
		assertEquals(report + " 1 " + group, WebSession.queryOne("SELECT R.FIRST_CHILD_ID || ' ' || N.RESULT_TYPE || ' ' || N.NEXT_SIBLING_ID"
			+ " FROM SI_DMS_TREE R, SI_DMS_TREE N WHERE R.NODE_ID = ? AND N.NODE_ID = ?", root, report));
		assertEquals("4 Purchase", WebSession.queryOne("SELECT STATUS || ' ' || EVENT_NAME FROM SI_DMS_ASSIGN_SEARCH_CRITERION WHERE NODE_ID = ?", tasks));
		WebSession.contains(b.page("Docnavigtreenr"), "Month-end reports <a href=\"#\" onclick=\"return op('view_node', '" + report + "', '1');\">",
			"Open approvals <a", "My open tasks <a");

		WebSession.contains(b.page("Docopassignment?target=modify_node&nodeid=" + tasks + "&node_type=2"), "value=\"My open tasks\"",
			"name=\"radiobutton\" value=\"1\" checked", "name=\"search_name\" value=\"Purchase\"");
		b.post("Docopreport", "nodeid=" + report + "&node_type=1&root_nodeid=" + root + "&state=&page=1&isstatic=&target=modify_node"
			+ "&node_name=Quarter-end+reports&submit=Save");
		assertEquals("Quarter-end reports", WebSession.queryOne("SELECT NAME FROM SI_DMS_TREE WHERE NODE_ID = ?", report));
		WebSession.contains(b.page("Docopgroup?target=view_node&nodeid=" + group + "&node_type=3"), "<th>Assignment</th>");

		WebSession.contains(b.page("Docopassignment?target=delete_node&nodeid=" + tasks + "&node_type=2"),
			"Delete the node My open tasks", "action=\"Docopassignment\"");
		b.post("Docopassignment", "nodeid=" + tasks + "&node_type=2&root_nodeid=" + root + "&state=&page=1&isstatic=&target=delete_node&submit=Delete");
		assertEquals(null, node("My open tasks"));
		// The assignment node was the group's next sibling, so after its delete the group's
		// NEXT_SIBLING_ID must be empty.
		assertEquals(null, WebSession.queryOne("SELECT NEXT_SIBLING_ID FROM SI_DMS_TREE WHERE NODE_ID = ?", group));
		// a delete the database refuses (the top node, which nothing links to) brings its page back
		b.post("Docopreport", "nodeid=" + root + "&node_type=100&root_nodeid=" + root + "&state=&page=1&isstatic=&target=delete_node&submit=Delete");
		// The refused delete answers 200 with its page instead of a redirect, and the top node is
		// still found.
		assertEquals(b.body, 200, b.status);
		assertEquals(root, node("Docs"));
	}

	@Test
	public void manageDocumentsAloneBringsTheDocumentsTab() throws Exception {
		WebSession b = WebSession.signOn();
		// A new user is made with only resp_120 granted. A second session then signs on as that
		// user by posting the login form directly.
		b.page("Bringcreateusers?search1=");
		b.post("Bringcreateusers", b.form("Bringcreateusers", "UserName=udocman", "Password=secret1", "RePassword=secret1",
			"EPasswd=signit1", "REPasswd=signit1", "FirstName=Dan", "LastName=Doc", "EmailAddress=udocman@example.com",
			"resp_120=Y", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		WebSession a = WebSession.open().get("");
		a.post("Userlogin", "login=udocman&password=secret1&enterprise=SYSTEMI&locale=en_US&open=&free_parameters=&screenwidth=1024&submit=Sign+on");
		// The page the login redirects to must show the Documents tab.
		WebSession.contains(a.page(a.location), "<a href=\"Managedocuments\">Documents</a>");
	}
}
