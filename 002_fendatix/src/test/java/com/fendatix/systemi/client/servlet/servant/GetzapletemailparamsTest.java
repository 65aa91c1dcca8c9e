package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 35, actionable e-mail set-up: the send form shows what is sent and by whom, the recipient
 * popup opens for the report, and a send ends on the queued page.
 */
public class GetzapletemailparamsTest {

	@Test
	public void reportEmailFormSendsToTheQueuedPage() throws Exception {
		WebSession b = WebSession.signOn();
		String form = b.page("Getzapletemailparams?ztype=ZAPLET_REPORT_EMAIL&zObjName=report&zObjTitle=Sales+%26+costs&subject=Sales"
			+ "&qs=REPORT_ID%3D7&zObjectId=7");
		WebSession.contains(form, "<h2>Sales &amp; costs</h2>", "The recipients get the report in an e-mail",
			"name=\"from\" value=\"SYSTEMI\"", "Selectrecipientsforzaplet?ztype=ZAPLET_REPORT_EMAIL&zObjectId=7");

		WebSession.contains(b.page("Selectrecipientsforzaplet?ztype=ZAPLET_REPORT_EMAIL&zObjectId=7"), "Nobody else has it.");

		b.post("Getzapletemailparams", "qs=REPORT_ID%3D7&ztype=ZAPLET_REPORT_EMAIL&zObjName=report&zObjectId=7&from=SYSTEMI&to="
			+ "&subject=Sales&priority=2&submit=Send");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.endsWith("Zapletemailqueued"));
		WebSession.contains(b.page("Zapletemailqueued"), "The e-mail has been queued for sending.");
	}
}
