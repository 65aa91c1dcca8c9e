package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Product data: the lists a new infolet's forms offer come from the seeded lookups
 * (SI_LOOKUPS), with the codes the pages switch on.
 */
public class ProductLookupsTest {

	@Test
	public void newInfoletFormsOfferTheSeededLookups() throws Exception {
		WebSession b = WebSession.signOn();
		String form = b.page("Createmetrics?x_flag=initial");
		WebSession.contains(form, "<option value=\"1\" >SQL-Based</option>", "<option value=\"4\" >Shell Script</option>",
			">Graph and Report</option>", ">General</option>");
		assertFalse(form, form.contains("Push Infolet"));
		// the type chosen leads to its own form: 4 is a shell script, with its platforms
		b.post("Createmetrics", "x_flag=initial&x_metric_type=4&x_category=1&x_output_type=1&x_metric_name=Disk+use"
			+ "&x_description=&x_metric_id=&x_search_name1=&x_search_name2=&x_metric_list_page=1&infolet_result_size="
			+ "&x_start_date_DAY=1&x_start_date_MONTH=1&x_start_date_YEAR=2026&x_start_date_HOUR=10&x_start_date_MINUTE=0"
			+ "&x_start_date_SECOND=0&x_start_date_AMPM=AM&x_end_date_DAY=&x_end_date_MONTH=&x_end_date_YEAR=&x_end_date_HOUR="
			+ "&x_end_date_MINUTE=&x_end_date_SECOND=&x_end_date_AMPM=AM&submit=Save");
		assertEquals(b.body, 302, b.status);
		assertTrue(b.location, b.location.contains("Createscriptmetrics?"));
		WebSession.contains(b.page(b.location.substring(b.location.indexOf("Createscriptmetrics"))),
			">Unix</option>", ">Windows</option>", ">On Request</option>");
	}
}
