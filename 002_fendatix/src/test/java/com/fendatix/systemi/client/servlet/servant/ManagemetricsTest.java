package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 36, infolets: a new SQL infolet is stored through the infolet procedure and listed by
 * Managemetricstest with its links.
 */
public class ManagemetricsTest {

	@Test
	public void createdInfoletIsListed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Getcreatemetrics"), "name=\"x_metric_name\"", "name=\"x_start_date_DAY\"");

		String form = "x_ready_flag=N&x_enterprise_name=SYSTEMI&x_validate_flag=A&x_created_by=1&x_updated_by=1&x_search_name1=&x_search_name2="
			+ "&x_metric_list_page=1&x_description=Open+orders&x_application=0&x_mode=1&x_output_type=1&x_category=&x_param_flag=N"
			+ "&x_expression=select+1+from+dual&x_archive=N&x_arch_interval=0&x_interval_flag=2"
			+ "&x_start_date_DAY=1&x_start_date_MONTH=1&x_start_date_YEAR=2026&x_start_date_HOUR=10&x_start_date_MINUTE=0"
			+ "&x_start_date_SECOND=0&x_start_date_AMPM=AM&x_end_date_DAY=&x_end_date_MONTH=&x_end_date_YEAR=&x_end_date_HOUR="
			+ "&x_end_date_MINUTE=&x_end_date_SECOND=&x_end_date_AMPM=AM&submit=Create";
		b.post("Getcreatemetrics", form + "&x_metric_name=");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, "Fill in the fields marked with *.");

		b.post("Getcreatemetrics", form + "&x_metric_name=Open+orders");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Managemetricstest?"));
		assertEquals("select 1 from dual", WebSession.queryOne("SELECT METRIC_SQL FROM SI_METRICS_T WHERE METRIC_NAME = ?", "Open orders"));

		WebSession.contains(b.page("Managemetricstest"), "<td>Open orders</td>", "Editmetrictypes?x_metric_type=&amp;x_metric_category=&amp;x_metric_name=Open+orders");
	}
}
