package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Issue 16, views: what the pages save shows in the lists read through the views (an infolet and
 * a user available to a new infolet group, a new column of an application table; the columns of an
 * infolet: ManagemetriccolumnsTest).
 */
public class ProductViewsTest {

	@Test
	public void savedObjectsShowInTheLists() throws Exception {
		WebSession b = WebSession.signOn();
		b.infolet("Stock levels", 2);
		b.post("Getcreatemetricgroups", "search_name=&page=1&x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_created_by=1&x_updated_by=1"
			+ "&x_description=Stock&x_comments=&x_start_DAY=1&x_start_MONTH=1&x_start_YEAR=2026&x_start_HOUR=10&x_start_MINUTE=0"
			+ "&x_start_SECOND=0&x_start_AMPM=AM&x_end_DAY=&x_end_MONTH=&x_end_YEAR=&x_end_HOUR=&x_end_MINUTE=&x_end_SECOND="
			+ "&x_end_AMPM=AM&submit=Create&x_metric_group_name=Stock");
		assertEquals(b.body, 302, b.status);
		String group = WebSession.queryOne("SELECT METRIC_GROUP_ID FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME = 'Stock'");
		String tail = "?x_metric_group_id=" + group + "&x_metric_group_name=Stock&search_name=&pagef=1";
		WebSession.contains(b.page("Managemetricstogroups" + tail), "<td>Stock levels</td>");
		WebSession.contains(b.page("Manageuserstogroups" + tail), "<td>SYSTEMI</td><td>System Administrator</td>");

		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Audit&x_version=1.0"
			+ "&x_description=&submit=Create");
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = 'Audit'");
		b.post("Getcreateapptable", "x_vendor_application_id=" + type + "&x_vendor_application_name=Audit&x_created_by=1&x_updated_by=1"
			+ "&page=1&search_name=&parent_page=&parent_search_name=&x_table_name=FINDINGS&x_description=&submit=Create");
		String table = WebSession.queryOne("SELECT TABLE_ID FROM SI_TABLES WHERE TABLE_NAME = 'FINDINGS'");
		String ids = "x_table_id=" + table + "&x_vendor_application_id=" + type;
		WebSession.contains(b.page("Getcreatecolumns?" + ids + "&table_page=1"), ">Number</option>");
		b.post("Getcreatecolumns", ids + "&x_created_by=1&x_updated_by=1&page=&search_name=&parent_page=&parent_search_name="
			+ "&table_page=1&x_column_name=SEVERITY&x_data_type=3&x_size=10&x_description=How+severe&submit=Create");
		for (int i = 0; i < 3 && b.status == 302 && !b.location.contains("Managecolumns"); i++)
			b.get(b.location.substring(b.location.lastIndexOf('/') + 1));
		WebSession.contains(b.page("Managecolumns?" + ids), ">SEVERITY</a></td>\n<td>Number</td><td>10</td><td>How severe</td>");
	}
}
