package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Row 24, my actions: two SQL actions made on the action pages (one with a text and a number
 * parameter), their users given on the users page; the user's list, an action's details and its
 * runs, which the agent module carries out (ReportsTest's set-up); a Java-class action run by the agent's
 * non-SQL channel, an HTTP action asked for by the portal.
 */
public class MyactionsTest {

	/**
	 * An SQL action on the application with its SQL and parameters (name, type, value, mode, source infolet, source and
	 * store column, list, description, mandatory each), defined in the pop-up its page opens, assigned to SYSTEMI.
	 */
	static String action(WebSession b, String name, String description, String sql, String[]... rows) throws Exception {
		b.page("Getcreateactions?page=1");
		b.post("Getcreateactions", b.form("Getcreateactions", "x_action_name=" + name, "x_action_type=11", "x_description=" + description,
			"x_start_DAY=1", "x_start_MONTH=1", "x_start_YEAR=2026", "x_start_HOUR=10", "x_start_MINUTE=0", "x_start_SECOND=0", "x_start_AMPM=AM",
			"submit=Create"));
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT ACTION_ID FROM SI_ACTIONS WHERE ACTION_NAME = ?", name);
		String editor = "Sqlactiondetails?x_corrective_action_id=0&x_action_id=" + id + "&x_action_name=" + URLEncoder.encode(name, "ISO-8859-1");
		b.page(editor);
		// Parameters: the pop-up (a multipart post of the page's second form); its OK joins the rows into x_param_string
		b.multipart("Bringparammetricpopup", WebSession.fields(b.form("Bringparammetricpopup")));
		WebSession.contains(b.body, "opener.document.forms[0].x_param_string.value = s;", "name=\"x_parm_name1\"", "name=\"x_parm_mandatory5\"");
		StringBuilder params = new StringBuilder();
		for (String[] row : rows)
			for (int i = 0; i < row.length; i++)
				params.append(row[i].length() == 0 ? "#*" : row[i]).append(i < row.length - 1 ? '\u00a3' : '\u00a2');
		b.page(editor);
		b.post("Sqlactiondetails", b.form("Sqlactiondetails", "x_application=" + ReportsTest.app, "x_param_flag=" + (rows.length > 0 ? "Y" : "N"),
			"x_ms_sql=" + sql, "x_param_string_changeflag=yes", "-x_param_string", "submit=Save") + "&x_param_string=" + URLEncoder.encode(params.toString(), "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		return users(b, id, name);
	}

	/** Gives the corrective action of the action to SYSTEMI on its users page; its id. */
	static String users(WebSession b, String id, String name) throws Exception {
		String cid = WebSession.queryOne("SELECT CORRECTIVE_ACTION_ID FROM SI_ACTIONS WHERE ACTION_ID = ?", id);
		String users = b.page("Manageuserstocorractions?x_action_id=" + cid + "&x_action_name=" + URLEncoder.encode(name, "ISO-8859-1") + "&page=1&search_name=");
		Matcher box = Pattern.compile("name=\"(checknamea\\d+)\" value=\"1\"").matcher(users);
		assertTrue(users, box.find());
		b.post("Manageuserstocorractions", b.form("Manageuserstocorractions", box.group(1) + "=1", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		return cid;
	}

	/** The quantity of the item, once the agent has run the action (30 s at most). */
	static String quantity(String item, String expected) throws Exception {
		String q = null;
		for (int i = 0; i < 300 && !expected.equals(q); i++) {
			q = WebSession.queryOne("SELECT QUANTITY FROM WEBG_BINS WHERE ITEM = ?", item);
			Thread.sleep(100);
		}
		return q;
	}

	/** The Java-class action's method, run by the agent module: it notes the kind asked for. */
	public static java.sql.ResultSet mark(String kind) throws Exception {
		java.nio.file.Files.write(MARK.toPath(), kind.getBytes("ISO-8859-1"));
		org.h2.tools.SimpleResultSet rs = new org.h2.tools.SimpleResultSet();
		rs.addColumn("KIND", java.sql.Types.VARCHAR, 20, 0);
		rs.addRow(kind);
		return rs;
	}

	static final java.io.File MARK = new java.io.File("target/webg-marked.txt");

	@Test(timeout = 240000)
	public void actionsAreListedShownAndRun() throws Exception {
		ReportsTest.modules();
		WebSession b = ReportsTest.b;
		ReportsTest.sql("CREATE TABLE WEBG_BINS (ITEM VARCHAR2(20), KIND VARCHAR2(20), QUANTITY NUMBER(9))");
		ReportsTest.sql("INSERT INTO WEBG_BINS VALUES ('Bolt', 'Metal', 40)");
		ReportsTest.sql("INSERT INTO WEBG_BINS VALUES ('Washer', 'Rubber', 7)");
		String restock = action(b, "Restock bins", "Adds to the stock of a kind", "update webg_bins set quantity = quantity + :amount where kind = :kind",
			new String[] { "kind", "1", "Metal", "1", "", "", "", "1", "Kind", "Y" }, new String[] { "amount", "3", "10", "1", "", "", "", "1", "Amount", "Y" });
		String empty = action(b, "Empty rubber bins", "Sets the rubber stock to nothing", "update webg_bins set quantity = 0 where kind = 'Rubber'");

		// the user's actions, and the one searched for
		String list = b.page("Reports");
		WebSession.contains(list, "<a href=\"Myactions\">My actions</a>");
		list = b.page("Myactions");
		WebSession.contains(list, "Run an action, or open it to see what it does.",
			"Myactionsview?CORRECTIVE_ACTION_ID=" + restock + "&ACTION_TYPE_ID=11&PARAMETER_FLAG=Y", ">Restock bins</a>",
			"<td title=\"Sets the rubber stock to nothing\">Sets the rubber stock to nothing</td>",
			"Myactionsgetparampopup?CORRECTIVE_ACTION_ID=" + empty + "&ACTION_TYPE_ID=11&PARAMETER_FLAG=N");
		String found = b.page("Myactions?search_name=restock%25");
		assertTrue(found, found.contains(">Restock bins</a>") && !found.contains(">Empty rubber bins</a>"));

		// its details, then Run: the parameters are asked for; a number that is none is refused
		String details = b.page("Myactionsview?CORRECTIVE_ACTION_ID=" + restock + "&ACTION_TYPE_ID=11&PARAMETER_FLAG=Y");
		WebSession.contains(details, "<h2>Restock bins</h2>", "<td>SQL Statement</td>",
			"<td>update webg_bins set quantity = quantity + :amount where kind = :kind</td>", "<tr><td>kind</td><td>Text</td><td>In</td><td>Metal</td></tr>",
			"<tr><td>amount</td><td>Number</td><td>In</td><td>10</td></tr>", "<form method=\"get\" action=\"Myactionsgetparampopup\">");
		String popup = b.page("Myactionsgetparampopup?" + b.form("Myactionsgetparampopup"));
		WebSession.contains(popup, "<form method=\"post\" action=\"Myactionsgetparampopup\"", "<tr><td>Kind ", "<tr><td>Amount ",
			"name=\"DEFAULT_VALUE\" value=\"Metal\"", "name=\"DEFAULT_VALUE\" value=\"10\"");
		b.post("Myactionsgetparampopup", b.form("Myactionsgetparampopup", "-DEFAULT_VALUE", "DEFAULT_VALUE+=Rubber", "DEFAULT_VALUE+=ten"));
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Correct the parameters marked *.", "<tr><td>*Amount ", "name=\"DEFAULT_VALUE\" value=\"ten\"");
		assertEquals("7", WebSession.queryOne("SELECT QUANTITY FROM WEBG_BINS WHERE ITEM = 'Washer'"));
		b.post("Myactionsgetparampopup", b.form("Myactionsgetparampopup", "-DEFAULT_VALUE", "DEFAULT_VALUE+=Rubber", "DEFAULT_VALUE+=5"));
		WebSession.contains(b.body, "<p>The action was run.</p>");
		assertEquals("12", quantity("Washer", "12"));
		assertEquals("40", WebSession.queryOne("SELECT QUANTITY FROM WEBG_BINS WHERE ITEM = 'Bolt'"));

		// the action without parameters runs at once from the list
		Matcher run = Pattern.compile("href=\"(Myactionsgetparampopup\\?CORRECTIVE_ACTION_ID=" + empty + "[^\"]*)\"").matcher(list);
		assertTrue(run.find());
		WebSession.contains(b.page(run.group(1)), "<p>The action was run.</p>");
		assertEquals("0", quantity("Washer", "0"));

		// a Java-class action (its class and method in its XML, run by the agent's non-SQL channel): its class shown, run
		// with the kind asked for
		MARK.delete();
		String id = ManageactionsTest.action(b, "Mark a kind", 9);
		WebSession.contains(b.page("Editactions?x_action_id=" + id + "&page=1&search_name="), "Editjavaactions?x_corrective_action_id=0&x_action_id=" + id);
		b.page("Editjavaactions?x_corrective_action_id=0&x_action_id=" + id + "&x_action_name=Mark+a+kind&page=1&search_name=");
		b.post("Editjavaactions", b.form("Editjavaactions", "x_method_xml=mark", "x_url_xml=file:target/", "x_classname_xml=" + MyactionsTest.class.getName(),
			"x_agent_name_xml=Non SQL channel", "x_param_flag=Y", "x_param_string_changeflag=yes", "-x_param_string", "submit=Save")
			+ "&x_param_string=" + URLEncoder.encode("kind\u00a31\u00a3Metal\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Kind\u00a3Y\u00a2", "ISO-8859-1"));
		assertEquals(b.body, 302, b.status);
		String mark = users(b, id, "Mark a kind");
		details = b.page("Myactionsview?CORRECTIVE_ACTION_ID=" + mark + "&ACTION_TYPE_ID=9&PARAMETER_FLAG=Y");
		WebSession.contains(details, "<h2>Mark a kind</h2>", "<td>Java Class</td>", "<td>" + MyactionsTest.class.getName() + "</td>",
			"<tr><td>kind</td><td>Text</td><td>In</td><td>Metal</td></tr>");
		WebSession.contains(b.page("Myactionsgetparampopup?" + b.form("Myactionsgetparampopup")), "name=\"DEFAULT_VALUE\" value=\"Metal\"");
		b.post("Myactionsgetparampopup", b.form("Myactionsgetparampopup", "-DEFAULT_VALUE", "DEFAULT_VALUE+=Rubber"));
		WebSession.contains(b.body, "<p>The action was run.</p>");
		for (int i = 0; i < 100 && !MARK.exists(); i++)
			Thread.sleep(100);
		assertEquals("Rubber", new String(java.nio.file.Files.readAllBytes(MARK.toPath()), "ISO-8859-1"));

		// an HTTP action: its address asked for by the portal with the parameter
		StringBuilder asked = new StringBuilder();
		com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", ex -> {
			asked.append(ex.getRequestURI());
			ex.getResponseHeaders().add("Content-Type", "text/html");
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		web.start();
		try {
			id = ManageactionsTest.action(b, "Ping the stock page", 8);
			b.page("Edithttpactions?x_corrective_action_id=0&x_action_id=" + id + "&x_action_name=Ping+the+stock+page&page=1&search_name=");
			String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/stock";
			b.post("Edithttpactions", b.form("Edithttpactions", "x_program_name=" + url, "x_param_flag=Y", "x_param_string_changeflag=yes", "-x_param_string",
				"submit=Save") + "&x_param_string=" + URLEncoder.encode("kind\u00a31\u00a3Metal\u00a31\u00a3#*\u00a3#*\u00a3#*\u00a31\u00a3Kind\u00a3Y\u00a2", "ISO-8859-1"));
			assertEquals(b.body, 302, b.status);
			String ping = users(b, id, "Ping the stock page");
			WebSession.contains(b.page("Myactionsview?CORRECTIVE_ACTION_ID=" + ping + "&ACTION_TYPE_ID=8&PARAMETER_FLAG=Y"), "<td>HTTP Request</td>",
				"<td>" + url + "</td>");
			b.page("Myactionsgetparampopup?CORRECTIVE_ACTION_ID=" + ping + "&ACTION_TYPE_ID=8&PARAMETER_FLAG=Y");
			b.post("Myactionsgetparampopup", b.form("Myactionsgetparampopup", "-DEFAULT_VALUE", "DEFAULT_VALUE+=Rubber"));
			WebSession.contains(b.body, "<p>The action was run.</p>");
			assertEquals("/stock?kind=Rubber&", asked.toString());
		} finally {
			web.stop(0);
		}

		// a run asked for wrongly is refused
		String wrong = b.page("Myactionsgetparampopup?CORRECTIVE_ACTION_ID=" + empty + "&ACTION_TYPE_ID=11&PARAMETER_FLAG=X");
		WebSession.contains(wrong, "<p>The action could not be run.</p>");
		assertFalse(wrong, wrong.contains("The action was run."));
	}
}
