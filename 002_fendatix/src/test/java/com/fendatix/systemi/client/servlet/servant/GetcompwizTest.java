/*
 * Drives the composite and expression infolet wizards through a signed-on WebSession and checks
 * the HTML each step renders. The first test makes an infolet and then writes its ready flag,
 * description and one result column straight into the database over JDBC, before it reads wizard
 * steps 1 and 2. The second test builds an application type, two tables with one column each, and
 * an enterprise application of that type through the portal's own forms. It then walks the
 * expression wizard's three steps, feeding each step the fields the previous page produced.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.fendatix.systemi.server.common.TestController;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Row 37, composite infolet wizard: step 1 offers the ready infolets, step 2 the columns of the
 * chosen one.
 */
public class GetcompwizTest {

	/**
	 * Step 1 shows the infolet's checkbox value as id, an asterisk and the description set below.
	 * Step 2 is asked with x_ddk_1 set to that id, and its option value joins the infolet name,
	 * the result column name in lower case and the column type: Stock levels, col1 and 2 give
	 * Stock levels.col1.2.
	 */
	@Test
	public void wizardOffersReadyInfoletsAndTheirColumns() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Stock levels", 1);
		// A separate JDBC connection to the test database as user sa writes the rows, relying on
		// JDBC's default auto-commit so that later page loads see them. The finally block closes
		// the connection even when an update throws.
		Connection cn = DriverManager.getConnection(TestController.DBURL, "sa", "");
		try {
			Statement s = cn.createStatement();
			// what validating and making the infolet ready would have stored
			s.executeUpdate("UPDATE SI_METRICS_T SET METRIC_READY_FLAG = 'Y', DESCRIPTION = 'Per site' WHERE METRIC_ID = " + id);
			// One column row is written, so step 2 reports the infolet as having 1 columns.
			s.executeUpdate("INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, RESULT_COLUMN_NAME, COLUMN_TYPE, USER_ID)"
				+ " VALUES (" + id + ", 1, 'QTY', 'COL1', '2', 1)");
		} finally {
			cn.close();
		}
		WebSession.contains(b.page("Getcompwiz1"), "value=\"" + id + "*Per site\"></td><td>Stock levels</td>");
		WebSession.contains(b.page("Getcompwiz2?x_ddk_1=" + id), "<option value=\"Stock levels.col1.2\">", "Stock levels (1 columns)");
	}

	/**
	 * Row 37, expression wizard: step 1 offers the tables of the application's type, step 2 the
	 * columns of the chosen ones and hands the tables on, step 3 offers the columns with their types.
	 */
	@Test
	public void expressionWizardOffersTheColumnsOfTheChosenTables() throws Exception {
		WebSession b = WebSession.signOn();
		// The type is created by posting its creation form directly, and its id is then read back
		// by the name Wizard app.
		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=Wizard+app&x_version=1&x_description=&submit=Create");
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", "Wizard app");
		String[] tables = { "ORDERS", "ITEMS" };
		// For each table the loop creates it under the type, opens its column page so that form
		// can read that page's fields, and adds one column whose name ends in the loop index: QTY0
		// for ORDERS and QTY1 for ITEMS.
		for (int i = 0; i < tables.length; i++) {
			b.post("Getcreateapptable", "x_vendor_application_id=" + type + "&x_vendor_application_name=Wizard+app&x_created_by=1&x_updated_by=1"
				+ "&page=1&search_name=&parent_page=&parent_search_name=&x_table_name=" + tables[i] + "&x_description=&submit=Create");
			String table = WebSession.queryOne("SELECT TABLE_ID FROM SI_TABLES WHERE TABLE_NAME = ?", tables[i]);
			b.page("Getcreatecolumns?x_table_id=" + table + "&x_vendor_application_id=" + type + "&table_page=");
			b.post("Getcreatecolumns", b.form("Getcreatecolumns", "x_column_name=QTY" + i, "x_description=", "submit=Create"));
		}
		// The page is loaded first so that form fills the fields not given here from it.
		b.page("Createapplication?x_enterprise_id=1&x_enterprise_name=SYSTEMI");
		b.post("Createapplication", b.form("Createapplication", "x_application_name=Wizard db", "x_application_type=" + type, "x_db_url=jdbc:h2:mem:w",
			"x_db_login=sa", "x_max_connections=2", "x_archive_interval=30", "x_systemi_db_type_hidden=H2", "x_version_hidden=2.3.232", "submit=Save"));
		String app = WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = ?", "Wizard db");

		// The table names were created in upper case but are offered in lower case.
		WebSession.contains(b.page("Getexpwiz1?app_id=" + app), "value=\"orders\"", "value=\"items\"");
		b.page("Getexpwiz2?" + b.form("Getexpwiz2", "x_ddk_orders=orders", "x_ddk_items=items"));
		WebSession.contains(b.body, "<td>orders.qty0</td>", "<td>items.qty1</td>");
		// With no changes given, form returns the step 2 page's fields as they stand, so the
		// assertion shows that step 2 passes on exactly the two chosen tables.
		String step3 = b.form("Getexpwiz3");
		assertEquals("x_ddk_orders=orders&x_ddk_items=items", step3);
		WebSession.contains(b.page("Getexpwiz3?" + step3), "<option value=\"orders.qty0\">", "<option value=\"items.qty1\">");
	}
}
