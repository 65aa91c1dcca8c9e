/*
 * Exercises the partner pick pop-ups and the item pick pop-up against one metric built once for
 * the whole class. The setup signs on, starts the agent module, creates an application type, an
 * application on the shared database and a metric whose expression yields three fixed partner
 * rows, then registers the metric's columns and readies it through a stored procedure. Each test
 * opens a pop-up on the shared session b, searches, sorts or ticks rows through pick, and checks
 * the result string the submit returns. The tests share b and the metric, so each reopens its page
 * before posting.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Row 62, the partner pick pop-ups of a push form (vendors, locations, distributors): each runs the
 * partner infolet it is given (through the agent module, beside the portal) and offers its rows,
 * searched and sorted; Select hands the keys of the ticked rows to the form.
 */
public class AssociatepartnersTest {

	/**
	 * Signed on once in the setup and shared by every test; its body holds the last page fetched,
	 * which pick scans for row keys.
	 */
	private static WebSession b;
	/**
	 * The caller appends the partner type (vendor, location or distributor); the two shown columns
	 * are name, then location.
	 */
	private static final String OPEN = "?infoletname=Partners&specId=1&columncount=2&columnname0=PARTNER_NAME&columnname1=LOCATION_ID&partnertype=";

	/** A partner infolet of an application on the portal's database, implemented, and the agent that runs it. */
	@BeforeClass
	public static void partnerInfolet() throws Exception {
		b = WebSession.signOn();
		TestController.startModule(TestController.AGENT_CONFIG);
		b.page("Getcreateapptype?search_name=&page=1");
		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Partner+register&x_version=1.0"
			+ "&x_description=&submit=Create");
		// The new type's id is read back by its name, the only link between this post and the
		// application created next.
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = 'Partner register'");
		b.page("Createapplication?x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_search_name=&x_enterprise_list_page=1");
		b.post("Createapplication", b.form("Createapplication", "x_application_type=" + type, "x_application_name=Partners DB", "x_max_connections=5",
			"x_archive_interval=1", "x_db_url=" + TestController.sharedDbUrl(), "x_db_login=sa", "submit=Save"));
		// A 302 redirect marks an accepted save; on failure the page body becomes the assertion
		// message.
		assertEquals(b.body, 302, b.status);
		String app = WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Partners DB'");
		b.page("Getcreatemetrics");
		// Ratings 12, 100 and 3 sort as 3, 12, 100 by number but as 100, 12, 3 by text, which the
		// RATING sort check relies on.
		b.post("Getcreatemetrics", b.form("Getcreatemetrics", "x_metric_name=Partners", "x_application=" + app, "x_mode=1", "x_archive=N", "x_arch_interval=0", "submit=Create",
			"x_expression=SELECT 'P1' PARTNER_ID, 'L1' LOCATION_ID, 'Acme parts' PARTNER_NAME, 12 RATING FROM DUAL UNION ALL SELECT 'P2', 'L2',"
			+ " 'Bolt works', 100 FROM DUAL UNION ALL SELECT 'P3', 'L3', 'Cog supply', 3 FROM DUAL"));
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = 'Partners'");
		// Returned in the finally block, so a failed insert or call still gives the connection
		// back.
		Connection cn = Controller.getConnectionPool().getConnection("AssociatepartnersTest");
		try {
			// the columns as the infolet's validation stores them, then implemented as its list does
			Statement s = cn.createStatement();
			String[] columns = { "PARTNER_ID", "LOCATION_ID", "PARTNER_NAME", "RATING" };
			for (int i = 0; i < columns.length; i++)
				s.executeUpdate("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, RESULT_COLUMN_NAME, COLUMN_TYPE,"
					+ " USER_COLUMN_NAME, AXIS_NUM, MASK_COLUMN_FLAG, INCREMENTAL_KEY) VALUES (" + id + ", " + (i + 1) + ", '" + columns[i] + "', '"
					+ columns[i] + "', '" + (i < 3 ? 1 : 3) + "', '" + columns[i] + "', 1, 'N', 'N')");
			// Parameter 1 takes the metric id, 2 returns a status and 3 a message; the assertion
			// expects status 0 and shows the message otherwise.
			CallableStatement cs = cn.prepareCall("{call SI_METRIC_SV.process_ready(?,?,?)}");
			cs.setLong(1, Long.parseLong(id));
			cs.registerOutParameter(2, java.sql.Types.INTEGER);
			cs.registerOutParameter(3, java.sql.Types.VARCHAR);
			cs.execute();
			assertEquals(cs.getString(3), 0, cs.getInt(2));
			cn.commit();
		} finally {
			Controller.getConnectionPool().returnConnection(cn);
		}
	}

	/** The pop-up's form with the rows of the given names ticked, posted as the button sets pageaction; the page that answers. */
	private static String pick(String popup, String action, String... rows) throws Exception {
		// Slot 0 carries the pageaction, the rest one tick per named row, so the array has
		// rows.length + 1 entries.
		String[] changes = new String[rows.length + 1];
		changes[0] = "pageaction=" + action;
		for (int i = 0; i < rows.length; i++) {
			// Captures the currentpageitems value of the row whose first cell starts with the
			// given text and posts that value as a ticked checkbox name; a row valued 7 becomes
			// the change 7=Y.
			Matcher m = Pattern.compile("name=\"currentpageitems\" value=\"(\\d+)\"><input type=\"checkbox\" name=\"\\d+\" value=\"Y\" ></td><td>" + rows[i])
				.matcher(b.body);
			// The result of find is not checked; a name absent from the page makes group throw
			// IllegalStateException.
			m.find();
			changes[i + 1] = m.group(1) + "=Y";
		}
		return b.post(popup, b.form(popup, changes)).body;
	}

	@Test
	public void vendorsAreSearchedAndPicked() throws Exception {
		WebSession.contains(b.page("Associatevendors" + OPEN + "vendor"), "<h3>Vendors", "(Vendor)", "<td>Acme parts</td><td>L1</td>",
			"<td>Bolt works</td><td>L2</td>", "<td>Cog supply</td><td>L3</td>");
		// A sort column containing a space is refused with a message.
		b.post("Associatevendors", b.form("Associatevendors", "pageaction=dosearch", "sortby=PARTNER NAME"));
		WebSession.contains(b.body, "Invalid sort column specified.");
		b.page("Associatevendors" + OPEN + "vendor");
		// The trailing % is a wildcard, so Bolt% keeps only Bolt works.
		String found = b.post("Associatevendors", b.form("Associatevendors", "pageaction=dosearch", "searchby=Bolt%")).body;
		WebSession.contains(found, "<td>Bolt works</td>");
		assertEquals(-1, found.indexOf("Acme parts"));
		b.page("Associatevendors" + OPEN + "vendor");
		// Each ticked row gives its partner and location ids, each followed by *, and ends with $:
		// P1*L1*$ for Acme parts, P3*L3*$ for Cog supply.
		WebSession.contains(pick("Associatevendors", "dosubmit", "Acme parts", "Cog supply"), "var result = \"P1*L1*$P3*L3*$\";");
	}

	@Test
	public void locationsArePickedWithTheirSpecIds() throws Exception {
		WebSession.contains(b.page("Associatelocations" + OPEN + "location"), "(Location)", "name=\"newspecid", "<td>Bolt works</td>");
		// Captures the name of Bolt works' spec id box so its empty value can be set in b.body
		// before pick builds the form.
		Matcher m = Pattern.compile("<td>Bolt works</td><td>L2</td><td>Spec id <input type=\"text\" name=\"(newspecid\\d+)\"").matcher(b.body);
		m.find();
		b.body = b.body.replace("name=\"" + m.group(1) + "\" value=\"\"", "name=\"" + m.group(1) + "\" value=\"S-7\"");
		// Location rows add the spec id: Bolt works gives P2*L2*S-7*$, and Cog supply, left blank,
		// gives P3*L3**$.
		WebSession.contains(pick("Associatelocations", "dosubmit", "Bolt works", "Cog supply"), "var result = \"P2*L2*S-7*$P3*L3**$\";");
	}

	@Test
	public void distributorsArePicked() throws Exception {
		WebSession.contains(b.page("Associatedistributors" + OPEN + "distributor"), "(Distributor)", "<td>Acme parts</td>");
		// Distributor rows carry only the partner id, so two ticks give P1*$P2*$.
		WebSession.contains(pick("Associatedistributors", "dosubmit", "Acme parts", "Bolt works"), "var result = \"P1*$P2*$\";");
	}

	/** Row 25, the item pick pop-up of custom forms (Pfselectpopup): the rows of one run of an infolet, ticked with their special fields. */
	@Test
	public void itemsOfARunArePickedWithTheirSpecialFields() throws Exception {
		String open = "Pfselectpopup?infoletname=Partners&columncount=2&columnname0=PARTNER_ID&columnname1=PARTNER_NAME";
		WebSession.contains(b.page(open), "<td>P1</td><td>Acme parts</td>", "<td>P2</td><td>Bolt works</td>", "<td>P3</td><td>Cog supply</td>");
		// Cuts the body down to the instanceid value; if that field were absent, replaceAll would
		// leave the whole body unchanged.
		String run = b.body.replaceAll("(?s).*name=\"instanceid\" value=\"(\\d+)\".*", "$1");
		// the search and the sort stay in that run
		String found = b.post("Pfselectpopup", b.form("Pfselectpopup", "pageaction=dosearch", "searchby=p2", "sortorder=desc")).body;
		WebSession.contains(found, "<td>P2</td><td>Bolt works</td>", "name=\"instanceid\" value=\"" + run + "\"");
		assertEquals(-1, found.indexOf("Acme parts"));
		// a number column (its type in user_tab_columns NUMBER) sorts as numbers and reads as the number
		b.page(open.replace("PARTNER_NAME", "RATING"));
		String rated = b.post("Pfselectpopup", b.form("Pfselectpopup", "pageaction=dosearch", "sortby=RATING")).body;
		// Sorted as numbers, the ratings come 3, 12, 100, so the rows run P3, P1, P2.
		assertTrue(rated, Pattern.compile("(?s)<td>P3</td><td>3</td>.*<td>P1</td><td>12</td>.*<td>P2</td><td>100</td>").matcher(rated).find());
		b.page(open);
		// The same spaced sort column gives a fetch error here, not the vendor pop-up's message.
		WebSession.contains(b.post("Pfselectpopup", b.form("Pfselectpopup", "pageaction=dosearch", "sortby=PARTNER NAME")).body,
			"Error in fetching the list.");
		b.page(open);
		Matcher m = Pattern.compile("<td>P3</td><td>Cog supply</td><td><input type=\"text\" name=\"(specialfield\\d+)\"").matcher(b.body);
		m.find();
		b.body = b.body.replace("name=\"" + m.group(1) + "\" value=\"\"", "name=\"" + m.group(1) + "\" value=\"Urgent\"");
		// Item rows list both shown columns each followed by *, then the special field and $: P1
		// has none, P3 ends with Urgent.
		WebSession.contains(pick("Pfselectpopup", "dosubmit", "P1", "P3"), "var result = \"P1*Acme parts*$P3*Cog supply*Urgent$\";");
	}
}
