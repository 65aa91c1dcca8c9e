/*
 * Creates two infolets, ticks the second on the first one's relationships page and checks that
 * saving makes the first its parent in SI_METRICS_T.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 42, related infolets: another infolet is offered as available, ticked and saved as related
 * to the infolet.
 */
public class EditmetricrelationshipsTest {

	@Test
	public void tickedInfoletBecomesRelated() throws Exception {
		WebSession b = WebSession.signOn();
		String parent = b.infolet("Revenue", 1);
		String child = b.infolet("Revenue by region", 1);
		String page = b.page("Editmetricrelationships?x_metric_id=" + parent + "&x_search_name1=&x_search_name2=&x_metric_list_page=1");
		WebSession.contains(page, ": Revenue</h2>", "<td>Revenue by region</td>");
		int at = page.indexOf("<td>Revenue by region</td>");
		// The checkbox name is cut from the HTML: from the last CHECKNAME_A before the child's
		// row, skipping the six characters of name=", up to the closing quote before
		// value="CHECKVALUE_A.
		String box = page.substring(page.lastIndexOf("name=\"CHECKNAME_A", at) + 6, page.lastIndexOf("\" value=\"CHECKVALUE_A", at));

		// The ticked box is posted as box=on with SUBMIT_SOURCE=done, which saves the relationship
		// and redirects.
		b.post("Editmetricrelationships", "SUBMIT_SOURCE=done&PREV_PAGE_U=1&PREV_PAGE_L=1&PREV_SEARCH_NAME=&HIST_SEARCH1=&HIST_SEARCH12="
			+ "&HIST_PAGE=1&SEARCH_NAME=&" + box + "=on&submit=Done");
		assertEquals(b.body, 302, b.status);
		assertEquals(parent, WebSession.queryOne("SELECT PARENT_METRIC_ID FROM SI_METRICS_T WHERE METRIC_ID = ?", child));
	}
}
