package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import org.junit.Test;

/**
 * Row 44, archive infolet results: the popup that finds the infolet to archive searches within the
 * enterprise chosen on the archive page. (The archive page itself asks the server's distributed
 * Scheduler Manager first, which the portal alone does not have.)
 */
public class GetarchiveTest {

	@Test
	public void infoletSearchPopupKeepsTheArchiveChoices() throws Exception {
		WebSession b = WebSession.signOn();
		String popup = b.page("Archivesgetmetricpopup?ent_name=SYSTEMI&application_id=All&metric_category=All&metric_group_id=All"
			+ "&search_name=%25");
		WebSession.contains(popup, "name=\"ent_name\" value=\"SYSTEMI\"", "name=\"search_name\" value=\"%\"");
	}
}
