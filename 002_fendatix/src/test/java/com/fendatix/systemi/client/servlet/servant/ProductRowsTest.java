package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;

import org.junit.Test;

/**
 * Product rows: the database version on the About page, the database types this build
 * ships offered to a new application (SYSTEMI as the application developer: ManagelovsTest).
 */
public class ProductRowsTest {

	@Test
	public void firstFormsShowTheShippedRows() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Helpviewer?show=about_page.htm"), "<td>Database version</td><td>2.1</td>");
		WebSession.contains(b.page("Createapplication?x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_search_name=&x_enterprise_list_page=1"),
			">H2,Version :2.3.232</option>", ">Derby,Version :10.16.1.1</option>");
	}
}
