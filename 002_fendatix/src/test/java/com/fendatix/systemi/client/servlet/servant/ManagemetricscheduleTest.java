package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 39, infolet schedules: the schedules page of a scheduled infolet names it and offers to
 * create a schedule; an infolet outside the
 * enterprise is refused.
 */
public class ManagemetricscheduleTest {

	@Test
	public void schedulesPageOfAnInfolet() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Daily stock", 2);
		WebSession.contains(b.page("Managemetricschedule?flag=metric&x_metric_id=" + id + "&x_metric_list_page=1"),
			"Schedules - Enterprise Compliance Platform: Daily stock", "Createmetricschedule?MetricId=" + id + "&flag=metric");
		b.get("Managemetricschedule?flag=metric&x_metric_id=999999");
		assertEquals(403, b.status);
	}
}
