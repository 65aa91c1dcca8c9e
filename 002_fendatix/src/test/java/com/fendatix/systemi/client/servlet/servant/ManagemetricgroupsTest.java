package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 41, infolet groups: a new group is stored through the group procedure and listed with its
 * links to its infolets and users.
 */
public class ManagemetricgroupsTest {

	@Test
	public void createdGroupIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Getcreatemetricgroups?search_name=&page=1"), "name=\"x_metric_group_name\"",
			"name=\"x_enterprise_id\" value=\"1\"");

		String form = "search_name=&page=1&x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_created_by=1&x_updated_by=1&x_description=Quality"
			+ "&x_comments=&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0&x_start_SECOND=0&x_start_AMPM=AM"
			+ "&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND=&x_end_AMPM=AM&submit=Create";
		b.post("Getcreatemetricgroups", form + "&x_metric_group_name=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatemetricgroups", form + "&x_metric_group_name=Quality+KPIs");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT METRIC_GROUP_ID FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME = ? AND ENTERPRISE_ID = 1",
			"Quality KPIs");
		assertTrue(id != null);

		WebSession.contains(b.page("Managemetricgroups"), ">Quality KPIs</a>", "Managemetricstogroups?x_metric_group_id=" + id);
		WebSession.contains(b.page("Managemetricstogroups?x_metric_group_id=" + id + "&x_metric_group_name=Quality+KPIs&search_name=&pagef=1"),
			": Quality KPIs</h2>", "name=\"x_metric_group_id\" value=\"" + id + "\"");
	}
}
